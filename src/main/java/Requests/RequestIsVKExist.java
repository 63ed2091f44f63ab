/*
 * Sends a VK id to is_vk_exist.php and returns the integer exist attribute of the reply as a
 * PExist. Both overloads set request type 29 and append the id as given, without encoding;
 * parseResponse reads the attribute from the reply's root element, and a missing or non-numeric
 * value throws NumberFormatException.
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

public class RequestIsVKExist extends BaseXmlRequest
{
	public void Request(Context context, String vk)
	{
		requestType = 29;		
		String str = "https://picshare.example/xml/is_vk_exist.php?vk="+vk;
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	public void Request(String vk)
	{
		requestType = 29;		
		String str = "https://picshare.example/xml/is_vk_exist.php?vk="+vk;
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
