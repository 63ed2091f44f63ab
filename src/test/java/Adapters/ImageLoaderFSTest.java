/*
 * Robolectric test of ImageLoaderFS against files on disk. A 1024 by 768 JPEG is shown
 * downsampled, is written to the Temp file cache and is served again from memory. A file that is
 * not an image leaves the stub drawable in place.
 */
package Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tools.FileChecker;
import tools.Until;
import tortevan.es.R;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderFSTest {

    @Test
    public void aLargePhotoShowsDownsampledAndCachedAndAnUndecodableFileShowsTheStub() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getExternalCacheDir();
        File photo = new File(dir, "photo.jpg"), junk = new File(dir, "junk.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Files.write(junk.toPath(), "not an image".getBytes());

        ImageLoaderFS loader = new ImageLoaderFS(activity);
        ImageView view = new ImageView(activity), bad = new ImageView(activity);
        loader.DisplayImage(photo.getPath(), activity, view);
        // The view shows the stub resource straight away, before the loader thread has decoded
        // anything.
        assertEquals(R.drawable.sticker_stub, shadowOf(view.getDrawable()).getCreatedFromResId());
        loader.DisplayImage(junk.getPath(), activity, bad);
        // Waits until the photo is on the view and the loader thread sits in WAITING. By then both
        // queued files have been handled, so the junk file's outcome can be checked too.
        Until.done(() -> view.getDrawable() instanceof BitmapDrawable
                && loader.photoLoaderThread.getState() == Thread.State.WAITING);

        // 256/1024 -> sample size 4
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Sample size 4 divides each side by four, so 1024 by 768 becomes 256 by 192.
        assertEquals(256, shown.getWidth());
        assertEquals(192, shown.getHeight());
        // The cache file's name is Temp/gp followed by FileChecker.getHash of the path bytes. A
        // non-empty file there shows the decoded photo was stored.
        assertTrue(new File(dir, "Temp/gp" + FileChecker.getHash(photo.getPath().getBytes())).length() > 0);
        // The undecodable file never replaces the stub.
        assertEquals(R.drawable.sticker_stub, shadowOf(bad.getDrawable()).getCreatedFromResId());

        // from the memory cache at once
        ImageView again = new ImageView(activity);
        loader.DisplayImage(photo.getPath(), activity, again);
        // The very same Bitmap instance comes back, so nothing was decoded again.
        assertSame(shown, ((BitmapDrawable) again.getDrawable()).getBitmap());
        loader.stopThread();
    }
}
