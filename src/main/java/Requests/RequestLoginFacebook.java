/*
 * Deprecated Facebook login: sends the Facebook id, URL-encoded name and email, and Core.DEVICE as
 * a GET to login_fb.php, then returns an AuthInfo built from the pid and sid already on the
 * XmlResponse.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@Deprecated
public class RequestLoginFacebook extends BaseXmlRequest 
{
	public void Request(Context context, String fb, String fbname, String mail)
	{
		requestType = 15;
		try {
			// Name and mail are encoded before the URL is built; if encoding throws partway, the
			// values not yet encoded stay raw.
			fbname = URLEncoder.encode(fbname, "UTF-8");
			mail = URLEncoder.encode(mail, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String str = "https://picshare.example/xml/login_fb.php?facebook="+fb+"&name="+fbname+"&email="+mail+"&device="+Core.DEVICE;
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	
	/**
	 * Builds the same URL as the Context overload.
	 */
	public void Request(String fb, String fbname, String mail)
	{
		requestType = 15;
		try {
			fbname = URLEncoder.encode(fbname, "UTF-8");
			mail = URLEncoder.encode(mail, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String str = "https://picshare.example/xml/login_fb.php?facebook="+fb+"&name="+fbname+"&email="+mail+"&device="+Core.DEVICE;
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		AuthInfo a_info = new AuthInfo(response.requestType, response.pid, response.sid);
		return a_info;
	}

}
