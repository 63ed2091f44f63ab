/*
 * Removes a like from one picture. Either Request overload builds a dellike.php GET URL from the
 * photo id and the token from Core.getSid(), then queues it. parseResponse reads nothing from the
 * answer beyond the request type and wraps that in an EmptyResponse.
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

public class RequestRemLike extends BaseXmlRequest {

    public RequestRemLike() {
    }

    public void Request(Context context, long photo_id) {

        this.requestType = 8;
        // photo_id is written as decimal text, so 1234 gives "pic=1234"; the token is read from
        // Core.getSid() when the URL is built.
        String url = "https://photos.example/xml/dellike.php?pic=" + String.valueOf(photo_id) + "&token=" + Core.getSid();
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    public void Request(long photo_id) {

        this.requestType = 8;
        String url = "https://photos.example/xml/dellike.php?pic=" + String.valueOf(photo_id) + "&token=" + Core.getSid();
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {
        return new EmptyResponse(response.requestType);
    }
}
