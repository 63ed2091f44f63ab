/*
 * Loads thumbnails for local image files into ImageViews without blocking the UI thread.
 * DisplayImage records which path each view currently wants and serves a memory-cache hit at once.
 * Otherwise it shows a stub and pushes a request onto a shared stack. A single background thread,
 * started on the first queued request, pops requests and builds each bitmap with getBitmap, from a
 * disk cache or by down-sampling the source file. It stores the result in memoryCache and posts it
 * to the UI thread only if the view still wants that path; the stack doubles as the lock and
 * wait/notify monitor.
 */
package Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import tortevan.es.R;

import tools.FileChecker;

public class ImageLoaderFS {

    MemoryCache memoryCache=new MemoryCache();
    Context con=null;

    /**
     * Latest path requested for each view. Weak keys let views be collected, and the worker
     * compares against this map so a recycled view does not receive an older request's bitmap.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());


    final int stub_id = R.drawable.sticker_stub;
    PhotosQueue photosQueue = new PhotosQueue();
    /**
     * Created here but started lazily by queuePhoto; stopThread interrupts it.
     */
    PhotosLoader photoLoaderThread = new PhotosLoader();

    public ImageLoaderFS(Context con){

        // Runs one step below normal priority so decoding competes less with the UI thread.
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        this.con=con;
    }

    /**
     * Must be called on the UI thread, since it may set the image directly. The path is registered
     * before the cache lookup so any pending load for an earlier path is recognized as stale.
     */
    public void DisplayImage(String url, Activity activity, ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            queuePhoto(url, activity, imageView);
            // The stub stays visible until BitmapDisplayer replaces it.
            imageView.setImageResource(stub_id);
        }
    }

    private void queuePhoto(String url, Activity activity, ImageView imageView) {
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        // Older requests for the same view are removed and the new one pushed under the stack's
        // lock, which keeps at most one pending request per view. notifyAll wakes the worker if it
        // is waiting on an empty stack.
        synchronized (photosQueue.photosToLoad) {
            photosQueue.Clean(imageView);
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();

        }

        // A Thread can be started only once, so start is called only while it is still NEW.
        if (photoLoaderThread.getState() == Thread.State.NEW) photoLoaderThread.start();
    }

    /**
     * Returns a bitmap for a file path, or null when reading fails. The disk cache is checked
     * first, and a freshly decoded thumbnail is written there as JPEG for later calls.
     */
    private Bitmap getBitmap(String url) {

        Bitmap ret=null;
        // The cache file name is gp followed by FileChecker.getHash of the path bytes, placed in a
        // Temp folder under the external cache directory.
        File cacheFile = new File(con.getExternalCacheDir()+File.separator+"Temp"+File.separator+"gp"+ FileChecker.getHash(url.getBytes()));
        if(cacheFile.exists()){
            try {
                FileInputStream fis = new FileInputStream(cacheFile.getPath());
                ret = BitmapFactory.decodeStream(fis);
                fis.close();
            }catch (Exception ex){

            }

        }else{
            // On a cache miss the url is treated as a filesystem path and opened through a file
            // Uri.
            File currentmediafile = new File(url);


            // Target size in pixels for the larger side of the decoded thumbnail.
            int reqSize=256;
            try {
                InputStream stream = con.getContentResolver()
                        .openInputStream(Uri.fromFile(currentmediafile));

                BitmapFactory.Options nopts=new BitmapFactory.Options();
                // A bounds-only decode fills in the width and height in nopts without allocating
                // pixels.
                nopts.inJustDecodeBounds=true;

                BitmapFactory.decodeStream(stream,null,nopts);
                stream.close();
                // Example: a 1024x768 image gives a ratio of 256/1024 = 0.25, whose log base
                // one-half is 2, so sampleSize is 4 and the image decodes at 256x192. A 600x400
                // image gives about 1.23, rounded to 1, so sampleSize is 2 and the result is
                // 300x200. Images no larger than 256 on both sides keep 1.
                int sampleSize=1;
                if (nopts.outHeight > reqSize
                        || nopts.outWidth > reqSize) {
                    // Ratio of the requested size to the larger image dimension
                    final double heightRatio = (double) reqSize
                            / Math.max(nopts.outHeight, nopts.outWidth);
                    // Round the sample size to the nearest power of two
                    sampleSize = (int) Math.pow(
                            2,
                            (int) Math.round(Math.log(heightRatio)
                                    / Math.log(0.5)));

                }

                try {

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sampleSize;
                    // The first stream was consumed by the bounds pass, so the file is opened
                    // again for the real decode.
                    InputStream ims=con.getContentResolver()
                            .openInputStream(Uri.fromFile(currentmediafile));
                    ret = BitmapFactory.decodeStream(ims,null,opts);
                    ims.close();
                    // The Temp folder may not exist yet, so it is created before writing.
                    cacheFile.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    // The finally block closes the output stream even if compress throws.
                    try {
                        ret.compress(Bitmap.CompressFormat.JPEG,90,fos);
                    } finally {
                        fos.close();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Pending requests are kept in LIFO order, so the most recently queued view is loaded first.
     * The stack object is also the lock and monitor shared with the worker.
     */
    class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        /**
         * Removes every pending request for the given view by comparing references. It does no
         * locking itself, so callers hold the stack's lock. The index advances only when nothing
         * was removed, since a removal shifts later entries down.
         */
        public void Clean(ImageView image) {
            for (int j = 0; j < photosToLoad.size(); ) {
                if (photosToLoad.get(j).imageView == image) photosToLoad.remove(j);
                else ++j;
            }
        }
    }



    /**
     * Worker loop: waits while the stack is empty, pops one request per pass, loads it and hands
     * the result to the UI thread. It ends when interrupted, either through the exception from
     * wait or through the interrupted check after each pass.
     */
    class PhotosLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    // Checked under the lock, so a push between the check and wait is not missed.
                    synchronized (photosQueue.photosToLoad) {
                        if (photosQueue.photosToLoad.size() == 0)
                            photosQueue.photosToLoad.wait();
                    }
                    if (photosQueue.photosToLoad.size() != 0) {
                        PhotoToLoad photoToLoad;
                        synchronized (photosQueue.photosToLoad) {
                            photoToLoad = photosQueue.photosToLoad.pop();
                        }
                        // Decoding and disk I/O happen here, outside the lock, so DisplayImage
                        // calls can keep queuing in the meantime.
                        Bitmap bmp = getBitmap(photoToLoad.url);
                        memoryCache.put(photoToLoad.url, bmp);
                        String tag = imageViews.get(photoToLoad.imageView);
                        // Display is skipped when the view has since been asked to show another
                        // path.
                        if (tag != null && tag.equals(photoToLoad.url)) {
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
                            // Views may be changed only on the UI thread. This cast requires each
                            // view's context to be an Activity.
                            Activity a = (Activity) photoToLoad.imageView.getContext();
                            a.runOnUiThread(bd);
                        }
                    }
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            }

        }
    }


    private class PhotoToLoad {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i) {
            url = u;
            imageView = i;
        }
    }

    /**
     * Runs on the UI thread and shows the loaded bitmap, or the stub when loading produced null.
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
            this.bitmap = b;
            this.imageView = i;
        }

        public void run() {
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(stub_id);
        }
    }



    /**
     * Interrupting ends the worker loop at its next wait or interrupted check.
     */
    public void stopThread() {
        photoLoaderThread.interrupt();
    }

    /**
     * Only memoryCache is cleared here; thumbnails written to the disk cache are left in place.
     */
    public void clearCache() {
        memoryCache.clear();
    }


}
