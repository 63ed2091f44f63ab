/*
 * Sends a list of ids in one ids parameter to is_fb_exist2.php and returns the integer exist
 * attribute of the reply as a PExist. Both overloads set request type 32 and append the string as
 * given, so the caller must supply it in the form the server reads.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PExist;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestIsFbExist2 extends BaseXmlRequest 
{
	public void Request(Context context, String ids)
	{
		requestType = 32;
		
		String str = "https://picshare.example/xml/is_fb_exist2.php?ids="+ids;
		Core.addRequest(new StringRequest(Request.Method.GET, str, this, this));
	}
	public void Request(String ids)
	{
		requestType = 32;
		
		String str = "https://picshare.example/xml/is_fb_exist2.php?ids="+ids;
		Core.addRequest(new StringRequest(Request.Method.GET, str, this, this));
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		int exist = Integer.parseInt(response.answerData.getAttribute("exist"));
		PExist data = new PExist(response.requestType, exist);
		return data;
	}
}
