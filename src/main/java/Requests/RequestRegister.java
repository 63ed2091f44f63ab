/*
 * Registers an account by sending login, pass, name and a device value given by the caller to
 * register.php as a GET request. The XML answer is mapped to an AuthInfo holding pid and sid.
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

public class RequestRegister extends BaseXmlRequest {

    public RequestRegister() {
    }

    public void Request(Context context, String login, String pass, String name, String device) {

        this.requestType = 1;
        try {
            name = URLEncoder.encode(name, "UTF-8");
            // Only login and pass are null-checked. name must be non-null because
            // URLEncoder.encode throws on null, and string concatenation writes a null login or
            // pass as the text "null".
            if (login != null)
                login = URLEncoder.encode(login, "UTF-8");
            if (pass != null)
                pass = URLEncoder.encode(pass, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://photos.example/xml/register.php?login=" + login + "&pass=" + pass + "&name=" + name + "&device=" + device;
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {

        return new AuthInfo(response.requestType, response.pid, response.sid);
    }
}
