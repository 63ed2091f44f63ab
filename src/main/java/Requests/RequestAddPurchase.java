/*
 * Records a purchase of a good with the server and returns it as the server stored it. Both
 * overloads send the good id, session token, purchase reference and Core.PLATFORM_ID as a GET to
 * add_purch.php; parseResponse then reads the first good element of the reply into a PPurchase.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PPurchase;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

public class RequestAddPurchase extends BaseXmlRequest 
{
	public void Request(Context context, int goodId, String reference)
	{
		String str ="";
		this.requestType = 25;
		str = "https://picshare.example/xml/add_purch.php?good="+String.valueOf(goodId)+"&token="+Core.getSid()+"&reference="+reference+"&platform="+String.valueOf(Core.PLATFORM_ID);
		Core.addRequest(new StringRequest(Request.Method.GET, str, this, this));
	}
	public void Request(int goodId, String reference)
	{
		String str ="";
		this.requestType = 25;
		str = "https://picshare.example/xml/add_purch.php?good="+String.valueOf(goodId)+"&token="+Core.getSid()+"&reference="+reference+"&platform="+String.valueOf(Core.PLATFORM_ID);
		Core.addRequest(new StringRequest(Request.Method.GET, str, this, this));
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse response) 
	{
		// The reply must hold at least one good element; only the first is read, and every numeric
		// attribute must parse or a NumberFormatException ends the parse.
		Element good = (Element)response.answerData.getElementsByTagName("good").item(0);
		int id         = Integer.parseInt(good.getAttribute("id"));
		int uid        = Integer.parseInt(good.getAttribute("uid"));		
		int goodid     = Integer.parseInt(good.getAttribute("goodid"));
		int platform   = Integer.parseInt(good.getAttribute("platform"));
		long time      = Long.parseLong(good.getAttribute("time"));
		String reference = good.getAttribute("reference");
		// expired is true only for the exact value 1: "1" gives true, while "0" or "2" give false.
		boolean expired = (Integer.parseInt(good.getAttribute("expired")) == 1);
		
		PPurchase purch = new PPurchase(response.requestType, id, uid, goodid, platform,	reference, time, expired);
		
		return purch;
	}
}
