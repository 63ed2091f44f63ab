/*
 * Reports a picture as abusive: both overloads send a GET to add_abuse.php carrying the session
 * token from Core.getSid(), the picture id and a numeric reason, with this object as Volley's
 * success and error listener. The reply carries no data, so parseResponse only returns an
 * EmptyResponse tagged with the response's request type.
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

public class RequestAddAbuse extends BaseXmlRequest 
{
	public void Request(Context context, long p_id, int a_id)
	{
		requestType = 27;
		String str = "https://picshare.example/xml/add_abuse.php?token="+Core.getSid()+"&pic="+String.valueOf(p_id)+"&reason="+String.valueOf(a_id);
		Core.addRequest(new StringRequest(Method.GET, str, this, this));	
	}
	public void Request(long p_id, int a_id)
	{
		requestType = 27;
		String str = "https://picshare.example/xml/add_abuse.php?token="+Core.getSid()+"&pic="+String.valueOf(p_id)+"&reason="+String.valueOf(a_id);
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{		
		EmptyResponse empty = new EmptyResponse(response.requestType);
		return empty;
	}
}
