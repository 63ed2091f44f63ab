/*
 * Holds a photo as a drawable layer, with a square thumbnail and an optional JPEG copy of the
 * photo in the external cache's Temp directory. saveBitmap writes that copy once and records its
 * file name in cacheName. applyEffect and clearEffect then always restart from the decoded copy,
 * so effects replace one another instead of stacking. flip mirrors the bitmap and drops both the
 * thumbnail and cacheName, so the next saveBitmap stores the flipped image. File work runs on
 * AsyncTasks whose main-thread callbacks swap bmp and report back.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;
import interfaces.ITouchCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoObject extends BaseDrawable{
		
	/**
	 * Built lazily by getPreview and kept until flip clears it.
	 */
	private Bitmap thumb;
	private Bitmap bmp;
	
	@Override
	public void flip(){
		Matrix mtx = new Matrix();
		mtx.preScale(-1, 1);
		
		// The -1 x scale mirrors left to right; the old bmp is recycled at once, so callers must
		// not keep using an earlier getBitmap result.
		Bitmap bmpt = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, false);
		bmp.recycle();
		
		bmp = Bitmap.createBitmap(bmpt);
		bmpt.recycle();
		
		if (thumb != null){
			thumb.recycle();
			thumb = null;
		}
		
		// Clearing the name stops later effects from restoring the unflipped file and lets
		// saveBitmap write a new one.
		cacheName = null;
	}

	@Override
	public Bitmap getBitmap(){
		return bmp;
	}
	
	public PhotoObject(Bitmap b, Context c, float sc){
		super(c, BaseDrawable.DrawableType.FRAME_PIC, sc);
		
		bmp = b; 
		
		height = bmp.getHeight();
		width = bmp.getWidth();
		
		// Focus starts at the bitmap centre, and the bounds are the bitmap scaled around it; a
		// 200x100 bitmap at scale 0.5 gives focus (100, 50) and bounds from (50, 25) to (150, 75).
		focusX = width/2;
		focusY = height/2;
		
		float half_width = width*scale/2;
		float half_height = height*scale/2;
		
		bundleRect.set(focusX-half_width, focusY-half_height, focusX+half_width, focusY+half_height);
	}

	public PhotoObject(int res, Context c, float sc){
		super(c, BaseDrawable.DrawableType.FRAME_PIC, sc);
		
		bmp = loadFromRes(res, c);
		
		height = bmp.getHeight();
		width = bmp.getWidth();

		focusX = width/2;
		focusY = height/2;
		
		float half_width = width*scale/2;
		float half_height = height*scale/2;
		
		bundleRect.set(focusX-half_width, focusY-half_height, focusX+half_width, focusY+half_height);
	}

	@Override
	public Bitmap getPreview(int size){
		// The size argument only counts when no thumbnail exists yet; later calls return the same
		// bitmap whatever size is asked.
		if (thumb == null){
			
			// With a saved copy the thumbnail comes from that file, so it shows none of the
			// effects applied since.
			if (cacheName != null){
				
				String name = cacheName;
				String dirPath = contex.getExternalCacheDir() + File.separator + "Temp" + File.separator;

				Bitmap temp = BitmapFactory.decodeFile(dirPath + name);

				thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				Canvas canvs = new Canvas(thumb);  

				// The larger ratio makes the image cover the square, with the overflow centred off
				// the edges: for size 100 and a 400x200 source, scale is 0.5, giving 200x100
				// shifted by -50 horizontally and 0 vertically.
				float scale = Math.max((float)size/temp.getWidth(), (float)size/temp.getHeight());  
				Matrix mtx = new Matrix();mtx.setScale(scale, scale);
				mtx.postTranslate((size/2) - temp.getWidth()/2*scale, (size/2) - temp.getHeight()/2*scale);
				
				canvs.drawColor(Color.BLACK);
				canvs.drawBitmap(temp, mtx, new Paint()); 
	
			} else {
				thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				Canvas canvs = new Canvas(thumb);  
				
				float scale = Math.max((float)size/bmp.getWidth(), (float)size/bmp.getHeight());  
				Matrix mtx = new Matrix();mtx.setScale(scale, scale);
				mtx.postTranslate((size/2) - bmp.getWidth()/2*scale, (size/2) - bmp.getHeight()/2*scale);
				 

				canvs.drawColor(Color.BLACK);
				canvs.drawBitmap(bmp, mtx, new Paint());
			}
		}
		return thumb;
	}

	@Override
	public void Recycle(){
		super.Recycle();
		// bmp becomes unusable here; deleting the cached file runs on a background task that
		// nobody waits for.
		bmp.recycle();
		if (thumb != null)thumb.recycle();
		
		deleteCachedBitmap();
	}

	@Override
	public boolean onTouch(MotionEvent event,float touchX, float touchY, boolean isTouchMode){
		return super.onTouch(event,touchX,touchY,isTouchMode);
	}
	
	@Override
	public void Draw(Canvas canvas){
		
		// Clears the whole canvas to transparent first, so only this photo, placed by the
		// inherited matrix, remains on it.
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		{
			canvas.drawBitmap(bmp, mtrx, mainPaint);
		}
	}
	
	/********************************************** Thread **************************************************/
	public class RestoreBitmapThread extends AsyncTask<String, Integer, Bitmap> {
		
		private String name;
		private IEffectCallBack callBack;
		private ProgressBar progress;
		
		public RestoreBitmapThread(ProgressBar prg, String n, IEffectCallBack call){
			name = n;
			callBack = call;
			
			progress = prg;
			if (prg != null){
				progress.setVisibility(View.VISIBLE);
				progress.setMax(100);
				// The bar shows full straight away; decoding publishes no intermediate steps.
				progress.setProgress(100);
			}
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			
			String dirPath = contex.getExternalCacheDir() + File.separator + "Temp" + File.separator;
			// decodeFile yields null when the file is missing or unreadable, and that null reaches
			// the callback.
			Bitmap ret = BitmapFactory.decodeFile(dirPath + name);
			
			return ret;
		}
		
	    @Override
	    protected void onProgressUpdate(Integer... progressValue) {
	    }

		@Override
		protected void onPostExecute(Bitmap result) {
			cacheName = name;
			if (progress != null)progress.setVisibility(View.INVISIBLE);
			if (callBack != null)callBack.onApply(result);
		}
	}
	
	public class SaveBitmapThread extends AsyncTask<String, Integer, Integer> {
		
		private String name;
		private Bitmap bibitmap;
		private ITouchCallBack callBack;
		private ProgressBar progress;
		
		public SaveBitmapThread(Bitmap inSrc, ProgressBar prg, String n, ITouchCallBack call){
			bibitmap = inSrc;
			name = n;
			callBack = call;
			progress = prg;
			if (prg != null)progress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			// Encoded in memory as JPEG at quality 100 before any file is opened; JPEG keeps no
			// alpha.
			bibitmap.compress(Bitmap.CompressFormat.JPEG, 100, ba);
			
			String dirPath = contex.getExternalCacheDir() + File.separator + "Temp" + File.separator;
			File dir = new File(dirPath);
			dir.mkdirs();

			try {
				// An empty .nomedia file keeps Android's media scanner from listing the cached
				// images in galleries.
				File ift = new File(dirPath + ".nomedia");
				if (!ift.exists()) ift.createNewFile(); 
				
				File f = new File(dirPath + name);
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f);
				try {
					fo.write(ba.toByteArray());
				} finally {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The code is 1 on any I/O failure and 0 on success; onPostExecute passes it to
				// the callback unchanged.
				return 1;
			}
			return 0;
		}
		
	    @Override
	    protected void onProgressUpdate(Integer... progressValue) {
	    }

		@Override
		protected void onPostExecute(Integer result) {
			
			// A file that could not be written is not used as the cache.
			if (result == 0) cacheName = name;
			if (progress != null)progress.setVisibility(View.INVISIBLE);
			if (callBack != null)callBack.onTouch(result);
		}
	}
	
	public class DeleteBitmapThread extends AsyncTask<String, Integer, Integer> {
		
		private String name;
		
		public DeleteBitmapThread(String n){
			name = n;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			String dirPath = contex.getExternalCacheDir() + File.separator + "Temp" + File.separator;

			File f = new File(dirPath + name);
			if (f.exists()) f.delete();
			
			return 0;
		}
		
	    @Override
	    protected void onProgressUpdate(Integer... progressValue) {
	    }

		@Override
		protected void onPostExecute(Integer result) {
		}
	}

	@Override
	public void applyEffect(final ProgressBar prg, final int effectID, final ITouchCallBack callback) {
		// Does nothing, and never calls back, until saveBitmap has stored a copy, so callers must
		// run saveBitmap first.
		if (cacheName != null){
			
			RestoreBitmapThread thread = new RestoreBitmapThread(prg, cacheName, new IEffectCallBack() {
				@Override
				public void onApply(final Bitmap out) {
					
					bmp = out;
					PhotoObject.this.effectID = effectID;
					// 1700 keeps the restored bitmap; any other ID is applied to it, and the
					// callback fires only after that second task finishes.
					if (PhotoObject.this.effectID != 1700){
						EffectManager.getInstance(contex).useEffectInBackground(prg, out, effectID, new IEffectCallBack() {
							@Override
							public void onApply(Bitmap out) {
								bmp = out;
								callback.onTouch(0);
							}
						});
					} else {
						callback.onTouch(0);
					}
				}
			});
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			else
				thread.execute("");
		}
	}
	
	
	@Override
	public void clearEffect(ProgressBar progress, final ITouchCallBack callback) {
		if (cacheName != null){
			
			RestoreBitmapThread thread = new RestoreBitmapThread(progress, cacheName, new IEffectCallBack() {
				@Override
				public void onApply(final Bitmap out) {
					// Restoring alone removes applied effects, because the file holds the bitmap
					// as it was when saved.
					bmp = out;
					callback.onTouch(0);
				}
			});
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			else
				thread.execute("");
		}
	}
	

	public void saveBitmap(ProgressBar progress, ITouchCallBack back){
		// When a copy already exists the callback runs at once with 0 and nothing is written;
		// otherwise the file is named "ca" plus the current time in milliseconds.
		if (cacheName == null){
			
			SaveBitmapThread thread = new SaveBitmapThread(bmp, progress, "ca" + String.valueOf(System.currentTimeMillis()), back);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			else
				thread.execute("");
		}	else back.onTouch(0);
	}
	
	private void deleteCachedBitmap(){
		// With no saved copy there is nothing to delete; the task deletes the file only if it
		// still exists.
		if (cacheName != null){
			DeleteBitmapThread thread = new DeleteBitmapThread(cacheName);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			else
				thread.execute("");
		}
	}
}
