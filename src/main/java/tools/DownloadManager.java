/*
 * Downloads one frame image from the content server into the external cache, showing a cancellable
 * horizontal progress dialog, and reports completion through IFrameDownloadCallBack. DownloadFrame
 * builds a DownloadFile task, keeps it in the singleton's downloader field and starts it.
 * dismissDialog and restoreDialog act on that same field, so a caller can drop the dialog and
 * later attach a new context, dialog and callback to the running task. The task checks
 * connectivity and streams the file in 1 KB chunks while publishing progress. On success it sends
 * a timing hit to analytics and invokes the callback.
 */
package tools;

import DataHelpers.ContentHelper;

import SerializableCore.frameInfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import interfaces.IFrameDownloadCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import tortevan.es.R;

public class DownloadManager {
    private static class SingletonHolder
    {
        private static final DownloadManager instance = new DownloadManager();
    }
    private DownloadManager(){}
    /**
     * Each call overwrites the stored context; the no-argument form returns null until one has
     * been set.
     */
    public static DownloadManager getInstance(Context context) {
        SingletonHolder.instance.setContext(context);
        return SingletonHolder.instance;
    }
    public static DownloadManager getInstance()
    {
        if(SingletonHolder.instance.contex != null)
            return SingletonHolder.instance;
        return  null;
    }
    public void setContext(Context context)
    {
        contex = context;
    }
    //*** SINGLETON

    private Context contex;
    private DownloadFile downloader = null;

    /**
     * Only one task is tracked: starting a new download replaces the reference to any earlier
     * task, which keeps running but can no longer be reached by dismissDialog or restoreDialog.
     * The wrapper forwards the frame and then clears the reference, but only when a callback was
     * supplied.
     */
    public void DownloadFrame(final frameInfo frameInfo, final IFrameDownloadCallBack cb){
        downloader = new DownloadFile(contex, frameInfo,new IFrameDownloadCallBack() {
            @Override
            public void onDownload(frameInfo info) {
                if(cb!=null)
                {
                    cb.onDownload(info);
                    downloader = null;
                }
            }
        });
        downloader.execute("");
    }


    /**
     * Hides and drops the current task's dialog without cancelling the download, so later progress
     * updates and completion find no dialog and skip it.
     */
    public void dismissDialog()
    {
        if(downloader!=null)
            downloader.hideDialog();
    }

    /**
     * Moves the task onto a new context. The dialog is rebuilt and shown only while the task has
     * not been cancelled, and the callback is replaced with a wrapper that also clears the tracked
     * task.
     */
    public void restoreDialog(Context context, final IFrameDownloadCallBack cb)
    {
        contex = context;
        if(downloader!=null)
        {
            downloader.recreateDialog(contex);
            downloader.setCallBack(new IFrameDownloadCallBack() {
                @Override
                public void onDownload(frameInfo f_info) {
                    if(cb!=null)
                    {
                        cb.onDownload(f_info);
                        downloader = null;
                    }
                }
            });
        }
    }

    public class DownloadFile extends AsyncTask<String, Integer,Boolean> {

        private Context context;
        private ProgressDialog mDownloadProgressDialog;
        private String path = null;
        /**
         * Cleared when the user cancels the dialog or the task is cancelled; the copy loop reads
         * it on the background thread, hence volatile.
         */
        private volatile boolean running = true;
        private frameInfo frame;
        private IFrameDownloadCallBack callBack;
        private long startTime;

        public boolean isOnline() {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
        }

        public DownloadFile(Context context, frameInfo frameInfo, IFrameDownloadCallBack cb) {
            this.context = context;
            callBack = cb;
            frame = frameInfo;
            startTime = System.currentTimeMillis();
            // The download URL is the server base plus frame type and name, for example base +
            // "3/" + name for frameType 3.
            path = ContentHelper.getInstance(context).getServer() + String.valueOf(frameInfo.frameType) + File.separator + frameInfo.name;
            this.mDownloadProgressDialog = new ProgressDialog(this.context);
            this.mDownloadProgressDialog.setMessage(this.context.getString(R.string.downloading));
            this.mDownloadProgressDialog.setIndeterminate(false);
            this.mDownloadProgressDialog.setMax(100);
            this.mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.mDownloadProgressDialog.setCancelable(true);
            this.mDownloadProgressDialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog stops the task in two ways: cancel(true) interrupts the worker
            // and marks the task cancelled, and running=false makes the copy loop stop at its next
            // chunk.
            this.mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    DownloadFile.this.cancel(true);
                    running = false;
                }
            });
        }
        public void setCallBack(IFrameDownloadCallBack cb)
        {
            this.callBack = cb;
        }

        /**
         * Always records the new context, so later toasts and analytics use it; once the task is
         * cancelled, no dialog is recreated.
         */
        public void recreateDialog(Context context)
        {
            this.context = context;
            if(running)
            {
                this.mDownloadProgressDialog = new ProgressDialog(this.context);
                this.mDownloadProgressDialog.setMessage(this.context.getString(R.string.downloading));
                this.mDownloadProgressDialog.setIndeterminate(false);
                this.mDownloadProgressDialog.setMax(100);
                this.mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.mDownloadProgressDialog.setCancelable(true);
                this.mDownloadProgressDialog.setCanceledOnTouchOutside(false);
                this.mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        DownloadFile.this.cancel(true);
                        running = false;
                    }
                });

                this.mDownloadProgressDialog.show();
            }
        }

        public void hideDialog(){
            if(this.mDownloadProgressDialog!=null){
                this.mDownloadProgressDialog.dismiss();
                this.mDownloadProgressDialog = null;
            }
        }
        /**
         * AsyncTask calls this on the UI thread instead of onPostExecute when the task was
         * cancelled, so in that case neither the callback nor the error toast happens.
         */
        @Override
        protected void onCancelled() {
            running = false;
            if(this.mDownloadProgressDialog!=null){
                this.mDownloadProgressDialog.dismiss();
                this.mDownloadProgressDialog = null;
            }
        }

        /**
         * Writes to frames/<frameType>/<name> under the external cache, beside a .nomedia marker.
         * It returns true only if the loop read to the end of the stream; a stopped download
         * deletes its partial file. Exceptions from connecting or writing propagate to
         * doInBackground.
         */
        private boolean TryDownload() throws Exception
        {
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            connection.connect();
            // May be -1 when the server sends no length; it is only passed on as the progress
            // maximum.
            int lenghtOfFile = connection.getContentLength();

            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = null;
            try {
                File outputDir = new File(contex.getExternalCacheDir() + File.separator  + "frames" +File.separator+String.valueOf(frame.frameType)+File.separator);
                outputDir.mkdirs();
                File notmedia = new File(outputDir,".nomedia");
                if(!notmedia.exists())
                    notmedia.createNewFile();
                File outputFile = new File(outputDir, frame.name);
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];
                long total = 0;

                int count;

                while ((count = input.read(data)) != -1) {

                    // allowing to cancel by back button
                    if(!running)
                        break;

                    total += count;
                    // publishing the progress....
                    publishProgress((int) total, lenghtOfFile);
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();

                if(!running && outputFile.exists())
                    outputFile.delete();

                return running;
            } finally {
                input.close();
                if (output != null)
                    output.close();
            }
        }

        @Override
        protected Boolean doInBackground(String... f_url) {

            if (!isOnline())
                return false;

            try {
                return TryDownload();

            } catch (Exception e) {
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            if(mDownloadProgressDialog!=null){
                mDownloadProgressDialog.show();
                mDownloadProgressDialog.setProgress(0);
            }
        }

        /**
         * Scales byte counts to kilobytes for the dialog: a 204800-byte file with 51200 bytes read
         * gives max 200 and progress 50. An unknown length of -1 gives max 0.
         */
        protected void onProgressUpdate(Integer... progress) {
            if(mDownloadProgressDialog!=null){
                this.mDownloadProgressDialog.setMax(((int) (progress[1] / 1024f)));
                this.mDownloadProgressDialog.setProgress(((int) (progress[0] / 1024f)));
            }
        }

        @Override
        protected void onPostExecute(Boolean res) {

            if(mDownloadProgressDialog!=null){
                this.mDownloadProgressDialog.dismiss();
                this.mDownloadProgressDialog = null;
            }
            // The milliseconds from construction to completion go out as a timing hit before the
            // callback runs.
            if (res) {
                GAnalyticsHelper.getInstance(context)
                        .getTracker()
                        .send(new HitBuilders.TimingBuilder()
                                .setCategory(context.getResources().getString(R.string.ga_event_category_frame_engine))
                                .setValue(System.currentTimeMillis() - startTime)
                                .setVariable(context.getResources().getString(R.string.ga_event_var_download_time))
                                .setLabel(context.getResources().getString(R.string.ga_event_label_download_time))
                                .build());
                if(callBack!=null)callBack.onDownload(frame);

            } else {
                Toast.makeText(context, contex.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
