/*
 * Signs in with email and password at login.php and maps the XML answer to an AuthInfo holding pid
 * and sid. The two Request overloads differ only in the device value: the first takes it from the
 * caller, the second uses Core.DEVICE. Both queue a Volley GET StringRequest, with this object
 * handling success and error.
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

public class RequestSignIn extends BaseXmlRequest {

    public RequestSignIn() {
    }

    public void Request( Context context, String email, String password, String device ) {

        this.requestType = 2;
        try {
            // A null email or password is not passed to the encoder, and string concatenation then
            // writes it into the URL as the text "null".
            if (email != null)
                email = URLEncoder.encode(email, "UTF-8");
            if (password != null)
                password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://photos.example/xml/login.php?email=" + email + "&password=" + password + "&device=" + device;
        Core.addRequest( new StringRequest(Request.Method.GET, url, this, this) );
    }

    public void Request( String email, String password ) {

        this.requestType = 2;
        try {
            if (email != null)
                email = URLEncoder.encode(email, "UTF-8");
            if (password != null)
                password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://photos.example/xml/login.php?email=" + email + "&password=" + password + "&device=" + Core.DEVICE;
        Core.addRequest( new StringRequest(Request.Method.GET, url, this, this) );
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {

        return new AuthInfo(response.requestType, response.pid, response.sid);
    }
}
