/*
 * Sends a new display name to upd_name.php along with the token from Core.getSid(), and reads the
 * reply as a complete user record. parseResponse takes id, name, cnt, likes, photo, fb and vk from
 * the attributes of the answer element and builds a PUser from them, just as RequestUserInfo does.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PUser;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Element;

public class RequestUpdateName extends BaseXmlRequest {

    public RequestUpdateName() {
    }

    public void Request( Context context, String name ) {
        this.requestType = 34;
        try {
            // name must be non-null, since URLEncoder.encode throws on null.
            name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://photos.example/xml/upd_name.php?name=" + name + "&token=" + Core.getSid();
        Core.addRequest( new StringRequest(Request.Method.GET, url, this, this) );
    }

    public void Request( String name ) {
        this.requestType = 34;
        try {
            name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://photos.example/xml/upd_name.php?name=" + name + "&token=" + Core.getSid();
        Core.addRequest( new StringRequest(Request.Method.GET, url, this, this) );
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {
        final Element element = response.answerData;
        // id, cnt and likes go through Integer.parseInt, so a missing or non-numeric value makes
        // parseResponse throw NumberFormatException; the text attributes are passed on unchecked.
        final int id = Integer.parseInt(element.getAttribute("id"));
        final String name = element.getAttribute("name");
        final int cnt = Integer.parseInt(element.getAttribute("cnt"));
        final int likes = Integer.parseInt(element.getAttribute("likes"));
        final String photo = element.getAttribute("photo");
        final String fb = element.getAttribute("fb");
        final String vk = element.getAttribute("vk");
        return new PUser(response.requestType, id, name, cnt, likes, photo, fb, vk);
    }
}
