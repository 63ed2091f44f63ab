/*
 * Loads a server list page by page over Volley GET requests and passes the outcome to registered
 * callbacks. start() asks for page 0, and getNext() asks for each following page while the
 * server's item total exceeds the items held. onResponse parses the XML answer through the
 * subclass's parseResponse and raises the ok callbacks; onErrorResponse raises the fail callbacks.
 * When a later answer reports a larger total, refresh() is sent, and its answer, marked by a
 * nonzero key attribute, goes to findNew and the new-items callbacks instead of the page list.
 */
package interfaces;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.ErrorResponse;
import data.RequestParam;
import data.XmlResponse;

import java.util.ArrayList;
import java.util.HashSet;

import org.w3c.dom.Element;

import tools.ResponseHelper;

public abstract class BasePagedRequest implements Response.Listener<String>, Response.ErrorListener
{
    /**
     * Total from the cnt attribute of the last parsed answer, returned by getItemsCount; unlike
     * itemsCount it is overwritten by every such answer.
     */
    private int itmsCnt=0;
    ArrayList<IRequestCallback> onRequestOk = new ArrayList<IRequestCallback>();
    ArrayList<IRequestCallback> onNewItems=new ArrayList<IRequestCallback>();
    ArrayList<IRequestCallback> onRequestFail = new ArrayList<IRequestCallback>();
    public int requestType;
    /**
     * Total that paging runs against: it is set from the first answer's cnt and afterwards only
     * raised, and 0 means no answer has been parsed yet.
     */
    protected int itemsCount=0;
    protected int curPage=0;
    protected ArrayList<BaseRequestData> dataArray=new ArrayList<BaseRequestData>();
    protected ArrayList<RequestParam> params=new ArrayList<RequestParam>();
    protected HashSet<Integer> ids=new HashSet<Integer>();
    
    
    public int getItemsCount()
    {
    	return itmsCnt;
    }
    
    public void addOnOkCallback(IRequestCallback callback)
    {
        onRequestOk.add(callback);
    } 
    
    public void addOnNewCallback(IRequestCallback callback)
    {
        onNewItems.add(callback);
    } 
    
    public void addOnFailCallback(IRequestCallback callback)
    {
        onRequestFail.add(callback);
    } 
    
    private void riseOnOk(BaseRequestData data)
    {
        for(int i=0;i<onRequestOk.size();i++)
            onRequestOk.get(i).onRequestOk(data);
    }
    
    private void riseOnFail(ErrorResponse er)
    {
        for(int i=0;i<onRequestFail.size();i++)
            onRequestFail.get(i).onRequestFail(er);
    }
    
    
    protected void riseOnNew(BaseRequestData data)
    {
        for(int i=0;i<onNewItems.size();i++)
            onNewItems.get(i).onRequestOk(data);
    }
    
    @Override
    public void onErrorResponse(VolleyError error)
    {
        // a page that failed on the way is asked again by the next getNext
        if(onAir)
        {
            onAir=false;
            curPage--;
        }
        riseOnFail(new ErrorResponse(requestType,-500,error.toString()));
    }

    
    public ArrayList getData()
    {
        return dataArray;
    }

    /**
     * Example: itemsCount 40 with 20 items held gives true; before the first answer itemsCount is
     * 0, so this is false.
     */
    public boolean hasNext()
    {
    	return (itemsCount>dataArray.size());
    }
    
    public String phpName = "";
    private boolean onAir = false;
    /**
     * onAir blocks a second page while one is pending. An answer or a network error clears it.
     */
    public void getNext()
    {
    	// Sends nothing after the last page or while a page is pending, so repeated calls produce
    	// one request; curPage advances first and onErrorResponse rolls it back if that request
    	// fails.
    	if((itemsCount>dataArray.size())&&(!onAir))
    	{
    		onAir = true;
    		curPage++;
    		request( curPage);
    	}
    }

    public void start()
    {
        // onAir is not set here, so a failure of this first request is reported but leaves curPage
        // unchanged.
        request(curPage);
    }
    
    protected void request( int page)
    {
         // phpName must be set before any request; each param is appended as name=value after the
         // page number.
         String req="https://app-server.example/xml/"+phpName+".php?page="+String.valueOf(page);
         
         for(int i=0;i<params.size();i++)
        	 req=req+"&"+params.get(i).name+"="+params.get(i).value;
         
         
         StringRequest r=new StringRequest(Request.Method.GET, req, this, this);
         Core.addRequest(r);
    }
    
    protected void refresh()
    {
         String req="https://app-server.example/xml/"+phpName+".php?key=125";
         for(int i=0;i<params.size();i++)
                req=req+"&"+params.get(i).name+"="+params.get(i).value;
         
         StringRequest r=new StringRequest(Request.Method.GET, req, this, this);
         Core.addRequest(r);
    }
    
    public abstract BaseRequestData parseResponse(XmlResponse xmlData);
    public abstract void Init(ArrayList<RequestParam> params);
    public abstract void findNew(BaseRequestData item);

    @Override
    public void onResponse(String response)
    {
        // Cleared before parsing, so the next getNext is allowed even when the answer carries an
        // error code.
        onAir=false;
        XmlResponse data=ResponseHelper.getDefaultXmlResponse(requestType, response);
        
        Element root=data.answerData;
        
        switch(data.code)
        {
        case 3:
        case 98:
            // These two codes sign the user out before the failure is reported.
            Core.getInstance().signOut();
            riseOnFail(new ErrorResponse(requestType,data.code,data.msg));
            break;
        case 0:
            Core.setSid(data.sid,data.pid);
            // falls through to the common parsing
        case 1111:
            // A key of 0 marks a page answer, and cnt is the server's current total. Example: a
            // first page with cnt 40 sets itemsCount to 40; a later page with cnt 45 raises it to
            // 45 and sends refresh() to fetch the five new items.
            int key=Integer.parseInt(root.getAttribute("key"));
            itmsCnt=Integer.parseInt(root.getAttribute("cnt"));
            if(key==0)
            {
            	if(itemsCount==0)
            		itemsCount=itmsCnt;
            	else if(itemsCount<itmsCnt)
            	{
            		itemsCount=itmsCnt;
            		refresh();
            	}
            	
                riseOnOk(parseResponse(data));
            }
            else
            {
            // parseResponse also appends to the page list and the known ids; undo that here, so
            // findNew sees the new pictures as new and prepends them.
            int pageSize=dataArray.size();
            // The copy is taken before parsing because parseResponse adds to ids.
            HashSet<Integer> known=new HashSet<Integer>(ids);
            BaseRequestData item= parseResponse(data);
            dataArray.subList(pageSize, dataArray.size()).clear();
            ids.retainAll(known);
            findNew(item);
            
            riseOnNew(item);
            }
            break;
        case -1:
            riseOnFail(new ErrorResponse(requestType,data.code,data.msg));
            break;
            default:
                riseOnFail(new ErrorResponse(requestType,data.code,data.msg));
                break;
       
        }
        
    }
}
