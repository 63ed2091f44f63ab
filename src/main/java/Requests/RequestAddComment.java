/*
 * Posts a comment on a picture and returns the comment as stored. Both overloads URL-encode the
 * text, send it with the picture id and session token as a GET to add_cmnt.php, and register this
 * object as listener; parseResponse reads back the cmnt element of the reply and builds a PComment
 * from it.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PComment;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestAddComment extends BaseXmlRequest 
{
	public void Request(long p_id, String str)
	{
		requestType = 21;
		
		try {
			// Encoding turns spaces into plus signs and escapes ampersands, so text such as "a &
			// b" cannot split the query; if the encoding throws, str keeps the raw text.
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		String post_str = "https://picshare.example/xml/add_cmnt.php?pic="+String.valueOf(p_id)+"&token="+Core.getSid()+"&text="+str;
		Core.addRequest(new StringRequest(Method.GET, post_str, this, this));	
	}
	public void Request(Context context, long p_id, String str)
	{
		requestType = 21;
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String post_str = "https://picshare.example/xml/add_cmnt.php?pic="+String.valueOf(p_id)+"&token="+Core.getSid()+"&text="+str;
		Core.addRequest(new StringRequest(Method.GET, post_str, this, this));	
	}
	
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{		
		Element cmnt;
		NodeList cmntList = response.answerData.getElementsByTagName("cmnt");
		// Only the first cmnt element is read; a reply without one leaves cmnt null and the
		// getAttribute calls then throw.
		cmnt = (Element)cmntList.item(0);
		
		int id = Integer.parseInt(cmnt.getAttribute("id"));
		int uid = Integer.parseInt(cmnt.getAttribute("uid"));
		long pid = Long.parseLong(cmnt.getAttribute("pic"));
		long time = Long.parseLong(cmnt.getAttribute("time"));
		String text = cmnt.getAttribute("text");
		String auth_name = cmnt.getAttribute("authname");
		String auth_ava = cmnt.getAttribute("authava");
		
		PComment comment = new PComment(response.requestType, id, uid, pid, text, time, auth_name, auth_ava);
		return comment;
	}
}
