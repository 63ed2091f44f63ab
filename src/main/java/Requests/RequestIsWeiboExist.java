/*
 * Sends a Weibo id to is_weibo_exist.php and returns the integer exist attribute of the reply's
 * root element as a PExist. Both overloads set request type 30 and build the same URL, appending
 * the id without encoding, with this object as Volley's success and error listener.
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

public class RequestIsWeiboExist extends BaseXmlRequest 
{
	public void Request(Context context, String weibo)
	{
		requestType = 30;	
		String str = "https://picshare.example/xml/is_weibo_exist.php?weibo="+weibo;
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	public void Request(String weibo)
	{
		requestType = 30;	
		String str = "https://picshare.example/xml/is_weibo_exist.php?weibo="+weibo;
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
