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
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(32, shown.getWidth());
        assertEquals(Color.rgb(0xe5, 0x39, 0x35), shown.getPixel(16, 16));

        loader.loadImage(view, "stickers/none.png");
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
