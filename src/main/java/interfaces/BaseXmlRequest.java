package interfaces;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.Core;

import data.ErrorResponse;
import data.XmlResponse;

import java.util.ArrayList;

import tools.ResponseHelper;

/**
 * Base of the single XML requests. Each subclass sends a StringRequest with itself as the success
 * and the error listener; the answer is parsed here and handed to the callbacks as the paged
 * requests do (see ResponseHelper for the codes).
 */
public abstract class BaseXmlRequest implements Response.Listener<String>, Response.ErrorListener
{
    ArrayList<IRequestCallback> onRequestOk = new ArrayList<IRequestCallback>();
    ArrayList<IRequestCallback> onRequestFail = new ArrayList<IRequestCallback>();
    public int requestType;

    public void addOnOkCallback(IRequestCallback callback)
    {
        onRequestOk.add(callback);
    }

    public void addOnFailCallback(IRequestCallback callback)
    {
        onRequestFail.add(callback);
    }

    private void riseOnOk(BaseRequestData data)
    {
        for (int i = 0; i < onRequestOk.size(); i++)
            onRequestOk.get(i).onRequestOk(data);
    }

    private void riseOnFail(ErrorResponse er)
    {
        for (int i = 0; i < onRequestFail.size(); i++)
            onRequestFail.get(i).onRequestFail(er);
    }

    public abstract BaseRequestData parseResponse(XmlResponse response);

    @Override
    public void onErrorResponse(VolleyError error)
    {
        riseOnFail(new ErrorResponse(requestType, -500, error.toString()));
    }

    @Override
    public void onResponse(String response)
    {
        XmlResponse data = ResponseHelper.getDefaultXmlResponse(requestType, response);
        switch (data.code)
        {
        case 3:
        case 98:
            Core.getInstance().signOut();
            riseOnFail(new ErrorResponse(requestType, data.code, data.msg));
            break;
        case 0:
            Core.setSid(data.sid, data.pid);
            // falls through
        case 1111:
            riseOnOk(parseResponse(data));
            break;
        default:
            riseOnFail(new ErrorResponse(requestType, data.code, data.msg));
            break;
        }
    }
}
