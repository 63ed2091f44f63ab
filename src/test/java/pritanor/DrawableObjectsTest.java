/*
 * Tests DrawableManager's loaders and the drawable objects placed on the editor canvas. The
 * loaders answer through a callback that sets the made reference. made() waits for a value and
 * then clears it, so the next load in the same test can be awaited. Cases cover a photo from a URI
 * at two requested sizes, a sticker from an asset and a frame from a file. They also cover missing
 * files that give no object, the delete corner, a cache file that cannot be written, and flipping.
 */
package pritanor;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import SerializableCore.stickerInfo;
import layouts.Photos;
import tools.Until;

@RunWith(RobolectricTestRunner.class)
public class DrawableObjectsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final DrawableManager manager = DrawableManager.getInstance();
    /**
     * Holds the latest callback result. Null means nothing has arrived yet.
     */
    private final AtomicReference<Object> made = new AtomicReference<>();

    private static stickerInfo sticker(String path) {
        stickerInfo info = new stickerInfo();
        info.path = path;
        return info;
    }

    private static Bitmap drawn(BaseDrawable obj, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        obj.Draw(new Canvas(b));
        return b;
    }

    private <T> T made() throws Exception {
        Until.done(() -> made.get() != null);
        // getAndSet(null) clears the slot, so a later load cannot be mistaken for this one.
        return (T) made.getAndSet(null);
    }

    @Test
    public void aPhotoFromAUriAtItsSampleSizeAStickerFromAnAssetAFrameFromAFile() throws Exception {
        Uri uri = Photos.photo(2100, 700, Color.GREEN);
        // Each pair is a requested size and the expected width. A 2100-pixel photo requested at
        // 1024 gives 1050, half its width, and at 300 gives 525, a quarter.
        for (int[] sizeAndWidth : new int[][] {{1024, 1050}, {300, 525}}) {
            manager.loadPhotoObj(ctx, null, uri, sizeAndWidth[0], made::set, 1);
            BaseDrawable photo = made();
            assertEquals(BaseDrawable.DrawableType.FRAME_PIC, photo.getType());
            assertEquals(sizeAndWidth[1], photo.getBitmap().getWidth());
            // The loaded photo is registered with the manager under its ID.
            assertSame(photo, manager.getObject(photo.getID()));
        }

        manager.createSticker(ctx, null, sticker("stickers/0/0.png"), made::set, 1);
        BaseDrawable sticker = made();
        assertEquals(BaseDrawable.DrawableType.STICKER, sticker.getType());
        Bitmap asset = BitmapFactory.decodeStream(ctx.getAssets().open("stickers/0/0.png"));
        // Drawn at the asset's own size, the sticker matches the asset pixel for pixel.
        assertTrue(drawn(sticker, asset.getWidth(), asset.getHeight()).sameAs(asset));

        manager.loadFrame(null, Photos.photo(30, 20, Color.BLUE).getPath(), made::set);
        Bitmap frame = made();
        assertEquals(30, frame.getWidth());
        assertEquals(Color.BLUE, frame.getPixel(5, 5));
    }

    @Test
    public void aMissingFileGivesNoObject() throws Exception {
        ProgressBar photoBar = new ProgressBar(ctx), stickerBar = new ProgressBar(ctx);
        // Progress bars are passed so the test can tell when each load has ended. They turn
        // invisible even when nothing loads.
        manager.loadPhotoObj(ctx, photoBar, Uri.fromFile(new File(ctx.getCacheDir(), "none.png")), 1024, made::set, 1);
        manager.createSticker(ctx, stickerBar, sticker("stickers/none.png"), made::set, 1);
        boolean[] frameDone = new boolean[1];
        // The frame loader answers null for a missing file.
        manager.loadFrame(null, "/none.png", b -> frameDone[0] = b == null);
        Until.done(() -> photoBar.getVisibility() == View.INVISIBLE && stickerBar.getVisibility() == View.INVISIBLE && frameDone[0]);
        assertNull(made.get());
    }

    @Test
    public void theDeleteCornerKeepsItsScreenSizeAndActsOnlyOnTheSelectedObject() {
        DrawableObject d = new DrawableObject(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), ctx, 2);
        // The delete corner keeps its size across setLocked(false).
        int size = d.delBtnSize;
        d.setLocked(false);
        assertEquals(size, d.delBtnSize);
        d.setCloseCallBack(made::set);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // A touch on the corner does nothing while the object is not selected. Once it is
        // selected, the close callback receives its ID.
        d.onTouch(down, 1, 1, false);
        assertNull(made.get());
        manager.setSelectedID(d.getID());
        d.onTouch(down, 1, 1, false);
        assertEquals(d.getID(), made.get());
    }

    @Test
    public void aCacheFileThatCouldNotBeWrittenIsNotUsed() throws Exception {
        // A file named Temp in the cache folder stops a folder of that name from being created, so
        // the save cannot write its cache file.
        assertTrue(new File(ctx.getExternalCacheDir(), "Temp").createNewFile()); // a file where the folder goes
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        PhotoObject photo = new PhotoObject(b, ctx, 1);
        photo.saveBitmap(null, made::set);
        // The callback still answers 1, and the preview comes from the bitmap in memory, which is
        // still red.
        assertEquals(1, (int) made());
        assertEquals(Color.RED, photo.getPreview(4).getPixel(2, 2));
    }

    @Test
    public void flipMirrorsPhotosAndStickers() {
        Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.RED);
        b.setPixel(1, 0, Color.BLUE);
        // The copies are separate and mutable, so each object flips its own pixels.
        PhotoObject photo = new PhotoObject(b.copy(Bitmap.Config.ARGB_8888, true), ctx, 1);
        DrawableObject sticker = new DrawableObject(b.copy(Bitmap.Config.ARGB_8888, true), ctx, 1);
        photo.flip();
        sticker.flip();
        // The photo is checked through its bitmap and the sticker through what it draws. In both,
        // red and blue swap places.
        for (Bitmap flipped : new Bitmap[] {photo.getBitmap(), drawn(sticker, 2, 1)})
            assertTrue(flipped.getPixel(0, 0) == Color.BLUE && flipped.getPixel(1, 0) == Color.RED);
    }
}
