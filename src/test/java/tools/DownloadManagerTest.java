/*
 * Drives frame downloads from the local backend server through the download manager's getInstance.
 * The first test holds a download's worker inside a wrapped context until its progress dialog has
 * been cancelled. It then checks that a second download writes the stubbed bytes under the cache's
 * frames folder, calls back once and records exactly one timing hit. The second test checks the
 * network error toast for a file the server lacks and for a missing active network. Both tests
 * read the shared callback list by polling while downloads call done::add.
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.os.Looper;

import SerializableCore.frameInfo;
import backend.BackendServer;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tortevan.es.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in each test.
     */
    final List<frameInfo> done = new CopyOnWriteArrayList<>();

    @Test
    public void aFrameDownloadsUnderTheDialogCallsBackAndSendsATimingHitAndACancelledOneLeavesNoFile() throws Exception {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Map<String, String>> hits = GAnalyticsHelper.getInstance(activity).getTracker().getHits();
        // Cleared so that only hits from this test's downloads are counted below.
        hits.clear();
        // the first download checks the network on its worker only after the test let it go
        CountDownLatch go = new CountDownLatch(1);
        // Only a connectivity lookup made off the main thread waits on the latch. Main-thread
        // lookups and every other service pass straight through to the activity.
        Context held = new ContextWrapper(activity) {
            @Override
            public Object getSystemService(String name) {
                while (CONNECTIVITY_SERVICE.equals(name) && Looper.myLooper() != Looper.getMainLooper()) {
                    // An interrupt loops back to wait again, so the worker cannot go on before
                    // countDown even when it is interrupted.
                    try { go.await(); break; } catch (InterruptedException e) { /* cancel(true) */ }
                }
                return super.getSystemService(name);
            }
        };
        DownloadManager.getInstance(held).DownloadFrame(FileCheckerTest.frame(1, "frame_1.png", null), done::add);
        // The dialog is already the latest one right after DownloadFrame returns, before any
        // looper idling.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.downloading), shadowOf(dialog).getMessage().toString());
        dialog.cancel(); // the back key
        // Idling delivers the cancel while the worker is still held, so the cancellation comes
        // before its network check.
        shadowOf(Looper.getMainLooper()).idle();
        go.countDown();

        // tasks run one after another: the second starts when the cancelled one has ended
        DownloadManager.getInstance(activity).DownloadFrame(FileCheckerTest.frame(2, "frame_2.png", null), done::add);
        // Until.done idles the main looper between checks, so the callback posted there can run.
        Until.done(() -> !done.isEmpty());
        assertEquals("frame_2.png", done.get(0).name);
        File frames = new File(activity.getExternalCacheDir(), "frames");
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/2/frame_2.png").toPath()),
                Files.readAllBytes(new File(frames, "2/frame_2.png").toPath()));
        // Only frame 2 is on disk. No toast was shown, so the cancel was not reported as a network
        // error.
        assertFalse(new File(frames, "1/frame_1.png").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, done.size());

        // A single hit means the cancelled download sent no timing.
        assertEquals(1, hits.size());
        assertEquals("timing", hits.get(0).get(HitBuilders.TYPE));
        assertEquals(activity.getString(R.string.ga_event_category_frame_engine), hits.get(0).get(HitBuilders.CATEGORY));
        assertEquals(activity.getString(R.string.ga_event_var_download_time), hits.get(0).get(HitBuilders.VARIABLE));
        // Only a non-negative duration is required, because the time taken depends on the server
        // run.
        assertTrue(Long.parseLong(hits.get(0).get(HitBuilders.VALUE)) >= 0);
    }

    @Test
    public void aMissingFrameOrNoNetworkShowsTheNetworkErrorAndNoCallback() throws Exception {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A name the server does not have ends in the net_error toast.
        DownloadManager.getInstance(activity).DownloadFrame(FileCheckerTest.frame(1, "none.png", null), done::add);
        Until.done(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        // With no active network, a frame the server does have fails the same way and leaves no
        // file.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DownloadManager.getInstance(activity).DownloadFrame(FileCheckerTest.frame(1, "frame_1.png", null), done::add);
        Until.done(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(new File(activity.getExternalCacheDir(), "frames/1/frame_1.png").exists());
        // Neither failure called back.
        assertTrue(done.isEmpty());
    }
}
