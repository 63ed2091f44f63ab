/*
 * Fetches every comment on a picture with a GET to getcomments.php, which sends no session token,
 * and returns them as a PhotonArray of PComment sorted by time, earliest first.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PComment;
import data.PhotonArray;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestComments extends BaseXmlRequest 
{
	public void Request(Context context, long pid)
	{
		requestType = 19;
		String post_str = "http://picshare.example/xml/getcomments.php?pic="+String.valueOf(pid);
		Core.addRequest(new StringRequest(Method.GET, post_str, this, this));	
	}
	public class CustomComparator implements Comparator<PComment>
	{
		@Override
		public int compare(PComment object1, PComment object2)
		{
			// Subtracting the times gives a negative, zero or positive result: times 100 and 40
			// give 60, so the comment at 40 sorts first.
			return (int)(object1.time - object2.time);
		}
	} 	
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		ArrayList<PComment> array = new ArrayList<PComment>();
		
		NodeList xCmnts = response.answerData.getElementsByTagName("cmnt");
		// Each cmnt element in the reply becomes one PComment; a reply with none yields an empty
		// array.
		for (int i = 0; i < xCmnts.getLength(); i++)
		{
			Element cmntsXml = (Element)xCmnts.item(i);
			
			int id = Integer.parseInt(cmntsXml.getAttribute("id"));
			int uid = Integer.parseInt(cmntsXml.getAttribute("uid"));
			long pid = Long.parseLong(cmntsXml.getAttribute("pic"));
			long time = Long.parseLong(cmntsXml.getAttribute("time"));
			String text = cmntsXml.getAttribute("text");
			String auth_name = cmntsXml.getAttribute("authname");
			String auth_ava = cmntsXml.getAttribute("authava");
			
			PComment comment = new PComment(response.requestType, id, uid, pid, text, time, auth_name, auth_ava);
			
			array.add(comment);
		}
		// The sort runs after all comments are read, so the order the server sends them in does
		// not matter.
		Collections.sort(array, new CustomComparator());
		
		return new PhotonArray<PComment>(response.requestType, array);
	}
}
