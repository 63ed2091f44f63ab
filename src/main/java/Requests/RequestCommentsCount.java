/*
 * Asks getcommentscount.php how many comments a picture has, without a session token, and returns
 * the picture id and count in a CVarContainer. Both overloads build the same URL.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.CVarContainer;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

public class RequestCommentsCount extends BaseXmlRequest 
{

	public void Request(Context context, long pid)
	{
		requestType = 22;

		String post_str = "http://picshare.example/xml/getcommentscount.php?pic="+String.valueOf(pid);
		Core.addRequest(new StringRequest(Method.GET, post_str, this, this));
	}
	public void Request(long pid)
	{
		requestType = 22;

		String post_str = "http://picshare.example/xml/getcommentscount.php?pic="+String.valueOf(pid);
		Core.addRequest(new StringRequest(Method.GET, post_str, this, this));
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		// Both values are attributes of the reply's root element, not of a child element.
		Element commentCount = response.answerData;
		
		long pid = Long.parseLong(commentCount.getAttribute("pic"));
		int count = Integer.parseInt(commentCount.getAttribute("cnt"));
		
		CVarContainer cont = new CVarContainer(response.requestType);
		// The picture id goes under the key "id", not "pic": pic="12" with cnt="3" gives id 12 and
		// cnt 3.
		cont.push("id", pid);		
		cont.push("cnt", count);		
		return cont;
	}
}
