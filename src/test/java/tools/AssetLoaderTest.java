/*
 * Checks that the asset loader decodes a bundled PNG into an ImageView, and that asking for an
 * absent asset leaves the view with a bitmap drawable that holds no bitmap.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {

    @Test
    public void aPngAssetDecodesIntoTheViewAndAMissingOneClearsIt() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        AssetLoader loader = AssetLoader.getInstance(RuntimeEnvironment.getApplication());

        loader.loadImage(view, "stickers/0/0.png");
        // The cast relies on the loader setting a BitmapDrawable. For the missing asset below it
        // does the same, with a null bitmap rather than no drawable at all.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(256, shown.getWidth());
        assertEquals(Color.rgb(255, 214, 0), shown.getPixel(128, 128));

        loader.loadImage(view, "stickers/none.png");
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
