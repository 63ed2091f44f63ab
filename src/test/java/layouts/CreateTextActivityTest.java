/*
 * Robolectric tests of CreateTextActivity that build the real screen and compare bitmaps from its
 * preview ImageView after each change. Before each test, a fresh Draw2d is put in MainActivity.dw,
 * and the first preview is stored in last. assertRedrawn requires every setting to produce a
 * different bitmap and then moves that baseline forward, so the order of steps in a test matters.
 * pick drives the colour dialog, and confirm reads the TextParams the screen returns under
 * "params".
 */
package layouts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import DataHelpers.FontHelper;
import pritanor.*;
import tortevan.es.R;

@RunWith(RobolectricTestRunner.class)
public class CreateTextActivityTest {

    /**
     * The controller is kept, not just the activity, so that recreate() can rebuild the same
     * screen later.
     */
    private ActivityController<CreateTextActivity> text;
    private Bitmap last;

    @Before
    public void start() {
        // Assigned before setup() so that it already exists when the activity's lifecycle methods
        // run.
        MainActivity.dw = new Draw2d(RuntimeEnvironment.getApplication());
        text = Robolectric.buildActivity(CreateTextActivity.class, new Intent()).setup();
        last = preview();
    }

    private <T extends View> T view(int id) {
        return text.get().findViewById(id);
    }

    private Bitmap preview() {
        // This cast chain assumes the ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) view(R.id.imageView2)).getDrawable()).getBitmap();
    }

    /** The preview was drawn again, and differently. */
    private void assertRedrawn() {
        // sameAs compares size, config and every pixel, so a setting that leaves the preview
        // unchanged fails here.
        assertFalse(preview().sameAs(last));
        last = preview();
    }

    private static boolean has(Bitmap b, int color) {
        // Walks the pixels in row-major order: index i maps to x = i % width and y = i / width, so
        // in a 100-wide bitmap i = 250 is (50, 2). The match is exact ARGB, so blended edge pixels
        // do not count.
        for (int i = 0; i < b.getWidth() * b.getHeight(); i++)
            if (b.getPixel(i % b.getWidth(), i / b.getWidth()) == color)
                return true;
        return false;
    }

    /** Picks an opaque colour in the colour picker that the swatch opens, and presses its OK. */
    private void pick(int swatch, int color) {
        view(swatch).performClick();
        // The dialog's content root; findViewWithTag searches every view below it for the tagged
        // SeekBars.
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((SeekBar) picker.findViewWithTag("R")).setProgress(Color.red(color));
        ((SeekBar) picker.findViewWithTag("G")).setProgress(Color.green(color));
        ((SeekBar) picker.findViewWithTag("B")).setProgress(Color.blue(color));
        ViewGroup column = (ViewGroup) picker.getChildAt(0);
        // The OK button is taken to be the last child of the content's first child.
        column.getChildAt(column.getChildCount() - 1).performClick();
        // Only red, green and blue are set, so a colour such as Color.GREEN must come back with
        // full alpha as the swatch background.
        assertEquals(color, ((ColorDrawable) view(swatch).getBackground()).getColor());
        assertRedrawn();
    }

    private TextParams confirm(Activity screen) {
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // An objid of -1 marks a new text rather than an edit of an existing one; the default of 0
        // makes a missing extra fail.
        assertEquals(-1, shadowOf(screen).getResultIntent().getIntExtra("objid", 0));
        return shadowOf(screen).getResultIntent().getParcelableExtra("params");
    }

    @Test
    public void eachSettingRedrawsThePreviewConfirmReturnsThemAndTheyOutliveRecreation() {
        ((EditText) view(R.id.editText1)).setText("Hello");
        assertRedrawn();

        view(R.id.font_btn).performClick();
        Dialog fonts = ShadowDialog.getLatestDialog();
        ListView list = fonts.findViewById(R.id.list);
        // Row 1 is built from the adapter and checked against entry 1 of FontHelper's list, both
        // its name and its typeface.
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        FontHelper helper = FontHelper.getInstance(text.get());
        assertEquals(helper.getFonts().get(1), row.getText().toString());
        assertEquals(helper.getTypeface(1), row.getTypeface());
        row.performClick();
        assertFalse(fonts.isShowing());
        assertRedrawn();

        pick(R.id.color_fake_btn, Color.GREEN);
        pick(R.id.border_color_fake_btn, Color.RED);
        // Both the fill colour and the border colour must appear as exact pixels somewhere in the
        // preview.
        assertTrue(has(last, Color.GREEN) && has(last, Color.RED));
        int height = last.getHeight();
        ((SeekBar) view(R.id.seekBar1)).setProgress(10);
        assertRedrawn();
        // A border width of 10 makes the preview bitmap taller than it was before.
        assertTrue(last.getHeight() > height);

        // recreate() destroys and rebuilds the activity; the text, the seek bar and the exact
        // preview must all survive it.
        text.recreate();
        assertEquals("Hello", ((EditText) view(R.id.editText1)).getText().toString());
        assertEquals(10, ((SeekBar) view(R.id.seekBar1)).getProgress());
        assertTrue(preview().sameAs(last));
        TextParams params = confirm(text.get());
        // The five fields are joined into one string so a single assertion checks them all; font 1
        // is the row picked above.
        assertEquals("Hello 1 " + Color.GREEN + " " + Color.RED + " 10",
                params.text + " " + params.font + " " + params.textColor + " " + params.borderColor + " " + params.borderWidth);
    }

    @Test
    public void aNewTextIsTheSampleAndUndoCancels() {
        assertEquals("", ((EditText) view(R.id.editText1)).getText().toString());
        // Confirming with an empty field returns the text_sample string as the text.
        assertEquals(text.get().getString(R.string.text_sample), confirm(text.get()).text);

        // A second screen is needed because the first one has already finished through confirm.
        Activity other = Robolectric.buildActivity(CreateTextActivity.class, new Intent()).setup().get();
        other.findViewById(R.id.undo_btn).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
