/*
 * Fetches a picture's like count with a GET to getlikescount.php and returns the picture id, count
 * and my value from the reply's root element as a PLike.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PLike;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

public class RequestLikesCount extends BaseXmlRequest 
{
	public void Request(Context context, long pid)
	{
		requestType = 9;
		String str = "https://picshare.example/xml/getlikescount.php?pic="+String.valueOf(pid);

		// The token is added only when Core reports a signed-in session, so a signed-out caller
		// sends just the picture id.
		if (Core.getInstance().isSigned())
			str += ("&token="+Core.getSid());
		
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	public void Request(long pid)
	{
		requestType = 9;
		String str = "https://picshare.example/xml/getlikescount.php?pic="+String.valueOf(pid);
		if (Core.getInstance().isSigned())
			str += ("&token="+Core.getSid());
		Core.addRequest(new StringRequest(Method.GET, str, this, this));
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		Element likeCount = response.answerData;
		
		// Unlike the comment count request, the picture id is parsed as an int here.
		int pid = Integer.parseInt(likeCount.getAttribute("pic"));
		int count = Integer.parseInt(likeCount.getAttribute("cnt"));
		int my	= Integer.parseInt(likeCount.getAttribute("my"));
		
		PLike like = new PLike(response.requestType, pid, count, my);
		
		return like;
	}
}
