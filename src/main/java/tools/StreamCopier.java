/*
 * Copies an input stream to an output stream on a background thread behind a cancelable progress
 * dialog, then closes both streams and calls ICommandDoneCallback only when the copy finished
 * without an IOException. Canceling the dialog cancels the task, and the copy loop checks for
 * cancellation between 1024-byte chunks. The running flag is shared by the cancel listeners,
 * onCancelled and recreateDialog, so a dialog is re-created only while the copy has not been
 * canceled. hideDialog and recreateDialog let a caller detach the dialog from one Context and
 * attach a new one to another while the copy continues.
 */
package tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import interfaces.ICommandDoneCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tortevan.es.core.R;

public class StreamCopier extends AsyncTask<String, Integer, Boolean> {
/**
 * Volatile because it is written from dialog cancel listeners and onCancelled and read in
 * recreateDialog.
 */
private volatile boolean running = true;

private ProgressDialog mDownloadProgressDialog;
    private Context context;
    private InputStream minput;
    private OutputStream moutput;
    private ICommandDoneCallback callBack;


    public StreamCopier(Context context, InputStream input, OutputStream output,ICommandDoneCallback callback) {
        super();
        this.context = context;
        minput=input;
        moutput=output;
        this.callBack = callback;

        // The dialog is only built here; onPreExecute shows it.
        this.mDownloadProgressDialog = new ProgressDialog(this.context);
        this.mDownloadProgressDialog.setMessage(context.getString(R.string.loading));
        this.mDownloadProgressDialog.setIndeterminate(true);
        this.mDownloadProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
        this.mDownloadProgressDialog.setCancelable(true);
        this.mDownloadProgressDialog.setCanceledOnTouchOutside(false);
        this.mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) makes isCancelled() true for the copy loop, and AsyncTask then
                // delivers onCancelled instead of onPostExecute.
                StreamCopier.this.cancel(true);
                running = false;
            }

        });
    }

    public void setCallBack(ICommandDoneCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * Builds a horizontal dialog with a maximum of 100 (unlike the constructor's spinner) and
     * shows it at once. This happens only while running is true, so a canceled copy gets no new
     * dialog.
     */
    public void recreateDialog(Context context){
        this.context = context;
        if(running){
            this.mDownloadProgressDialog = new ProgressDialog(context);
            this.mDownloadProgressDialog.setMessage(context.getString(R.string.loading));
            this.mDownloadProgressDialog.setIndeterminate(false);
            this.mDownloadProgressDialog.setMax(100);
            this.mDownloadProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
            this.mDownloadProgressDialog.setCancelable(true);
            this.mDownloadProgressDialog.setCanceledOnTouchOutside(false);
            this.mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    StreamCopier.this.cancel(true);
                    running = false;
                }

            });
            this.mDownloadProgressDialog.show();
        }
    }
    /**
     * Dismisses the dialog without canceling the copy; the null checks in onPreExecute,
     * onPostExecute and onCancelled then skip it.
     */
    public void hideDialog(){
        if(this.mDownloadProgressDialog!=null){
            this.mDownloadProgressDialog.dismiss();
            this.mDownloadProgressDialog = null;
        }
    }
    /**
     * AsyncTask calls this instead of onPostExecute after cancellation, which is why the streams
     * are closed from here.
     */
    @Override
    protected void onCancelled() {
        this.running = false;
        if(this.mDownloadProgressDialog!=null){
            this.mDownloadProgressDialog.dismiss();
            this.mDownloadProgressDialog = null;
        }
        // Closes the streams; false calls nobody back.
        onPostExecute(false);
    }

@Override
protected Boolean doInBackground(String... params) {
    byte[] buffer = new byte[1024];
    int n ;
    try
    {
        // Stops at end of stream (-1) or once canceled; a canceled copy still returns true, but
        // that result reaches onCancelled, not onPostExecute.
        while (!isCancelled() && -1 != (n = minput.read(buffer))) {
            moutput.write(buffer, 0, n);
        }
    }
    catch (IOException e)
    {
        // A read or write failure ends the copy early; onPostExecute still closes the streams but
        // skips the callback.
        return false;
    }
    return true;
}


@Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(this.mDownloadProgressDialog!=null) {
            this.mDownloadProgressDialog.show();
            this.mDownloadProgressDialog.setProgress(0);
        }
    }

/**
 * Runs on the UI thread after a normal finish, or directly from onCancelled with false.
 */
@Override
protected void onPostExecute(Boolean result) {
    if(this.mDownloadProgressDialog!=null) {
        this.mDownloadProgressDialog.dismiss();
        this.mDownloadProgressDialog = null;
    }
    try
    {
        // If closing the input throws, the output close is skipped and the error is only printed.
        minput.close();
        moutput.close();
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
    if(result) {
        if(callBack!=null)
            callBack.onCommandDone();
    }
}
}
