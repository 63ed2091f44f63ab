/*
 * Sends a Facebook-based login to login_fb2.php and turns the XML answer into an AuthInfo. Each
 * Request overload encodes name and email, builds a GET URL carrying Core.DEVICE, and queues a
 * Volley StringRequest whose success and error callbacks are both this object. parseResponse later
 * reads pid and sid from the parsed response.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestLoginFacebook2  extends BaseXmlRequest {

    public RequestLoginFacebook2() {
    }

    public void Request(Context context, String facebook, String name, String email, String ids) {

        // The type code is set before the request is queued, and parseResponse copies
        // response.requestType into the AuthInfo.
        this.requestType = 33;

        try {
            // URLEncoder applies form encoding, so "Ann Lee" becomes "Ann+Lee"; facebook and ids
            // are appended exactly as given.
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://photos.example/xml/login_fb2.php?facebook=" + facebook + "&name=" + name + "&email=" + email + "&device=" + Core.DEVICE + "&ids=" + ids;
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    public void Request(String facebook, String name, String email, String ids) {
        this.requestType = 33;
        try {
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://photos.example/xml/login_fb2.php?facebook=" + facebook + "&name=" + name + "&email=" + email + "&device=" + Core.DEVICE + "&ids=" + ids;
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {

        return new AuthInfo(response.requestType, response.pid, response.sid);
    }
}
