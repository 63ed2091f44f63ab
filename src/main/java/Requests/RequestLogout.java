/*
 * Asks the server to end the current session. Either Request overload builds a logout.php GET URL
 * with the token from Core.getSid() and queues it through Core.addRequest. parseResponse answers
 * with an EmptyResponse that carries only the request type.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.EmptyResponse;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestLogout extends BaseXmlRequest {

    public RequestLogout() {
    }

    public void Request(Context context) {

        this.requestType = 13;
        // Core.getSid() is read at the moment the URL is built.
        String url = "https://photos.example/xml/logout.php?token=" + Core.getSid();
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    public void Request() {

        this.requestType = 13;
        String url = "https://photos.example/xml/logout.php?token=" + Core.getSid();
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {
        return new EmptyResponse(response.requestType);
    }
}
