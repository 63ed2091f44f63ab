/*
 * Lists the purchases tied to the session token: a GET to getpurchases.php carries only that
 * token, and parseResponse turns each good element of the reply into a PPurchase inside a
 * PhotonArray.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PPurchase;
import data.PhotonArray;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestGetPurchased extends BaseXmlRequest 
{
	public void Request(Context context)
	{
		String str = "";
		requestType = 26;
		str = "https://picshare.example/xml/getpurchases.php?token="+Core.getSid();
		Core.addRequest(new StringRequest(Request.Method.GET, str, this, this));
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		ArrayList<BaseRequestData> array = new ArrayList<BaseRequestData>();
		
		// These elements name the user and good attributes "usr" and "good", unlike the "uid" and
		// "goodid" that RequestAddPurchase reads.
		NodeList xPurch = response.answerData.getElementsByTagName("good");

		for (int i = 0; i < xPurch.getLength(); i++)
		{
			Element goodXml = (Element)xPurch.item(i);
			
			int id         = Integer.parseInt(goodXml.getAttribute("id"));
			int uid        = Integer.parseInt(goodXml.getAttribute("usr"));		
			int goodid     = Integer.parseInt(goodXml.getAttribute("good"));
			// Only the value 1 marks a purchase expired; any other number gives false.
			boolean expired = (Integer.parseInt(goodXml.getAttribute("expired")) == 1);
			long time      = Long.parseLong(goodXml.getAttribute("time"));
			int platform   = Integer.parseInt(goodXml.getAttribute("platform"));
			
			String reference = goodXml.getAttribute("reference");			
			
			array.add(new PPurchase(response.requestType, id, uid, goodid, platform, reference, time,	expired));
		}
		// With no good elements the loop is skipped and an empty array is returned.
		return new PhotonArray<BaseRequestData>(response.requestType, array);
	}
}
