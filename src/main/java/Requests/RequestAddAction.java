/*
 * Sends a GET to add_action.php with a generation key and an action id, and turns the reply into
 * an AuthInfo.
 */
package Requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestAddAction extends BaseXmlRequest 
{
	public void Request(String gen_key, int action_id)
	{
		String str;
		this.requestType = 36;
		
		str = "http://picshare.example/xml/add_action.php?genkey="+gen_key+"&act="+String.valueOf(action_id);	
		Core.addRequest(new StringRequest(Request.Method.GET, str, this, this));
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		// The pid and sid come from fields the XmlResponse already holds, not from answerData, so
		// nothing is parsed here.
		AuthInfo a_info = new AuthInfo(response.requestType, response.pid, response.sid);
		return a_info;		
	}
}
