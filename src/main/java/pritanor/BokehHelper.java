/*
 * Keeps a fixed list of fourteen bokeh entries, numbered 0 to 13, each pairing a full image path
 * with a thumbnail path, and loads them asynchronously through DrawableManager.LoadFromResThread.
 * The singleton is created lazily by the holder class; every getInstance call rebinds the context,
 * and the first one fills the list. getThumb turns a loaded thumbnail into a square button icon
 * and reveals the button with a short slide, while getBoeh hands the full image to the caller's
 * callback.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;

import java.util.ArrayList;

public class BokehHelper
{
	
	public class BokehInfo
	{
		public int bokehID;
		
		public String path;
		public String thumbPath;
		
		public BokehInfo(int id)
		{
			bokehID	 = id;
			
			// Paths are built from the ID, e.g. ID 3 gives bokeh/3.jpg and bokeh/t/3.jpg.
			path = "bokeh/" + String.valueOf(bokehID) + ".jpg";
			thumbPath = "bokeh/t/" + String.valueOf(bokehID) + ".jpg";
			
		}
		
	}
	
	private ArrayList<BokehInfo> bokehArray = new ArrayList<BokehInfo>();
	
    /**
     * Private constructor
     */
    private BokehHelper()
    {
    	
    }

    /**
     * Singleton instance creation
     *
     * @return Singleton Instance
     */
    public static BokehHelper getInstance(Context ctx)
    {
    	// Because the context is rebound on each call, later loads and lookups use the most recent
    	// caller's context.
    	SingletonHolder.instance.setContext(ctx);
        return SingletonHolder.instance;
    }

    /**
     * Holder initialization
     */
    private static class SingletonHolder
    {
        /**
         * Built on first access to the holder class, which the JVM initialises only once even
         * under concurrent calls.
         */
        private static final BokehHelper instance = new BokehHelper();
    }

    public int getCount()
    {
	    return bokehArray.size();
    }
    
    private Context contex;
    public void setContext(Context ctx)
    {
    	contex = ctx;
    	// Filled only while empty, so repeated getInstance calls add no duplicates.
    	if(bokehArray.size() == 0)
    	{
    		bokehArray.add(new BokehInfo(0));
    		bokehArray.add(new BokehInfo(1));
    		bokehArray.add(new BokehInfo(2));
    		bokehArray.add(new BokehInfo(3));
    		bokehArray.add(new BokehInfo(4));
    		bokehArray.add(new BokehInfo(5));
    		bokehArray.add(new BokehInfo(6));
    		bokehArray.add(new BokehInfo(7));	
    		bokehArray.add(new BokehInfo(8));
    		bokehArray.add(new BokehInfo(9));	
    		bokehArray.add(new BokehInfo(10));
    		bokehArray.add(new BokehInfo(11));
    		bokehArray.add(new BokehInfo(12));
    		bokehArray.add(new BokehInfo(13));
    	}
    }
    
    /**
     * Resolves a drawable ID by the name goods_<value>_img; getIdentifier yields 0 when no such
     * resource exists.
     */
    private int getGoodsImgRes(int value)
    {
	    int rid;      
	    String goods_img = "goods_" + String.valueOf(value) + "_img";
	    rid = contex.getResources().getIdentifier(goods_img, "drawable", contex.getPackageName());
	    return rid;
    }
    
    /**
     * When the string is missing, getIdentifier returns 0 and getString throws, so the fallback
     * N/A is returned.
     */
    private String getGoodsName(int value)
    {
	    int rid;      
	    String goods_img = "goods_" + String.valueOf(value) + "_name";
	    rid = contex.getResources().getIdentifier(goods_img, "string", contex.getPackageName());
	    
	    String ret = "N/A";
	    
	    try
	    {
	    	ret = contex.getResources().getString(rid);
	    }
	    catch(Exception ex)
	    {
	    	ret = "N/A";
	    }
	    return ret;
    }
    
    private String getGoodsDesc(int value)
    {
	    int rid;      
	    String goods_img = "goods_" + String.valueOf(value) + "_desc";
	    rid = contex.getResources().getIdentifier(goods_img, "string", contex.getPackageName());
	    String ret = "N/A";
	    try
	    {
	    	ret = contex.getResources().getString(rid);
	    	
	    }
	    catch(Exception ex)
	    {
	    	ret = "N/A";
	    }
	    return ret;
    }

    /**
     * Out-of-range indexes do nothing and the button is left as it was.
     */
    public void getThumb(final Button btn,int index,final int size)
    {
    	if((index >= 0) && (index < bokehArray.size()))
    	{
    		BokehInfo grp = bokehArray.get(index);

    		AsyncTask<String,Integer,Bitmap> task = new DrawableManager.LoadFromResThread(contex,null,grp.thumbPath,new IEffectCallBack()
    		{
				@Override
				public void onApply(final Bitmap result)
				{
					// Scales by size/height and copies a height-by-height square from the
					// top-left, so the thumbnail must be at least as wide as it is tall; e.g. a
					// 240-wide, 200-tall image with size 100 gives a 100×100 icon.
					float pct = ((float)size/ (float)result.getHeight());
					
					
					final Matrix bitmapResMtx = new Matrix();

					bitmapResMtx.postScale(pct, pct);
					
					final Bitmap scaledBmp = Bitmap.createBitmap(result,0,0,result.getHeight(),result.getHeight(),bitmapResMtx, false);
					// A square thumbnail already at size comes back as the same bitmap.
					if (scaledBmp != result) result.recycle();
					
					btn.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(contex.getResources(),scaledBmp), null, null);
					
					btn.setVisibility(View.VISIBLE);
					
					Animation anim = new  TranslateAnimation(0,0,100f,0) ;  
					anim.setDuration(200) ;       // animation duration  
					anim.setFillAfter(true);    // keep the state after animation  
					btn.setAnimation(anim) ;   // set animation for the button
				}
    		});
    		
    		// From Honeycomb on, execute runs tasks one after another, so the thread pool is used
    		// to let loads run in parallel.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		{
    			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    		}
    		else
    		{
    			task.execute("");
    		}
    		
    	}
    	
    }
    
    /**
     * Out-of-range indexes start no load and never call callBack; the progress bar is handed to
     * the loader.
     */
    public void getBoeh(final ProgressBar btn,int index,IEffectCallBack callBack)
    {
    	final IEffectCallBack cb = callBack;
    	if((index >= 0) && (index < bokehArray.size()))
    	{
    		BokehInfo grp = bokehArray.get(index);
    		AsyncTask<String,Integer,Bitmap> task = new DrawableManager.LoadFromResThread(contex,btn,grp.path,new IEffectCallBack()
    		{
				@Override
				public void onApply(Bitmap result)
				{
					cb.onApply(result);
				}
    		});
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		{
    			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    		}
    		else
    		{
    			task.execute("");
    		}
    	}
    	
    }
    
}
