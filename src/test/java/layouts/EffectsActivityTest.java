package layouts;

import static layouts.Photos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pritanor.BaseDrawable;
import pritanor.DrawableManager;
import pritanor.PhotoObject;
import tortevan.es.R;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    private static void collect(View v, Map<Integer, Button> out) {
        if (v instanceof Button && v.getTag() instanceof Integer)
            out.put((Integer) v.getTag(), (Button) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Starts the screen and waits for its effect buttons (by effect id) to show their previews. */
    private static Map<Integer, Button> open(Intent intent, Activity[] started) throws Exception {
        Activity screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        started[0] = screen;
        ViewGroup toolbox = screen.findViewById(R.id.toolbox);
        waitFor(() -> toolbox.getChildCount() > 0);
        Map<Integer, Button> buttons = new LinkedHashMap<>();
        ViewPager pager = screen.findViewById(R.id.pager);
        for (int page = 0; page < (pager == null ? 1 : pager.getAdapter().getCount()); page++) {
            if (pager != null)
                pager.setCurrentItem(page, false);
            collect(toolbox, buttons);
        }
        assertEquals(11, buttons.size());
        waitFor(() -> buttons.values().stream().allMatch(b -> b.getVisibility() == View.VISIBLE && b.getCompoundDrawables()[1] != null));
        return buttons;
    }

    private static Intent effectsOn(BaseDrawable photo) {
        return new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class).putExtra("DRID", photo.getID());
    }

    private static void assertColor(int r, int g, int b, int actual) {
        String got = Color.red(actual) + "," + Color.green(actual) + "," + Color.blue(actual);
        assertTrue(got, Math.abs(Color.red(actual) - r) <= 6 && Math.abs(Color.green(actual) - g) <= 6
                && Math.abs(Color.blue(actual) - b) <= 6);
    }

    private static int centre(BaseDrawable photo) {
        Bitmap b = photo.getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Bitmap shown(Activity screen) {
        return ((FastBitmapDrawable) ((ImageView) screen.findViewById(R.id.previewImgView)).getDrawable()).getBitmap();
    }

    /** Taps the effect and waits until the screen shows its result. */
    private static void apply(Activity screen, Map<Integer, Button> buttons, int effect, BaseDrawable photo) throws Exception {
        Bitmap before = shown(screen);
        buttons.get(effect).performClick();
        waitFor(() -> shown(screen) != before && shown(screen) == photo.getBitmap());
    }

    private static PhotoObject redPhoto() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return new PhotoObject(b, RuntimeEnvironment.getApplication(), 1);
    }

    @Test
    public void fromTheEditorEachEffectStartsFromTheCachedOriginalAndConfirmKeepsIt() throws Exception {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class,
                new Intent().setData(Photos.photo(800, 600, Color.RED))).setup().get();
        waitFor(() -> DrawableManager.getInstance().getSelectedObj() instanceof PhotoObject);
        BaseDrawable photo = DrawableManager.getInstance().getSelectedObj();
        editor.findViewById(R.id.effects_btn).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(photo.getID(), intent.getIntExtra("DRID", -1));

        Activity[] screen = new Activity[1];
        Map<Integer, Button> buttons = open(intent, screen);
        assertTrue("pages in portrait", ((ViewPager) screen[0].findViewById(R.id.pager)).getAdapter().getCount() > 1);
        File[] cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Temp").listFiles((d, n) -> n.startsWith("ca"));
        assertTrue(cached.length > 0);

        apply(screen[0], buttons, 1701, photo);
        int gray = centre(photo);
        assertColor(Color.red(gray), Color.red(gray), Color.red(gray), gray);
        assertColor(54, 54, 54, gray);
        apply(screen[0], buttons, 1702, photo);
        assertColor(100, 89, 69, centre(photo));

        screen[0].findViewById(R.id.confirm_btn).performClick();
        assertTrue(screen[0].isFinishing());
        shadowOf(editor).receiveResult(intent, shadowOf(screen[0]).getResultCode(), null);
        Bitmap shown = Photos.render(MainActivity.dw);
        assertColor(100, 89, 69, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void undoAndBackRestoreTheOriginalAndClose() throws Exception {
        for (boolean undo : new boolean[] {true, false}) {
            PhotoObject photo = redPhoto();
            Activity[] screen = new Activity[1];
            Map<Integer, Button> buttons = open(effectsOn(photo), screen);
            apply(screen[0], buttons, 1701, photo);
            assertColor(54, 54, 54, centre(photo));
            if (undo)
                screen[0].findViewById(R.id.undo_btn).performClick();
            else
                screen[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitFor(screen[0]::isFinishing);
            assertColor(255, 0, 0, centre(photo));
        }
    }

    @Test
    public void aMissingOrUnknownObjectEndsWithMinusTwo() {
        for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("DRID", 99999)}) {
            Activity screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
            assertTrue(screen.isFinishing());
            assertEquals(-2, shadowOf(screen).getResultCode());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheButtonsInAColumn() throws Exception {
        Activity[] screen = new Activity[1];
        Map<Integer, Button> buttons = open(effectsOn(redPhoto()), screen);
        assertNull(screen[0].findViewById(R.id.pager));
        ViewGroup column = screen[0].findViewById(R.id.btn_container);
        assertNotNull(column);
        assertEquals(new ArrayList<>(buttons.values()), children(column));
    }

    private static List<View> children(ViewGroup g) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++)
            list.add(g.getChildAt(i));
        return list;
    }
}
