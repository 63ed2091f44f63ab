/*
 * Deletes one comment. Either Request overload puts the comment id and the token from
 * Core.getSid() into a delcmnt.php GET URL and queues it. parseResponse returns an EmptyResponse
 * holding only the request type, since nothing else is read from the answer.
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

public class RequestRemComment extends BaseXmlRequest {

    public RequestRemComment() {
    }

    public void Request(Context context, long cid) {

        this.requestType = 20;
        // String.valueOf writes cid in decimal, so 42 gives "cmnt=42".
        String url = "https://photos.example/xml/delcmnt.php?cmnt=" + String.valueOf(cid) + "&token=" + Core.getSid();
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    public void Request(long cid) {

        this.requestType = 20;
        String url = "https://photos.example/xml/delcmnt.php?cmnt=" + String.valueOf(cid) + "&token=" + Core.getSid();
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {
        return new EmptyResponse(response.requestType);
    }
}
