/*
 * Tests the film strip adapter and the ImageStorage loader it uses. Most images come from the
 * in-process BackendServer on the loopback ports; the last test uses a small local HTTP server
 * instead. show runs one ImageStorage task on a fresh ImageView and waits on the task's FINISHED
 * status. stubOf reports which drawable resource the view's current drawable was built from, which
 * tells the placeholder apart from a downloaded bitmap. The tests cover four cases: a picture
 * loaded into an adapter row and its click, caching to a file and reuse while offline, the
 * placeholder for an uncached image offline, and a body sent without Content-Length.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import backend.BackendServer;
import data.UPicture;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tools.ImageStorage;
import tools.Until;
import tortevan.es.core.R;

@RunWith(RobolectricTestRunner.class)
public class FilmAdapterTest {

    static ImageView show(Activity a, String url) throws Exception {
        ImageView view = new ImageView(a);
        ImageStorage task = new ImageStorage(a, view, null, true);
        task.execute(url);
        Until.done(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return view;
    }

    /**
     * getCreatedFromResId gives the resource id a drawable was built from, so equality with
     * R.drawable.super_stub means the placeholder is what the view shows.
     */
    static int stubOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theStripShowsEachPictureFromTheServerAndHandsItsItemToTheListener() throws Exception {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<UPicture> pics = new ArrayList<>();
        // The URL names content.example, which the BackendServer started above answers; the width
        // check below expects this picture to be 64 pixels wide.
        pics.add(new UPicture(0, 7, 1, 0, "http://content.example/1/frame_1.png", null, null));
        AtomicReference<View> clicked = new AtomicReference<>();
        // clicked::set records the view the adapter hands to the listener, whose tag must then be
        // the row's UPicture.
        FilmAdapter adapter = new FilmAdapter(activity, 0, pics, false, clicked::set);

        ImageView img = adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.pictute);
        // Right after getView the row shows the placeholder; the download replaces it with a
        // BitmapDrawable later, which the next line waits for.
        assertEquals(R.drawable.super_stub, stubOf(img));
        Until.done(() -> img.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        img.performClick();
        assertSame(pics.get(0), clicked.get().getTag());
    }

    @Test
    public void aDownloadedImageIsCachedAndOfflineAnUncachedOneKeepsThePlaceholder() throws Exception {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://content.example/2/frame_2.png";
        Bitmap first = ((BitmapDrawable) show(activity, url).getDrawable()).getBitmap();
        assertTrue(new File(ImageStorage.getFileName(url, activity)).exists());

        // With no active network info the connectivity manager reports no network, so this second
        // load of the same URL has to come from the file cached by the first one.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Bitmap again = ((BitmapDrawable) show(activity, url).getDrawable()).getBitmap();
        assertEquals(first.getPixel(1, 1), again.getPixel(1, 1));
        // This URL was never downloaded, so no cache file exists and offline the view keeps the
        // super_stub placeholder.
        assertEquals(R.drawable.super_stub, stubOf(show(activity, "http://content.example/none.png")));
    }

    @Test
    public void anImageSentWithoutItsLengthIsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which the URL below reads back through
        // getAddress.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0); // no Content-Length: the body is sent in chunks
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        chunked.start();
        try {
            // The served PNG is 12x8, so a width of 12 shows the whole chunked body was read and
            // decoded.
            ImageView view = show(activity, "http://localhost:" + chunked.getAddress().getPort() + "/a.png");
            assertEquals(12, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        } finally {
            // stop(0) shuts the server down at once; it sits in finally so a failed assertion does
            // not leave it listening.
            chunked.stop(0);
        }
    }
}
