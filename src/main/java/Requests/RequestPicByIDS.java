/*
 * Fetches several pictures by id from getphotosbyid.php in one GET request. The result is a
 * PhotonArray, built by UPicture.ParsePhotos from the XML answer data.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PhotonArray;
import data.UPicture;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestPicByIDS extends BaseXmlRequest {

    public RequestPicByIDS() {
    }

    public void Request(Context context, String ids) {

        this.requestType = 24;
        // ids is appended as given, with no encoding, and no session token is sent with this
        // request.
        String url = "http://photos.example/xml/getphotosbyid.php?ids=" + ids;
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    public void Request(String ids) {

        this.requestType = 24;
        String url = "http://photos.example/xml/getphotosbyid.php?ids=" + ids;
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {
        return new PhotonArray(response.requestType, UPicture.ParsePhotos(response.requestType, response.answerData));
    }
}
