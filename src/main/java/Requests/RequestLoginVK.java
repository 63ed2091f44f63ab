/*
 * Logs in with a VK identity. A Request overload encodes name and photo, builds a GET URL for
 * login_vk.php carrying the vk id and Core.DEVICE, and queues it as a Volley StringRequest with
 * this object as both listener and error listener. parseResponse turns the XML answer into an
 * AuthInfo holding pid and sid.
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

public class RequestLoginVK extends BaseXmlRequest {

    public RequestLoginVK() {
    }

    public void Request(Context context, String vk, String name, String photo) {

        this.requestType = 16;
        try {
            name = URLEncoder.encode(name, "UTF-8");
            photo = URLEncoder.encode(photo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://photos.example/xml/login_vk.php?vk=" + vk + "&name=" + name + "&photo=" + photo + "&device=" + Core.DEVICE;
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    public void Request(String vk, String name, String photo) {
        this.requestType = 16;
        try {
            name = URLEncoder.encode(name, "UTF-8");
            photo = URLEncoder.encode(photo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://photos.example/xml/login_vk.php?vk=" + vk + "&name=" + name + "&photo=" + photo + "&device=" + Core.DEVICE;
        Core.addRequest(new StringRequest(Request.Method.GET, url, this, this));
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {

        return new AuthInfo(response.requestType, response.pid, response.sid);
    }
}
