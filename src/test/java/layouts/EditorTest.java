/*
 * Robolectric tests of MainActivity editing. Each test opens the editor on an 800×600 red PNG made
 * by Photos, waits until DrawableManager's selected object is a PhotoObject, and records the
 * canvas size and centre in frame units. Touches are built as real MotionEvents and dispatched to
 * the canvas's parent, with at() mapping frame points through dw's matrix and offset, so
 * selection, rotation and scale come from the editor's own gesture handling. Pixel checks render
 * dw with Photos.render. The text tests pass results between the editor and a hand-built
 * CreateTextActivity with receiveResult.
 */
package layouts;

import static layouts.Photos.render;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import pritanor.*;
import tortevan.es.R;
import tools.Until;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private MainActivity editor;
    /**
     * The photo that is selected after loading; later checks compare against it by identity.
     */
    private BaseDrawable photo;
    /**
     * These are the frame size of dw and its centre, in the canvas's own units before its matrix
     * is applied.
     */
    private float w, h, cx, cy;

    @Before
    public void openEditorOnARedPhoto() throws Exception {
        editor = Robolectric.buildActivity(MainActivity.class, new Intent().setData(Photos.photo(800, 600, Color.RED))).setup().get();
        // Setup passes Until.done the condition that the selection is a PhotoObject, because every
        // test needs that object.
        Until.done(() -> selected() instanceof PhotoObject);
        photo = selected();
        w = MainActivity.dw.getWidth();
        h = MainActivity.dw.getHeight();
        cx = w / 2;
        cy = h / 2;
    }

    private static BaseDrawable selected() {
        return DrawableManager.getInstance().getSelectedObj();
    }

    private DrawableObject addBlueSticker() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // The tests treat this sticker as 200×100 frame units centred at (cx, cy), so its corners
        // lie at cx±100 and cy±50.
        DrawableObject sticker = new DrawableObject(b, editor, MainActivity.dw.getFScale());
        editor.addObject(sticker);
        return sticker;
    }

    /** A frame point in screen pixels (those of the canvas's parent). */
    private float[] at(float x, float y) {
        float[] p = {x, y};
        // mapPoints applies the canvas matrix, then the left/top offset moves the point into the
        // parent's coordinates, which dispatchTouchEvent on the parent expects.
        MainActivity.dw.getMatrix().mapPoints(p);
        return new float[] {p[0] + MainActivity.dw.getLeft(), p[1] + MainActivity.dw.getTop()};
    }

    private void send(int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        // Pointer ids are the array indices, so a finger keeps its id across events as long as its
        // points are passed in the same position.
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        ((View) MainActivity.dw.getParent()).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void drag(float[] from, float[] to) {
        // A tap is a drag whose start and end are the same point: down, a move that goes nowhere,
        // then up.
        send(MotionEvent.ACTION_DOWN, from);
        send(MotionEvent.ACTION_MOVE, to);
        send(MotionEvent.ACTION_UP, to);
    }

    private int colorAt(float x, float y) {
        // Renders the whole view on each call; x and y are view pixels, truncated to int.
        return render(MainActivity.dw).getPixel((int) x, (int) y);
    }

    @Test
    public void photoFitsATapSelectsTheTopmostObjectAndButtonsFollow() {
        // The photo is fitted by the smaller ratio so all of it shows; for example, a 400×400
        // frame gives min(0.5, 0.667) = 0.5.
        assertEquals(Math.min(w / 800, h / 600), photo.getScale(), 1e-4);
        View effects = editor.findViewById(R.id.effects_btn);
        assertEquals(((View) MainActivity.dw.getParent()).getWidth(), w * MainActivity.dw.getFScale(), 1);
        // x = 2 on the middle row lies inside the photo. A point 5 units above the photo's top
        // edge (300 × scale above the centre) must not be red.
        assertEquals(Color.RED, colorAt(2, cy));
        assertNotEquals(Color.RED, colorAt(cx, cy - 300 * photo.getScale() - 5));
        assertTrue(effects.isEnabled() && editor.findViewById(R.id.text_btn).isEnabled());
        // Each button label must fit on a single line.
        for (int label : new int[] {R.id.effects_btn, R.id.text_btn, R.id.sticker_btn, R.id.upload_btn})
            assertEquals(1, ((TextView) editor.findViewById(label)).getLineCount());

        DrawableObject sticker = addBlueSticker();
        assertSame(sticker, selected());
        // Effects are enabled only while a photo is selected, not a sticker.
        assertFalse(effects.isEnabled());
        assertEquals(Color.BLUE, colorAt(cx, cy));
        // cy−120 is above the sticker's top edge at cy−50 but still on the photo, so the tap
        // selects the photo underneath.
        drag(at(cx, cy - 120), at(cx, cy - 120));
        assertSame(photo, selected());
        assertTrue(effects.isEnabled());
        // Selecting an object does not change the drawing order.
        assertEquals("the photo stays below the sticker", Color.BLUE, colorAt(cx, cy));
        drag(at(cx, cy), at(cx, cy));
        assertSame(sticker, selected());
        // by its delete corner, which the sticker didn't show while the photo was selected
        drag(at(cx, cy - 120), at(cx, cy - 120));
        // This point is 2 units inside the sticker's upper left corner. With the photo selected,
        // the tap only selects the sticker and opens no dialog.
        drag(at(cx - 98, cy - 48), at(cx - 98, cy - 48));
        assertSame(sticker, selected());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dragMovesRotateHandleTurnsAndScalesDeleteCornerAsks() {
        DrawableObject sticker = addBlueSticker();
        // k converts screen pixels to frame units: a drag of 30 px right and 20 px down moves the
        // sticker by 30/k and 20/k, which is 15 and 10 when k = 2.
        float k = MainActivity.dw.getFScale(), nx = cx + 30 / k, ny = cy + 20 / k;
        float[] from = at(cx, cy);
        drag(from, new float[] {from[0] + 30, from[1] + 20});
        // The moved sticker contains points just inside its new corner, and no longer contains the
        // old upper left corner area.
        assertTrue(sticker.testFocus(nx + 95, ny + 45));
        assertFalse(sticker.testFocus(cx - 95, cy - 45));

        // The handle at the lower right corner, turned a quarter clockwise and twice as far out.
        drag(at(nx + 100, ny + 50), at(nx - 100, ny + 200));
        assertEquals(90, sticker.getRotation(), 0.5);
        assertEquals(2, sticker.getScale(), 0.01);

        // The delete corner (the upper left one) has turned to the upper right: no, then yes.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            // The old delete corner (−100, −50) turned becomes (50, −100) and doubled becomes
            // (100, −200), relative to the centre.
            drag(at(nx + 100, ny - 200), at(nx + 100, ny - 200));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // Idling the main looper runs the work posted by the dialog button before the canvas
            // is rendered.
            shadowOf(Looper.getMainLooper()).idle();
            // After "no", the sticker still covers the centre and it is blue; after "yes", the
            // sticker is gone and the red photo shows.
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? Color.BLUE : Color.RED, colorAt(nx, ny));
        }
    }

    @Test
    public void twoFingersTurnAndPinchTheSelectedObject() {
        DrawableObject sticker = addBlueSticker();
        float[] c = at(cx, cy);
        // (mx, my) is the midpoint both fingers turn around; the first finger starts 90 above it
        // at c.
        float mx = c[0], my = c[1] + 90;
        send(MotionEvent.ACTION_DOWN, c);
        // ACTION_POINTER_DOWN is combined with pointer index 1, shifted into the event's index
        // bits.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, new float[] {mx, my + 90});
        // 240 px apart (the pinch starts), then a quarter turn clockwise while spreading to 300.
        for (int step = 0; step <= 6; step++) {
            // Steps 0 to 6 give angles from 0° to 90° in 15° steps, with radius growing from 120
            // to 150.
            double a = Math.toRadians(15 * step), r = 120 + 5 * step;
            float dx = (float) (r * Math.sin(a)), dy = (float) (r * Math.cos(a));
            // The two fingers mirror each other about (mx, my). At step 0 they are at (mx,
            // my∓120), and at step 6 at (mx±150, my), so the line between them turns from down to
            // left, which is clockwise on screen.
            send(MotionEvent.ACTION_MOVE, new float[] {mx + dx, my - dy}, new float[] {mx - dx, my + dy});
        }
        assertSame(sticker, selected());
        assertEquals(90, sticker.getRotation(), 1);
        // The final spread of 300 over the starting 240 gives a scale of 1.25.
        assertEquals(1.25, sticker.getScale(), 0.02);
    }

    /** Opens the text screen from the editor, types, confirms, and hands the result back. */
    private Intent textScreen(String typed) {
        editor.findViewById(R.id.text_btn).performClick();
        // The editor's startActivityForResult is only recorded, so the text screen is built by
        // hand from the captured Intent.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(CreateTextActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.editText1)).setText(typed);
        screen.findViewById(R.id.confirm_btn).performClick();
        // Passes the text screen's result code and Intent back to the editor, as the system would.
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return started.intent;
    }

    @Test
    public void theTextScreenAddsATextAndEditsTheSelectedOne() {
        // With a photo selected, the editor sends no "params", and the screen adds a new text.
        assertFalse(textScreen("Hi").hasExtra("params"));
        TextObject added = (TextObject) selected();
        assertEquals("Hi", added.getParams().text);
        assertFalse(editor.findViewById(R.id.effects_btn).isEnabled());

        // With a text selected, the request carries that text's ID as "objid", so the screen edits
        // it in place.
        assertEquals(added.getID(), textScreen("Bye").getIntExtra("objid", -1));
        assertSame(added, selected());
        assertEquals("Bye", added.getParams().text);

        // its delete corner, yes: nothing removed stays selected, so Text makes a new text
        float[] corner = at(cx - added.getBitmap().getWidth() / 2f, cy - added.getBitmap().getHeight() / 2f);
        drag(corner, corner);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(selected());
        // With nothing selected, no "objid" is sent, so a new TextObject is added.
        assertFalse(textScreen("New").hasExtra("objid"));
        assertEquals("New", ((TextObject) selected()).getParams().text);
        assertNotSame(added, selected());
    }
}
