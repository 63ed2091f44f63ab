/*
 * Uploads one file as a multipart POST together with the session token from Core. The bytes
 * written are turned into a percentage on an optional progress bar. On the UI thread, the response
 * body goes to the registered ok listeners, or an error named "no_response" goes to the error
 * listeners. doInBackground builds the entity, records its total length, opens the connection,
 * streams the entity through CountingOutputStream and reads the body only on HTTP 200. Listeners
 * must be added before execute, because onPostExecute reads the lists.
 */
package worker;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.Core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class UploadATask extends AsyncTask<String, Integer, String> {
    private ProgressBar progressBar;
    private ArrayList<Response.Listener<String>> onResponseOk = new ArrayList<Response.Listener<String>>();
    private ArrayList<Response.ErrorListener> onResponseError = new ArrayList<Response.ErrorListener>();

    public UploadATask(Context context, int target, ProgressBar progressBar) {
        this.progressBar = progressBar;
        // The bar is reset to 0 of 100 to match the percentages published while writing.
        if (this.progressBar != null) {
            this.progressBar.setMax(100);
            this.progressBar.setProgress(0);
        }
    }

    public void addOkCallback(Response.Listener<String> callback) {
        onResponseOk.add(callback);
    }

    public void addErrorCallback(Response.ErrorListener callback) {
        onResponseError.add(callback);
    }

    /**
     * Calls each ok listener in the order it was added.
     */
    private void riseResponseOk(String response) {
        for (int i = 0; i < onResponseOk.size(); i++) {
            onResponseOk.get(i).onResponse(response);
        }
    }

    /**
     * Each error listener gets its own VolleyError carrying the message.
     */
    private void riseResponseError(String message) {
        for (int i = 0; i < onResponseError.size(); i++) {
            onResponseError.get(i).onErrorResponse(new VolleyError(message));
        }
    }


    /**
     * Joins the lines with their line breaks dropped, so "a\nb" becomes "ab". A read error is
     * printed, and whatever was read so far is returned.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String read;
            while ((read = br.readLine()) != null) {
                sb.append(read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Set in doInBackground before the entity is written, because the progress callback divides by
     * it.
     */
    private long totalSize = 0;

    @Override
    protected String doInBackground(String... args) {

        String sourceFileUri = args[0];
        String response = null;
        HttpURLConnection conn = null;

        try {
            CustomMultiPartEntity entity = new CustomMultiPartEntity(new ProgressListener() {
                @Override
                public void transferred(long transfered) {
                    // The cumulative byte count as a percentage of the whole entity; for example,
                    // 512 of 2048 bytes gives 25.
                    publishProgress((int) ((transfered / (float) UploadATask.this.totalSize) * 100.0f));
                }
            });
            entity.addPart("token", new StringBody(Core.getSid()));
            File f = new File(sourceFileUri);
            FileBody fb = new FileBody(f);
            entity.addPart("uploaded_file", fb);

            // Must be measured before writeTo starts, or the first progress reports would divide
            // by zero.
            totalSize = entity.getContentLength();

            URL url = new URL("https://upload.example/xml/upload_ava.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");

            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.addRequestProperty("Content-length", entity.getContentLength() + "");
            conn.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
            OutputStream os = conn.getOutputStream();
            // Each chunk written here passes through CountingOutputStream, which calls
            // publishProgress on this background thread.
            entity.writeTo(conn.getOutputStream());
            os.close();
            conn.connect();
            // Only a 200 body is read; any other status leaves response null, and the task reports
            // "no_response".
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                response = readStream(conn.getInputStream());
            }
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            // Disconnects on every path, including failures.
            if (conn != null)
                conn.disconnect();
        }
        return response;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // progress[0] is the single percentage from publishProgress.
        if (progressBar != null)
            progressBar.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Null covers both failures and non-200 answers, since doInBackground returns null for
        // either.
        if (result == null) {
            riseResponseError("no_response");
        } else {
            riseResponseOk(result);
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onCancelled() {
    }
}
