/*
 * Checks BokehHelper's asynchronous image loading. getThumb puts a scaled thumbnail on a button's
 * top compound drawable and then shows the button. getBoeh loads a full image for a callback and
 * shows a progress bar while it works. The second test swaps one entry's thumbnail path by
 * reflection, to check that a thumbnail already at the requested size is handed over intact. It
 * restores the path afterwards.
 */
package pritanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tools.Until;

@RunWith(RobolectricTestRunner.class)
public class BokehHelperTest {

    @Test
    public void thumbnailsGoOntoButtonsAndFullImagesToTheCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BokehHelper bokeh = BokehHelper.getInstance(activity);
        // The helper lists 14 images.
        assertEquals(14, bokeh.getCount());

        Button button = new Button(activity);
        button.setVisibility(View.INVISIBLE);
        // Index 13 at size 40: the button becomes visible only once the thumbnail is set on it.
        bokeh.getThumb(button, 13, 40);
        Until.done(() -> button.getVisibility() == View.VISIBLE);
        // the 24x16 thumbnail: its left 16x16 square, scaled to 40x40, on top of the button
        Bitmap top = ((BitmapDrawable) button.getCompoundDrawables()[1]).getBitmap();
        assertEquals(40, top.getWidth());
        assertEquals(40, top.getHeight());

        ProgressBar bar = new ProgressBar(activity);
        AtomicReference<Bitmap> full = new AtomicReference<>();
        bokeh.getBoeh(bar, 0, full::set);
        // The bar is shown at once and hidden again when the full image arrives.
        assertEquals(View.VISIBLE, bar.getVisibility());
        Until.done(() -> full.get() != null);
        assertEquals(32, full.get().getWidth());
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void aSquareThumbnailAlreadyAtSizeIsNotRecycled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BokehHelper bokeh = BokehHelper.getInstance(activity);
        // bokehArray is read by reflection to reach entry 0's thumbnail path. This changes the
        // shared singleton, so the finally block restores the path.
        BokehHelper.BokehInfo info = ((List<BokehHelper.BokehInfo>) ReflectionHelpers.getField(bokeh, "bokehArray")).get(0);
        String thumb = info.thumbPath;
        info.thumbPath = "stickers/0/0.png"; // 256x256
        try {
            Button button = new Button(activity);
            // Requesting 256 for a 256x256 square needs no scaling, and the bitmap placed on the
            // button must not be recycled.
            bokeh.getThumb(button, 0, 256);
            Until.done(() -> button.getCompoundDrawables()[1] != null);
            assertFalse(((BitmapDrawable) button.getCompoundDrawables()[1]).getBitmap().isRecycled());
        } finally {
            info.thumbPath = thumb;
        }
    }
}
