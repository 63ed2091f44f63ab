/*
 * Queries is_email_exist.php about an email address and returns the integer exist attribute of the
 * reply as a PExist.
 */
package Requests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PExist;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestIsEmailExist extends BaseXmlRequest 
{
	public void Request(Context context, String email)
	{
		requestType = 31;	
		String str = "https://picshare.example/xml/is_email_exist.php?mail="+Uri.encode(email);
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	public void Request(String email)
	{
		requestType = 31;	
		String str = "https://picshare.example/xml/is_email_exist.php?mail="+Uri.encode(email);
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
