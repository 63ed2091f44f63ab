/*
 * Loads bitmaps off the main thread and keeps the shared registry of drawable objects and which
 * one is selected. A single instance, reached through getInstance, maps IDs to objects added with
 * pushObject; setSelectedID records the current ID and hands the matching object, or null, to
 * UIController so it can set up its buttons. The create and load methods each start one AsyncTask
 * that decodes an image from assets, a file path or a content Uri in the background. The result
 * then goes back on the main thread either to an IEffectCallBack as a raw Bitmap or, wrapped as a
 * DrawableObject or PhotoObject, to an IDrawableCreationCallBack.
 */
package pritanor;

import SerializableCore.stickerInfo;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import interfaces.IDrawableCreationCallBack;
import interfaces.IEffectCallBack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableManager {
    /**
     * Keyed by each object's ID; pushing a second object with the same ID replaces the first, and
     * lookups of an absent ID give null.
     */
    private HashMap<Integer, BaseDrawable> objs;

    /**
     * Starts at NO_SELECTION (-1); writing this field directly skips the UIController update that
     * setSelectedID performs.
     */
    public int SELECTED_OBJECT = NO_SELECTION;
    public static int NO_SELECTION = -1;

    public static DrawableManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The instance is built when getInstance first loads this holder class, and JVM class
     * initialization runs that only once, even across threads.
     */
    private static class SingletonHolder {
        private static final DrawableManager instance = new DrawableManager();
    }

    private DrawableManager() {
        objs = new HashMap<>();
    }

    public void setSelectedID(int ID)
    {
        SELECTED_OBJECT = ID;
        // getObject returns null for an ID never pushed here, such as NO_SELECTION, so
        // prepareButtons can receive null.
        UIController.getInstance().prepareButtons(getObject(SELECTED_OBJECT));
    }

    public int getSelectedID()
    {
        return SELECTED_OBJECT;
    }

    public void pushObject(BaseDrawable obj)
    {
        objs.put(obj.ID, obj);
    }

    public BaseDrawable getSelectedObj()
    {
        if(objs.containsKey(SELECTED_OBJECT))
            return objs.get(SELECTED_OBJECT);
        return null;
    }

    public BaseDrawable getObject(int id)
    {
        if(objs.containsKey(id))
            return objs.get(id);
        return null;
    }

    public void remObj(int id)
    {
        if(objs.containsKey(id))
            objs.remove(id);
    }

    public void createSticker(Context cont, ProgressBar progressBar, stickerInfo path, final IDrawableCreationCallBack cb, final float frScale)
    {
        final Context cont2 = cont;
        // The wrapper calls cb only when the asset decoded; on failure the progress bar is hidden
        // and cb is never called.
        LoadStickerThread ls = new LoadStickerThread(cont,progressBar, path.path, new IEffectCallBack() {
            @Override
            public void onApply(Bitmap result) {
                if(cb!=null && result!=null) cb.onCreate(new DrawableObject(result, cont2, frScale));
            }
        });
        // From Honeycomb on, AsyncTask runs tasks one after another by default, so the thread pool
        // lets several loads run at once; the "" argument is never read by doInBackground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            ls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            ls.execute("");
    }

    /**
     * The resource is a file system path; cb receives null if the file can't be opened or decoded.
     */
    public void loadFrame(ProgressBar pbar, String ressource, final IEffectCallBack cb)
    {
        LoadFrameThread lt = new LoadFrameThread(pbar,ressource,cb);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            lt.execute("");
    }

    public void loadPhotoObj(Context cont,ProgressBar progressBar, Uri ressource, float ideal_dim, final IDrawableCreationCallBack cb, final float frScale)
    {
        final Context cont2 = cont;
        LoadPhotoThread lt = new LoadPhotoThread(cont,progressBar,ressource,ideal_dim, new IEffectCallBack() {
            @Override
            public void onApply(Bitmap result) {
                if(cb!=null && result!=null) cb.onCreate(new PhotoObject(result, cont2, frScale));
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            lt.execute("");
    }

    /**
     * Decodes the same way as loadPhotoObj but passes the bare Bitmap, or null on failure, to cb.
     */
    public void loadBitmap(Context cont, ProgressBar progressBar, Uri ressource, float ideal_dim, IEffectCallBack cb)
    {
        LoadPhotoThread lt = new LoadPhotoThread(cont, progressBar,ressource,ideal_dim,cb);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            lt.execute("");
    }

    /**
     * Decodes the image at a content Uri, shrinking it with a power-of-two sample size so its
     * longer side lands near a limit derived from ideal_dim.
     */
    public class LoadPhotoThread extends AsyncTask<String, Integer, Bitmap> {

        private IEffectCallBack callBack;
        private Uri muri;
        private Context context;
        private float ssize;
        private ProgressBar progress;

        @Override
        protected void onPreExecute() { }

        public LoadPhotoThread(Context cont, ProgressBar progressBar, Uri uri, float ideal_dim, IEffectCallBack callback) {
            muri = uri;
            this.context = cont;
            this.callBack = callback;
            this.ssize = ideal_dim;
            progress = progressBar;
            // The bar is shown full here and hidden in onPostExecute; no progress steps are
            // published. Views may only be changed on the main thread, so these tasks are meant to
            // be built there.
            if(progress!=null) {
                progress.setVisibility(View.VISIBLE);
                progress.setMax(100);
                progress.setProgress(100);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap result = null;
            InputStream is;

            int actualsize = 1;

            float check=2;

            // The limit is the first power of two from 2 up that reaches ssize, plus one, capped
            // at 1025: ssize 300 gives 512, then 513; ssize 700 gives 1024, then 1025; ssize 2000
            // gives 2048, then 1025.
            while (check<ssize)
                check*=2;

            if(check>1024){
                check=1025;
            }
            else{
                check++;
            }

            try {
                is = context.getContentResolver().openInputStream(muri);
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
                // decoded; the stream is used up, so a second one is opened for the real decode.
                BitmapFactory.decodeStream(is, null, op);
                is.close();
                if ((op.outHeight > (int)check) || (op.outWidth > (int)check)) {
                    double ch = (int)check;
                    double hi = op.outHeight;
                    double wi = op.outWidth;
                    double fin = Math.max(hi, wi);

                    double scale = ch/fin;
                    // The sample size is 2 raised to the rounded log2 of fin/ch. For a 4000x3000
                    // image and limit 1025, 4000/1025 = 3.90, log2 is 1.96, rounded to 2, so
                    // inSampleSize 4 gives 1000x750. For 1400 pixels, log2(1.37) = 0.45 rounds to
                    // 0, so the image stays at full size.
                    actualsize =(int) Math.pow(2.0, (int) Math.round(
                            Math.log(scale) / Math.log(0.5)));
                }

            } catch (IOException e) {
                // A Uri that can't be opened ends the task with a null bitmap.
                return result;
            }

            try {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inSampleSize = actualsize;
                is = context.getContentResolver().openInputStream(muri);
                result = BitmapFactory.decodeStream(is, null, op);
                is.close();
            }
            catch (IOException e){}

            // Null when the second open or the decode fails.
            return result;
        }


        /**
         * Runs on the main thread, so the callback may touch views.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            if(progress!=null) progress.setVisibility(View.INVISIBLE);
            if(callBack!=null) callBack.onApply(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) { }
    }

    /**
     * Decodes an asset at full size; a missing or unreadable asset yields null.
     */
    public static class LoadFromResThread extends AsyncTask<String, Integer, Bitmap> {

        private IEffectCallBack callBack;
        private String ref;
        private Context context;
        private ProgressBar progress;

        @Override
        protected void onPreExecute() { }

        public LoadFromResThread(Context cont, ProgressBar progressBar, String ressource, IEffectCallBack callback) {
            ref = ressource;
            this.context = cont;
            this.callBack = callback;
            this.progress = progressBar;
            if(progress!=null) {
                progress.setVisibility(View.VISIBLE);
                progress.setMax(100);
                progress.setProgress(100);
            }

        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap result = null;
            try {
                AssetManager as = context.getAssets();
                InputStream is = as.open(ref);
                result = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {

            }

            return result;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            if(progress!=null) progress.setVisibility(View.INVISIBLE);
            if(callBack!=null) callBack.onApply(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) { }
    }

    /**
     * Decodes a file at full size, read directly from its path rather than through a content
     * resolver.
     */
    public class LoadFrameThread extends AsyncTask<String, Integer, Bitmap> {

        private IEffectCallBack callBack;
        private String ref;
        private ProgressBar progress;

        @Override
        protected void onPreExecute() { }

        public LoadFrameThread(ProgressBar progressBar, String ressource, IEffectCallBack callback) {
            ref = ressource;
            this.callBack = callback;
            progress = progressBar;
            if(progress!=null) {
                progress.setVisibility(View.VISIBLE);
                progress.setMax(100);
                progress.setProgress(100);
            }

        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap result = null;
            try {
                InputStream is = new FileInputStream(ref);
                result = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {

            }

            return result;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            if(progress!=null) progress.setVisibility(View.INVISIBLE);
            if(callBack!=null) callBack.onApply(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) { }
    }

    /**
     * Loads the asset that createSticker names; its callback receives null on failure.
     */
    public class LoadStickerThread extends AsyncTask<String, Integer, Bitmap> {

        private IEffectCallBack callBack;
        private String ref;
        private Context context;
        private ProgressBar progress;

        @Override
        protected void onPreExecute() { }

        public LoadStickerThread(Context cont, ProgressBar progressBar, String ressource, IEffectCallBack callback) {
            ref = ressource;
            this.context = cont;
            this.callBack = callback;
            this.progress = progressBar;
            if(progress!=null) {
                progress.setVisibility(View.VISIBLE);
                progress.setMax(100);
                progress.setProgress(100);
            }

        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap result = null;
            try {
                AssetManager as = context.getAssets();
                InputStream is = as.open(ref);
                result = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {

            }

            return result;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            if(progress!=null) progress.setVisibility(View.INVISIBLE);
            if(callBack!=null) callBack.onApply(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) { }
    }
}
