/*
 * Robolectric tests of EffectsActivity, which gets a drawable id under "DRID" and applies effects,
 * chosen by integer ids such as 1701 and 1702, to that object's bitmap. open builds the screen and
 * collects every Button under the toolbox, keyed by its Integer tag, paging through the ViewPager
 * when the layout has one. It expects 11 buttons, each showing a preview. apply taps one button
 * and waits until the preview shows the photo's current bitmap object. assertColor samples the
 * centre pixel with a tolerance.
 */
package layouts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import pritanor.*;
import tortevan.es.R;
import tools.Until;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    private Activity screen;
    /**
     * Keyed by each button's tag cast to Integer: a button without an Integer tag throws, and a
     * duplicate tag keeps the last button found. The map is not cleared between open calls within
     * one test.
     */
    private final Map<Integer, Button> buttons = new HashMap<>();

    private void collect(View v) {
        if (v instanceof Button)
            buttons.put((Integer) v.getTag(), (Button) v);
        // Recurses into every child; the instanceof check ends the loop at views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collect(((ViewGroup) v).getChildAt(i));
    }

    /** Starts the screen and waits for its 11 effect buttons (by effect id) to show their previews. */
    private void open(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        ViewGroup toolbox = screen.findViewById(R.id.toolbox);
        // The toolbox gets its children after setup, so collecting starts only once it has some.
        Until.done(() -> toolbox.getChildCount() > 0);
        ViewPager pager = screen.findViewById(R.id.pager);
        // Without a pager, as in landscape, there is one pass. With a pager, each page is selected
        // without animation so that its buttons are attached before collecting.
        for (int page = 0; page < (pager == null ? 1 : pager.getAdapter().getCount()); page++) {
            if (pager != null)
                pager.setCurrentItem(page, false);
            collect(toolbox);
        }
        assertEquals(11, buttons.size());
        // Index 1 of getCompoundDrawables is the top drawable, the preview image on each button.
        Until.done(() -> buttons.values().stream().allMatch(b -> b.getVisibility() == View.VISIBLE && b.getCompoundDrawables()[1] != null));
    }

    private Bitmap shown() {
        return ((FastBitmapDrawable) ((ImageView) screen.findViewById(R.id.previewImgView)).getDrawable()).getBitmap();
    }

    /** Taps the effect and waits until the screen shows the photo with it. */
    private void apply(int effect, BaseDrawable photo) throws Exception {
        Bitmap before = shown();
        buttons.get(effect).performClick();
        // Both checks are by identity: the preview must be a new bitmap, and the very same object
        // as the photo's current bitmap.
        Until.done(() -> shown() != before && shown() == photo.getBitmap());
    }

    private static void assertColor(int r, int g, int b, Bitmap bitmap) {
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The tolerance is the sum of the absolute channel differences, at most 10; for example,
        // (58, 52, 54) against (54, 54, 54) gives 4+2+0 = 6 and passes. The hex colour is the
        // failure message.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - r) + Math.abs(Color.green(c) - g) + Math.abs(Color.blue(c) - b) <= 10);
    }

    private static Intent effectsOnARedPhoto() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Only the id goes into the Intent; the screen finds the object again through
        // DrawableManager, and undoAndBack looks it up the same way with getObject.
        return new Intent().putExtra("DRID", new PhotoObject(b, RuntimeEnvironment.getApplication(), 1).getID());
    }

    @Test
    public void fromTheEditorEachEffectStartsFromTheCachedOriginalAndConfirmKeepsIt() throws Exception {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class,
                new Intent().setData(Photos.photo(800, 600, Color.RED))).setup().get();
        Until.done(() -> DrawableManager.getInstance().getSelectedObj() instanceof PhotoObject);
        BaseDrawable photo = DrawableManager.getInstance().getSelectedObj();
        editor.findViewById(R.id.effects_btn).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(photo.getID(), intent.getIntExtra("DRID", -1));
        open(intent);
        assertTrue("pages in portrait", ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount() > 1);
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Temp");
        // A name starting with "ca" in the Temp folder of the external cache is the file these
        // tests expect for the cached original.
        assertTrue(cache.list((d, n) -> n.startsWith("ca")).length > 0);

        apply(1701, photo);
        assertColor(54, 54, 54, photo.getBitmap());
        apply(1702, photo);
        // 1702 must give this colour starting from the cached red original, not from the grey that
        // 1701 left.
        assertColor(100, 89, 69, photo.getBitmap());
        screen.findViewById(R.id.confirm_btn).performClick();
        assertTrue(screen.isFinishing());
        // The result Intent is null. After it arrives, the editor's rendered canvas must show the
        // effect.
        shadowOf(editor).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        assertColor(100, 89, 69, Photos.render(MainActivity.dw));
    }

    @Test
    public void undoAndBackRestoreTheOriginalAndClose() throws Exception {
        // The same flow runs twice, once leaving through the undo button and once through the Back
        // key.
        for (boolean undo : new boolean[] {true, false}) {
            Intent intent = effectsOnARedPhoto();
            BaseDrawable photo = DrawableManager.getInstance().getObject(intent.getIntExtra("DRID", -1));
            open(intent);
            apply(1701, photo);
            assertColor(54, 54, 54, photo.getBitmap());
            if (undo)
                screen.findViewById(R.id.undo_btn).performClick();
            else
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Until.done(screen::isFinishing);
            // On either exit, the photo's bitmap is back to pure red.
            assertColor(255, 0, 0, photo.getBitmap());
        }
    }

    @Test
    public void aMissingOrUnknownObjectEndsWithMinusTwo() {
        // A missing "DRID" and an id that no object has must both finish the screen at once with
        // result −2.
        for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("DRID", 99999)}) {
            Activity screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
            assertTrue(screen.isFinishing());
            assertEquals(-2, shadowOf(screen).getResultCode());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheButtonsInOneColumn() throws Exception {
        open(effectsOnARedPhoto());
        // The landscape layout has no pager; all 11 buttons are direct children of btn_container.
        assertNull(screen.findViewById(R.id.pager));
        assertEquals(11, ((ViewGroup) screen.findViewById(R.id.btn_container)).getChildCount());
    }
}
