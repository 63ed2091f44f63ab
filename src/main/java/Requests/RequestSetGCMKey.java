/*
 * Sends a push key to setkey.php together with the session token, Core.IMAGE_TYPE as app and
 * Core.androidID as device. The answer is read back as an AuthInfo of pid and sid.
 */
package Requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestSetGCMKey extends BaseXmlRequest {

    public RequestSetGCMKey() {
    }

    public void Request(String key) {

        this.requestType = 23;
        // The key is appended without URL encoding.
        String url = "https://photos.example/xml/setkey.php?token=" + Core.getSid() + "&app=" + String.valueOf(Core.IMAGE_TYPE) + "&key=" + key + "&device=" + Core.androidID;
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {
        return new AuthInfo(response.requestType, response.pid, response.sid);
    }
}
