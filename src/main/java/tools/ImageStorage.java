/*
 * Downloads an image from a URL on a background thread, stores it in the external cache's Cache
 * folder under the MD5 hex of the URL, and shows it in an ImageView with an optional ProgressBar.
 * A static set of cached file names, filled by Init from the folder listing and extended after
 * each completed download or addToCache, lets doInBackground decode from disk instead of the
 * network when caching is enabled. onPreExecute shows a stub image and saves the view's background
 * and scale type; onPostExecute and onCancelled restore them. The static context must be set, by
 * the constructor or Init, before any static cache method runs.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import core.Core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

import tortevan.es.core.R;

public class ImageStorage extends AsyncTask<String, Integer,Bitmap>
{
    private String folderName;
    private WeakReference<ImageView> bmImage;
    private WeakReference<ProgressBar> progressBar;
    /**
     * Holds bare MD5 names, not paths, so lookups hash the URL first.
     */
    private static HashSet<String>  file_list= new HashSet<String>();
    private static boolean bInited = false;
    private boolean correctFinish = false;
    public static void PushFIleToList(String s)
    {
        file_list.add(s);
    }
    //FIXME удалить контекст
    private static Context contex;
    /**
     * The context is replaced on each call, but the folder is created and listed only on the first
     * call; after that the set changes only through PushFIleToList.
     */
    public static void Init(Context c)
    {
        contex = c;
        if(bInited == true)
            return;
        bInited = true;
        //ве из кеша файлы забрать.
        try
        {
            File outputDir = new File(c.getExternalCacheDir() + File.separator + "Cache" +File.separator);
            outputDir.mkdirs();
            File notmedia = new File(outputDir,".nomedia");
            if(!notmedia.exists())
                notmedia.createNewFile();

            File [] files = outputDir.listFiles();
            for(int i =0 ;files!=null && i<files.length;++i)
            {
                PushFIleToList(files[i].getName());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Each byte becomes two lowercase hex digits: adding 0x100 forces a three-digit result and
     * substring(1) drops the leading 1, so byte 0x0f gives 271, then "10f", then "0f".
     */
    private static String md5Calc(String data)
    {
        // FIXME попробовать перехеш даты
        MessageDigest m  = null;
        try
        {
            m = MessageDigest.getInstance("MD5");
            m.update(data.getBytes());
            byte[] digest = m.digest();
            StringBuffer hexString = new StringBuffer();
            for(int i=0; i<digest.length; ++i)
                hexString.append(Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1));

            return hexString.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Checks only the in-memory set for the hashed URL, not the disk.
     */
    private static boolean isExist(String path)
    {
        if(file_list.contains(md5Calc(path)))
            return true;
        return false;
    }

    /**
     * Returns the full cache path for a URL already recorded in the set, or null otherwise,
     * without checking that the file still exists.
     */
    public static String getFileName(String path, Context c)
    {
        if(file_list.contains(md5Calc(path)))
        {
            return c.getExternalCacheDir()+ File.separator + "Cache"  +File.separator + md5Calc(path);
        }
        return  null;
    }
    /**
     * Moves the file at filePath into the cache under the MD5 of path. It needs contex, which is
     * set by the constructor and by Init.
     */
    public static void addToCache(String path, String filePath)
    {
        File from = new File(filePath);
        File to;
        new File(contex.getExternalCacheDir() + File.separator + "Cache"  +File.separator).mkdirs();
        to = new File(contex.getExternalCacheDir() + File.separator + "Cache"  +File.separator + md5Calc(path));
        from.renameTo(to);
        PushFIleToList(md5Calc(path));
    }
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
    /**
     * useChache false forces a download even when the URL is already cached. The views are held
     * weakly, so the task does not keep a discarded view alive.
     */
    public ImageStorage(Context cl, ImageView imageView, ProgressBar progressBarr, boolean useChache)
    {
        contex = cl;
        this.bmImage = new WeakReference<ImageView>(imageView);
        this.progressBar = new WeakReference<ProgressBar>(progressBarr);
        this.userChache = useChache;
        this.folderName = Core.FOLDER_NAME;
        Init(contex);
    }

    public boolean isOnline(){
        contex.getApplicationContext();
        NetworkInfo netInfo = ((ConnectivityManager) contex.
                getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
        return
                null != netInfo &&
                        netInfo.isAvailable() &&
                        netInfo.isConnected();
    }
    /**
     * Set on the worker thread and read by onCancelled on the UI thread.
     */
    private volatile String filePath;
    @Override
    protected Bitmap doInBackground(String... params)
    {
        String path = params[0];

        // A cached file is decoded directly; a failed decode returns null, the same as a miss.
        if(isExist(path) && userChache)
        {
            return BitmapFactory.decodeFile(contex.getExternalCacheDir()+ File.separator + "Cache"  +File.separator + md5Calc(path) );
        }

        // Being offline returns null, which leaves the stub image in place.
        boolean net = isOnline();
        if (!net)
        {
            return null;
        }

        InputStream input = null;
        OutputStream output = null;
        try
        {
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            connection.connect();
            int lenghtOfFile = connection.getContentLength();

            input = new BufferedInputStream(connection.getInputStream());

            File outputDir = new File(contex.getExternalCacheDir() + File.separator + "Cache"  +File.separator);
            outputDir.mkdirs();
            File outputFile = new File(outputDir, md5Calc(path));
            filePath = outputDir + File.separator + md5Calc(path);
            output = new FileOutputStream(outputFile);

            byte data[] = new byte[1024];
            long total = 0;

            int count;

            // Chunks of 1 KB are copied; progress reports the bytes so far and the content length,
            // which onProgressUpdate scales to kilobytes.
            while ((count = input.read(data)) != -1)
            {

                // allowing to cancel by back button
                if (isCancelled())
                    break;

                total += count;
                // publishing the progress....
                publishProgress((int) total, lenghtOfFile);
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            // A length mismatch or a loop stopped by cancellation returns null without adding the
            // name to the set. An unknown length (-1) is taken as complete.
            if(total!=lenghtOfFile&&(lenghtOfFile!=-1||isCancelled()))return null;
            // Marks the file complete so that a later onCancelled does not delete it.
            correctFinish = true;
            PushFIleToList(md5Calc(path));
            return BitmapFactory.decodeFile(contex.getExternalCacheDir()+ File.separator + "Cache"  +File.separator + md5Calc(path) );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any error returns null and leaves the URL unrecorded, so the next run downloads it
            // again.
            return null;
        }
        finally
        {
            try
            {
                if (input != null) input.close();
                if (output != null) output.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute()
    {
        // The stub image shows with FIT_CENTER during loading; the view's own background and scale
        // type are saved here for onPostExecute and onCancelled to restore.
        if(this.bmImage == null)return ;
        ImageView image = this.bmImage.get();
        if(image != null) {
            backgroung = image.getBackground();
            image.setBackgroundDrawable(null);
            image.setImageResource(R.drawable.super_stub);
            scaleType = image.getScaleType();
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        if(this.progressBar == null)return;
        ProgressBar pb = this.progressBar.get();
        if(pb==null)
            return;
        pb.setMax(100);
        pb.setVisibility(View.VISIBLE);
        pb.setProgress(0);
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        if(this.progressBar == null)return;
        ProgressBar pb = this.progressBar.get();
        if(pb==null)
            return;
        // Example: a 102400-byte image with 10240 bytes read sets max 100 and progress 10.
        pb.setMax((int) (progress[1] / 1024f));
        pb.setProgress((int) (progress[0] / 1024f));

    }
    Drawable backgroung;
    private boolean userChache = true;
    int bgColor;

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        if(this.progressBar!=null)
        {
            ProgressBar pb = this.progressBar.get();
            if(pb!=null)
                pb.setVisibility(View.INVISIBLE);
        }
        if(this.bmImage!=null) {
            ImageView image = this.bmImage.get();
            if(image!=null){
                // A null bitmap keeps the stub image; the scale type and background are restored
                // either way.
                if (bitmap != null) {
                    image.setImageDrawable(new BitmapDrawable(contex.getResources(),bitmap));
                }
                image.setScaleType(scaleType);
                image.setBackgroundDrawable(backgroung);
            }
        }
    }

    @Override
    protected void onCancelled()
    {
        // Deletes the file only if a download had started and not reached the completion mark;
        // AsyncTask calls this instead of onPostExecute after cancel.
        if(!correctFinish && filePath!= null){
            File file = new File(filePath);
            if(file.exists()) {
                file.delete();
            }
        }
        if(this.progressBar!=null)
        {
            ProgressBar pb = this.progressBar.get();
            if(pb!=null)
                pb.setVisibility(View.INVISIBLE);
        }
        if(this.bmImage!=null) {
            ImageView image = this.bmImage.get();
            if(image!=null) {
                image.setScaleType(scaleType);
                image.setBackgroundDrawable(backgroung);
            }
        }
    }
}
