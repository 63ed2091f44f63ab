/*
 * Likes a picture: both overloads send a GET to addlike.php with the picture id and the session
 * token from Core.getSid(), using this object as Volley's success and error listener, and
 * parseResponse returns an EmptyResponse because the reply holds nothing else to read.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.EmptyResponse;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestAddLike extends BaseXmlRequest 
{
	public void Request(Context context, long p_id)
	{
		requestType = 7;
		String str = "https://picshare.example/xml/addlike.php?pic="+String.valueOf(p_id)+"&token="+Core.getSid();
		Core.addRequest(new StringRequest(Method.GET, str, this, this));	
	}
	public void Request(long p_id)
	{
		requestType = 7;
		String str = "https://picshare.example/xml/addlike.php?pic="+String.valueOf(p_id)+"&token="+Core.getSid();
		Core.addRequest(new StringRequest(Method.GET, str, this, this));	
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		EmptyResponse empty = new EmptyResponse(response.requestType);
		return empty;
	}
}
