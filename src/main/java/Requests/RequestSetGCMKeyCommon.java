/*
 * Registers a push key with setgcmkey.php without a session token, sending the application,
 * location, language and time zone values the caller passes in. parseResponse returns the server's
 * genkey attribute inside a CVarContainer.
 */
package Requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.CVarContainer;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

public class RequestSetGCMKeyCommon extends BaseXmlRequest {

    public RequestSetGCMKeyCommon() {
    }


    public void Request(String key, int application, int location, String language, int timeZone) {

        this.requestType = 35;
        // The int arguments go in as decimal text, so a timeZone of 3 gives "tz=3"; key and
        // language are appended unencoded.
        String url = "http://photos.example/xml/setgcmkey.php?key=" + key + "&app=" + String.valueOf(application) + "&loc=" + String.valueOf(location) + "&lang=" + language + "&tz=" + String.valueOf(timeZone);
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }
    @Override
    public BaseRequestData parseResponse(XmlResponse response) {
        Element element = response.answerData;
        String genKey = element.getAttribute("genkey");

        // The value is stored under the name "genkey" exactly as read, with no check that the
        // attribute was present.
        return new CVarContainer(response.requestType, "genkey", genKey);
    }
}
