/*
 * Runs the background decoder on a 64x64 drawable for several wanted sizes. The width of each
 * decoded bitmap shows the power-of-two sample size that was chosen.
 */
package tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tortevan.es.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderThreadTest {

    /** Decodes the 64x64 super_stub for a wanted size; the result's width. */
    static int load(Context c, ProgressBar bar, float size) throws Exception {
        AtomicReference<Bitmap> got = new AtomicReference<>();
        // The callback stores the bitmap, and Until.done idles the main looper until the result is
        // delivered.
        new ResourceLoaderThread(c, bar, R.drawable.super_stub, size, got::set).execute();
        Until.done(() -> got.get() != null);
        return got.get().getWidth();
    }

    @Test
    public void decodesWithThePowerOfTwoSampleThatFitsTheWantedSize() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ProgressBar bar = new ProgressBar(c);
        assertEquals(64, load(c, bar, 40)); // limit 64+1: no sampling
        // The bar is hidden once decoding ends; the other calls show that a null bar is accepted
        // too.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(32, load(c, null, 20)); // limit 33: 64/33 -> 2^round(0.96) = 2
        // 64 divided by the sample of 16 gives a width of 4.
        assertEquals(4, load(c, null, 1)); // limit 3: 64/3 -> 2^round(4.4) = 16
    }
}
