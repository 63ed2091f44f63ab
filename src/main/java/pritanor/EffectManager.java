/*
 * Turns a bitmap into a colour-filtered copy on background AsyncTasks and hands the result to a
 * callback on the main thread. getEffectsList supplies the effect IDs that callers pass back in.
 * createPreview puts one effect's result on a button's top drawable, while useEffectInBackground
 * gives the full result to the caller. Both start an EffectThread, which maps the ID to a 4x5
 * ColorMatrix and draws the source through it. The one shared instance keeps the latest Context
 * passed to it, and the preview callback uses it for resources.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;

import java.util.ArrayList;

import tortevan.es.R;

public class EffectManager {
	
	/**
	 * Overwritten on every getInstance call, so the preview callback resolves resources through
	 * whichever Context was passed last.
	 */
	private Context contex;
	
	/*********************************** Singleton Recipe ***********************************************/
	
	private static class SingletonHolder { 
		/**
		 * The holder is initialised only on the first getInstance call, and JVM class
		 * initialisation guarantees this single construction even across threads.
		 */
		private static final EffectManager instance = new EffectManager();
    }
	
	public static EffectManager getInstance(Context context) {
		SingletonHolder.instance.setContext(context);
		return SingletonHolder.instance;
	}
	
	
	public void setContext(Context con){
		contex = con;
	}
	/*********************************** Singleton Recipe End ***********************************************/
	
	public ArrayList<EffectInfo> getEffectsList() {
		// Each entry pairs a display label with the ID that EffectThread switches on; list order
		// is display order, with the unfiltered 1700 first.
		ArrayList<EffectInfo> list = new ArrayList<EffectInfo>();
		
		list.add(new EffectInfo(R.string.none_eff_txt, 1700));
		
		list.add(new EffectInfo(R.string.vaola_eff_txt, 1709));
		list.add(new EffectInfo(R.string.sepia_eff_txt, 1702));
		list.add(new EffectInfo(R.string.niera_eff_txt, 1710));
		list.add(new EffectInfo(R.string.grayscale_eff_txt, 1701));
		list.add(new EffectInfo(R.string.dioma_eff_txt, 1708));
		list.add(new EffectInfo(R.string.reloo_eff_txt, 1707));
		list.add(new EffectInfo(R.string.melli_eff_txt, 1706));
		list.add(new EffectInfo(R.string.vombe_eff_txt, 1705));
		list.add(new EffectInfo(R.string.degao_eff_txt, 1704));
		list.add(new EffectInfo(R.string.lutto_eff_txt, 1703));
		
		
		return list;
	}
	
	public void createPreview(final Button btn, BaseDrawable obj, int prevSize, int effectID){
		Bitmap bmp = obj.getPreview(prevSize);
		
		// The preview is copied into a mutable ARGB_8888 bitmap so the task never returns the very
		// bitmap getPreview gave; for 1700 the button shows this copy.
		EffectThread thread = new EffectThread(null,
										bmp.copy(Bitmap.Config.ARGB_8888, true),
										effectID,
										new IEffectCallBack() {
											@SuppressWarnings("deprecation")
											@Override
											public void onApply(Bitmap out) {
												btn.setCompoundDrawablesWithIntrinsicBounds(null,new BitmapDrawable(contex.getResources(), out),null,null);
												
												btn.setVisibility(View.VISIBLE);
												
												// Slides the button from 100 pixels below its place
												// up into it over 200 ms; setFillAfter keeps it at
												// the end position.
												TranslateAnimation anim = new TranslateAnimation(0, 0, 100, 0);
												anim.setDuration(200);
												anim.setFillAfter(true);
												btn.setAnimation(anim);
											}
											
						});
		
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
		// executor lets several previews and effects render in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
		else
			thread.execute("");
	}
	
	/**
	 * The bitmap goes to the task as is, so for 1700 or an unknown ID the callback receives the
	 * same object that was passed in.
	 */
	public void useEffectInBackground(ProgressBar prg, Bitmap bmp, final int effectID, final IEffectCallBack callBack){
		EffectThread thread = new EffectThread(prg, bmp, effectID, callBack);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
		else
			thread.execute("");
	}
	
	/********************************************** Thread **************************************************/
	public class EffectThread extends AsyncTask<String, Integer, Bitmap> {
		
		private Bitmap srcBmp;
		private int effectID;
		private IEffectCallBack callBack;
		private ProgressBar progress;
		
		/**
		 * Touches the ProgressBar directly, so the task must be constructed on the UI thread; a
		 * null bar is allowed and skipped here and in the later callbacks.
		 */
		public EffectThread(ProgressBar prg, Bitmap bmp, int eff, IEffectCallBack call){
			srcBmp = bmp;
			effectID = eff;
			callBack = call;
			progress = prg;
			if (prg != null){
				progress.setVisibility(View.VISIBLE);
				progress.setMax(100);
				progress.setProgress(0);
			}
		}
		
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Each matrix is 4x5 row-major: an output channel is its row's dot product with source R,
		 * G, B, A plus the fifth entry as an offset on the 0-255 scale, then clamped. Unknown IDs
		 * return null.
		 */
		public Bitmap applyMatrixEffect(Bitmap bmp, int id){
	        ColorMatrix cm = new ColorMatrix();
	        
	        
	        switch (id){
	        
	        	case 1701: // grayscale
		        	cm.setSaturation(0);
	        	break;
	        	
	        	case 1702: // sepia
	        		// On white (255,255,255) red becomes (0.393+0.769+0.189)*255, about 344,
	        		// clamped to 255, while blue becomes 0.937*255, about 239, which gives the
	        		// warm tint.
	        		cm.set(new float[] {(float) 0.393,(float) 0.769,(float) 0.189,0,0,(float) 0.349,(float) 0.686,(float) 0.168,0,0,(float) 0.272,(float) 0.534,(float) 0.131,0,0,0,0,0,1,0,0,0,0,0,1});
	        	break;
	        	
	        	case 1703: // lutto
	        		// Offsets are written as multiples of 256, so 1f*25.6f lifts green by about 25
	        		// levels and -76.8 lowers blue by about 77.
	        		cm.set(new float[]{
	        				1f,	0f,	0f,	0.1f,	0f,	
	        				0f,	1f,	0f,	0f,		1f*25.6f,	
	        				1.2f,0f,1f,	0f,		-1f*76.8f,	
	        				0f,	0f,	0f,	1,		1f*256,	
	        		});
	        	break;
	        
	        	case 1704: // degao
	        		cm.set(new float[]{
	        		        1.1f,	-0.1f,	-0.1f,	0.1f,	0.2f*256,	
	        		        0.1f,	1f,		0f,		0f,		0.1f*256,	
	        		        1.2f,	0.5f,	1f,		-0.3f,	-0.3f*256,	
	        		        -0.7f,	1.6f,	1f,		1.5f,	-1.2f*256,	
	        		});
	        	break;
	        	
	        	case 1705: // vombe
	        		cm.set(new float[]{
	        				0.5f,	0.1f,	0.3f,	0.1f,	0.2f*256,	
	        				-0.2f,	1.3f,	-0.2f,	0f,		0.1f*256,	
	        				0.1f,	0.5f,	1f,		-0.3f,	-0.3f*256,	
	        				-0.6f,	0.6f,	1f,		1.5f,	-1.2f*256,	
	        			   });
	        	break;
	        	
	        	case 1706: // melli
	        		cm.set(new float[]{
	        				1f,		0f,		0.5f,	0f,		0f,	
	        				0.1f,	1f,		0f,		0f,		0.1f*256,	
	        				0.8f,	0f,		1.6f,	0f,		-0.6f*256,	
	        				-0.7f,	0.7f,	0f,		1.5f,	0f,	
	        			   });
	        	break;
	        	
	        	case 1707: // reloo
	        		cm.set(new float[]{
	        				1.5f,	0.2f,	-0.1f,	0f,		0.1f*256,
	        				0f,		1f,		0f,		0f,		0.3f*256,
	        				-0.2f,	0f,		1f,		0f,		0.7f*256,
	        				0f,		2.7f,	2.6f,	1,		0f,
	        		});
	        	break;
	        	
	        	case 1708: // dioma
	        		cm.set(new float[]{
	        				1.5f,	0.2f,	-0.1f,	0f,		0.1f*256,
	        				0f,		1.2f,	0f,		0f,		0.1f*256,
	        				-0.2f,	-0.2f,	1.2f,	-0.5f,	0.7f*256,
	        				-0.1f,	3f,		1.8f,	-1,		0f,
	        		});
	        	break;
	        	
	        	case 1709: // vaola
	        		cm.set(new float[]{
	        				0.90f,	0.2f,	0.0f,	0f,		0.1f*256,
	        				0.1f,	1.2f,	0f,		0f,		0.1f*256,
	        				-0.2f,	-0.2f,	1.2f,	-0.5f,	0.7f*256,
	        				-0.1f,	1.6f,	1.1f,	2.3f,	0f,
	        		});
	        	break;
	        	
	        	case 1710: // niera
	        		cm.set(new float[]{
	        				0.90f,	0.2f,	0.0f,	0f,		0.1f*256,
	        				0.5f,	0.5f,	0f,		0f,		0.1f*256,
	        				-0.1f,	-0.7f,	1.5f,	-0.5f,	0.7f*256,
	        				-0.1f,	1.6f,	1.1f,	2.3f,	0f,
	        		});
	        	break;
	        	
	        	default:
	        		return null;
	        }
		
	        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

	        int width, height;
	        height = bmp.getHeight();
	        width = bmp.getWidth();    	

	        // The result is RGB_565 and has no alpha channel, so the alpha the matrix computes
	        // only sets how each pixel blends over the new bitmap's initial contents.
	        Bitmap bmpResult = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);        
	        
	        Canvas c = new Canvas(bmpResult);
	        Paint paint = new Paint();
	        paint.setColorFilter(f);
	        c.drawBitmap(bmp, 0, 0, paint);
	        
	        return bmpResult;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			
			Bitmap ret = null;
			
			// 1700 and any unlisted ID both return the source untouched, so applyMatrixEffect's
			// null path is not reached from here.
			switch (effectID){
				case 1700: 
					ret = srcBmp;
					break;
					
				case 1701:
				case 1702:
				case 1703:
				case 1704:
				case 1705:
				case 1706:
				case 1707:
				case 1708:
				case 1709:
				case 1710:
					ret = applyMatrixEffect(srcBmp, effectID);
				break;
					
				default: 
					ret = srcBmp;
				break;
					
			}

			return ret;
		}
		
	    @Override
	    protected void onProgressUpdate(Integer... progressValue) {
	    	// Expects two values, done and total; for example (3, 4) gives 3/4*100 = 75 percent.
	    	int p = (int)((float)progressValue[0]/progressValue[1] * 100);  

	    	if (progress != null){
	    		progress.setMax(100);
		    	progress.setProgress(p);
	    	}
	    }

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread, so the callback may update views directly; the bar is
			// hidden only after it returns.
			if (callBack != null)
				callBack.onApply(result);
			
			if (progress != null)
	    		progress.setVisibility(View.INVISIBLE);
		}
	}
}
