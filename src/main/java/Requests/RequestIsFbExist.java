/*
 * Deprecated lookup that sends a Facebook id to is_fb_exist.php and returns the integer exist
 * attribute of the reply as a PExist. Both overloads append the id as given, without encoding, and
 * register this object as Volley's listener; the parsing matches the other is-exist requests.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PExist;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

@Deprecated
public class RequestIsFbExist extends BaseXmlRequest
{
	public void Request(Context context, String fb)
	{
		requestType = 28;		
		String str = "https://picshare.example/xml/is_fb_exist.php?fb="+fb;
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	public void Request(String fb)
	{
		requestType = 28;		
		String str = "https://picshare.example/xml/is_fb_exist.php?fb="+fb;
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		int exist = Integer.parseInt(response.answerData.getAttribute("exist"));
		PExist data = new PExist(response.requestType, exist);
		return data;
	}
}
