/*
 * Decodes a drawable resource into a Bitmap on a background thread, downsampled by a power of two
 * so its longer side lands near a size bound worked out from ssize, then hands the Bitmap to the
 * callback on the UI thread. The constructor shows the optional progress bar, and onPostExecute
 * hides it again before the callback runs.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;

public class ResourceLoaderThread extends AsyncTask<String, Integer, Bitmap> {
    private ProgressBar progress;
    private IEffectCallBack callBack;
    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Integer... progressParams) {

    }


    private Context context ;
    private int resID;
    private float ssize;
    public ResourceLoaderThread(Context context, ProgressBar progress, int resID, float ssize, IEffectCallBack callBack) {
        this.resID = resID;
        this.context = context ;
        this.callBack = callBack;
        this.ssize = ssize;
        this.progress = progress;
        if(progress!=null) {
            progress.setVisibility(View.VISIBLE);
            progress.setMax(100);
            progress.setProgress(100);
        }
    }

    protected Bitmap doInBackground(String... pams) {
        Bitmap bm = null;
        float f = 2.0f;
        // Ends with f as the smallest power of two, starting from 2, that is at least ssize; for
        // example, ssize 300 steps through 2, 4 and so on up to 512.
        while(f<ssize){
            f *= 2.0f;
        }


        // The bound is capped at 1025; otherwise it is one above the power of two, so 512 becomes
        // 513.
        if(f>1024){
            f = 1025f;
        }
        else
            f++;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // scale can be chosen before the real decode.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resID, op);
        int scale = 1;
        // log(f/max)/log(0.5) equals log2(max/f), rounded to the nearest power of two; for
        // example, a 2000 px side with f 513 gives log2 3.9 ≈ 1.96, so 2 and a scale of 4,
        // decoding about 500 px. Images within the bound keep scale 1.
        if (op.outHeight > f || op.outWidth > f)
            scale = (int) Math.pow(2, (int) Math.round(Math.log(f / (double) Math.max(op.outHeight, op.outWidth)) / Math.log(0.5)));
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        bm = BitmapFactory.decodeResource(context.getResources(), resID, o2);

        return bm;
    }
    /**
     * Runs on the UI thread; the bitmap is null if the resource could not be decoded.
     */
    protected void onPostExecute(final Bitmap bitmap){
        if(progress!=null)
            progress.setVisibility(View.INVISIBLE);
        if(callBack!=null){
            callBack.onApply(bitmap);
        }
    }
}
