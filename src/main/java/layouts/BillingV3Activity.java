/*
 * Connects an activity to in-app billing and keeps GoodsHelper's prices and ownership in step with
 * the store and the app server. After billing setup succeeds, it queries details for each
 * goods_i_id string resource and stores them as prices. It then queries the store inventory,
 * records owned SKUs and reports any owned good the server lacks through RequestAddPurchase.
 * Server answers come back through onRequestOk: an added purchase triggers refreshPurchases, and
 * the purchase list is stored before the subclass's updateOwned shows ownership. In isolated mode,
 * onCreate and onDestroy skip all billing work.
 */
package layouts;

import BillingUtils.IabHelper;
import BillingUtils.IabResult;
import BillingUtils.Inventory;
import BillingUtils.Purchase;
import BillingUtils.SkuDetails;

import DataHelpers.GoodsHelper;

import Requests.RequestAddPurchase;
import Requests.RequestGetPurchased;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import core.Core;

import data.ErrorResponse;
import data.PhotonArray;

import pritanor.GoodsInfo;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tortevan.es.R;

public abstract class BillingV3Activity extends Activity implements IRequestCallback
{
	private static final String TAG = "photoframes-hd-Billing-Activity";
    private IabHelper mHelper;
    /**
     * Number of goods, read from resources; goods ids are the string resources goods_0_id up to
     * goods_(goodsCount-1)_id.
     */
    private int goodsCount;

    /**
     * Set only after setup succeeds; purchases are refused while it is false, and a finished
     * purchase triggers no inventory query.
     */
    private boolean isBillingSupported=false;
    
    
    public boolean purchareItem(String sku)
    {
    	if(!isBillingSupported)
    		return false;
    	
    	if(mHelper==null) 
    		return false;

    	// The request code 10001 returns through onActivityResult, where the helper matches it to
    	// finish the flow and call mPurchaseFinishedListener.
    	mHelper.launchPurchaseFlow(this , sku, 10001, mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
    	
    	return true;
    }
    
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            
			// On failure the chain stops here, so prices are not stored and owned items are not
			// queried.
			if (result.isFailure()) {
				return;
			}
			
	        HashMap<String,SkuDetails> pricesMap=new HashMap<String,SkuDetails>();
	        
	        for (int i=0;i<goodsCount;i++) {
	        	String key=getResources().getString(getResources().getIdentifier("goods_"+i+"_id", "string", getPackageName()));
	            pricesMap.put(key,inventory.getSkuDetails(key));
			}
	        
	        GoodsHelper.getInstance(BillingV3Activity.this).setGoodsInfo(pricesMap);

            // The helper may have been disposed in onDestroy while the query ran; the owned-items
            // query starts only if the helper still exists.
            if(mHelper==null) return;
            mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	};
	
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Log.i("++BILLING","onQueryInventoryFinished");
			if (result.isFailure()) {
				return;
			}
			
			
            // Maps each SKU to its order id, which is what gets sent to the server for each
            // purchase the server is missing.
            HashMap<String,String> ownedMap=new HashMap<String, String>();

            for (int i=0;i<goodsCount;i++) {
            	String key=getResources().getString(getResources().getIdentifier("goods_"+i+"_id", "string", getPackageName()));
            	if(inventory.hasPurchase(key))
            	{
            		Purchase p=inventory.getPurchase(key);
            		ownedMap.put(p.getSku(), p.getOrderId());
            	}
			}
            
            GoodsHelper.getInstance(BillingV3Activity.this).setOwned(ownedMap);

            // Only signed-in users sync: each good owned in the store but unknown to the server is
            // sent on every inventory pass, with its order id looked up by goodsKey.
            if(Core.getInstance().isSigned())
            	for(GoodsInfo g:GoodsHelper.getInstance(BillingV3Activity.this).getGoodsArray())
            		if(GoodsHelper.getInstance(BillingV3Activity.this).isPurchasedGood(g.goodsID)&&!GoodsHelper.getInstance(BillingV3Activity.this).isGoodOnServer(g.goodsID))
            		{
		    			RequestAddPurchase addReq=new RequestAddPurchase();
		    			addReq.addOnFailCallback(BillingV3Activity.this);
		    			addReq.addOnOkCallback(BillingV3Activity.this);
		                addReq.Request(g.myPhotoframesID, ownedMap.get(g.goodsKey));
            		}
            
            // Called even when nothing was sent, so the subclass shows store ownership at once;
            // server state follows later through onRequestOk.
            updateOwned();
		}
	};
	
	
	
	
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i("++BILLING","onIabPurchaseFinished");
			if ((result.isFailure())) {
				return;
			}
			
			if (!(isBillingSupported&&(mHelper!= null))) return;
	
			// A finished purchase is followed by a fresh inventory query, which records ownership
			// and reports it to the server.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	};
	
	protected abstract void setBillingSupported(boolean value);
	
	protected abstract boolean updateOwned();
	
	public void refreshPurchases()
	{
        // Signed-in users get the purchase list from the server, which answers as type 26;
        // otherwise server info is cleared and the display is updated at once.
        if(Core.getInstance().isSigned())
        {
        	RequestGetPurchased g=new RequestGetPurchased();
        	g.addOnFailCallback(this);
        	g.addOnOkCallback(this);
        	g.Request(this);
        }
        else
        {
    		GoodsHelper.getInstance(BillingV3Activity.this).clearServerInfo();
    		updateOwned();
        }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

        // In isolated mode no helper is created, so purchareItem returns false and
        // onActivityResult ignores every result.
        if(GoodsHelper.getInstance(this).isIsolated()) return;
        
        goodsCount = getResources().getInteger(R.integer.goods_count);
        String base64EncodedPublicKey = getResources().getString(R.string.license_key);
        
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
            
            @Override
				public void onIabSetupFinished(IabResult result)
            {
					boolean isSuccess=result.isSuccess();
					// Without billing, the goods are marked unavailable and the display is
					// updated; isBillingSupported stays false.
					if (!isSuccess)
					{
						Toast.makeText(BillingV3Activity.this,BillingV3Activity.this.getResources().getString(R.string.error_billing_not_supported), Toast.LENGTH_SHORT).show();
                
						GoodsHelper.getInstance(BillingV3Activity.this).setNoBilling();
						updateOwned();
						return;
					}
					else
						isBillingSupported = true;
					
					List<String> additionalSkuList = new ArrayList<String>();
		            for (int i=0;i<goodsCount;i++)
		            	additionalSkuList.add(getResources().getString(getResources().getIdentifier("goods_"+i+"_id", "string", getPackageName())));
		            
		            // The true flag asks for item details as well as the inventory for the listed
		            // SKUs, and the answer goes to mQueryFinishedListener.
		            mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
				}
        });
        
        // The server's purchase list is requested at once, while billing setup is still running,
        // not after it.
        if(Core.getInstance().isSigned())
        {
        	RequestGetPurchased g=new RequestGetPurchased();
        	g.addOnFailCallback(this);
        	g.addOnOkCallback(this);
        	g.Request(this);
        }
        else
        {
    		GoodsHelper.getInstance(BillingV3Activity.this).clearServerInfo();
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		if(GoodsHelper.getInstance(this).isIsolated())
			return;
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		if(GoodsHelper.getInstance(this).isIsolated())
			return;
	}
    
    
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
      if(GoodsHelper.getInstance(this).isIsolated()) return;

        // Nulling the helper makes later listener callbacks and onActivityResult stop at their
        // null checks.
        if (mHelper != null) 
        	mHelper.dispose();

        mHelper = null;
    }
    
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (mHelper == null) return;

        // The helper sees the result first, and only results it does not handle reach super.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
        	super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onNewItems(BaseRequestData data)
	{
	    
	}

	@Override
	public void onRequestOk(BaseRequestData data)
	{       
        switch(data.requestType)
        {
        // purchase added on the server
        case 25:
            refreshPurchases();
            break;
            
        // purchases list received from the server
        case 26:
            PhotonArray d=(PhotonArray)data;
            GoodsHelper.getInstance(this).setOwnedByServr(d.array);
            updateOwned();
            break;
            default:
                break;
        }
		
	}

	@Override
	public void onRequestFail(ErrorResponse er)
	{
	}
}
