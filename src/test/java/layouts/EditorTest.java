package layouts;

import static layouts.Photos.render;
import static layouts.Photos.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import pritanor.BaseDrawable;
import pritanor.DrawableManager;
import pritanor.DrawableObject;
import pritanor.TextObject;
import tortevan.es.R;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private MainActivity editor;
    private View holder;
    private BaseDrawable photo;

    @Before
    public void openEditorOnARedPhoto() throws Exception {
        Intent intent = new Intent().setData(Photos.photo(800, 600, Color.RED));
        editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        holder = editor.findViewById(R.id.canvas_holder);
        waitFor(() -> selected() instanceof pritanor.PhotoObject);
        photo = selected();
    }

    private static BaseDrawable selected() {
        return DrawableManager.getInstance().getSelectedObj();
    }

    private int frameColor(float x, float y) {
        return render(MainActivity.dw).getPixel((int) x, (int) y);
    }

    private DrawableObject addBlueSticker() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        DrawableObject sticker = new DrawableObject(b, editor, MainActivity.dw.getFScale());
        editor.addObject(sticker);
        return sticker;
    }

    /** A frame point in the holder's (screen) pixels. */
    private float[] onScreen(float x, float y) {
        float[] p = {x, y};
        MainActivity.dw.getMatrix().mapPoints(p);
        return new float[] {p[0] + MainActivity.dw.getLeft(), p[1] + MainActivity.dw.getTop()};
    }

    private void send(int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        holder.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void drag(float[] from, float[] to) {
        send(MotionEvent.ACTION_DOWN, from);
        send(MotionEvent.ACTION_MOVE, to);
        send(MotionEvent.ACTION_UP, to);
    }

    @Test
    public void photoFitsATapSelectsAndRaisesAndButtonsFollow() {
        float w = MainActivity.dw.getWidth(), h = MainActivity.dw.getHeight();
        assertEquals(Math.min(w / 800, h / 600), photo.getScale(), 1e-4);
        assertEquals(holder.getWidth(), w * MainActivity.dw.getFScale(), 1);
        assertTrue(h * MainActivity.dw.getFScale() <= holder.getHeight() + 1);
        Bitmap shown = render(MainActivity.dw);
        assertEquals(Color.RED, shown.getPixel(2, (int) h / 2));
        assertNotEquals(Color.RED, shown.getPixel((int) w / 2, (int) (h / 2 - 300 * photo.getScale() - 5)));
        View effects = editor.findViewById(R.id.effects_btn), text = editor.findViewById(R.id.text_btn);
        assertTrue(effects.isEnabled() && text.isEnabled());

        DrawableObject sticker = addBlueSticker();
        assertSame(sticker, selected());
        assertFalse(effects.isEnabled());
        assertEquals(Color.BLUE, frameColor(w / 2, h / 2));

        float[] onPhoto = onScreen(w / 2, h / 2 - 120);
        send(MotionEvent.ACTION_DOWN, onPhoto);
        send(MotionEvent.ACTION_UP, onPhoto);
        assertSame(photo, selected());
        assertTrue(effects.isEnabled() && text.isEnabled());
        assertEquals("the photo is on top now", Color.RED, frameColor(w / 2, h / 2));
    }

    @Test
    public void dragMovesRotateHandleTurnsAndScalesDeleteCornerAsks() {
        DrawableObject sticker = addBlueSticker();
        float cx = MainActivity.dw.getWidth() / 2f, cy = MainActivity.dw.getHeight() / 2f, k = MainActivity.dw.getFScale();

        float[] from = onScreen(cx, cy);
        drag(from, new float[] {from[0] + 30, from[1] + 20});
        float nx = cx + 30 / k, ny = cy + 20 / k;
        assertTrue(sticker.testFocus(nx + 95, ny + 45));
        assertFalse(sticker.testFocus(cx - 95, cy - 45));

        // The handle at the lower right corner, turned a quarter clockwise and twice as far out.
        drag(onScreen(nx + 100, ny + 50), onScreen(nx - 100, ny + 200));
        assertEquals(90, sticker.getRotation(), 0.5);
        assertEquals(2, sticker.getScale(), 0.01);

        // The delete corner (the upper left one) has turned to the upper right.
        float[] corner = onScreen(nx + 100, ny - 200);
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            send(MotionEvent.ACTION_DOWN, corner);
            send(MotionEvent.ACTION_UP, corner);
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(asked.isShowing());
            asked.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? Color.BLUE : Color.RED, frameColor(nx, ny));
        }
    }

    @Test
    public void twoFingersTurnAndPinchTheSelectedObject() {
        DrawableObject sticker = addBlueSticker();
        float[] c = onScreen(MainActivity.dw.getWidth() / 2f, MainActivity.dw.getHeight() / 2f);
        float mx = c[0], my = c[1] + 90;
        send(MotionEvent.ACTION_DOWN, c);
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c, new float[] {mx, my + 90});
        // Spread to 240 px apart (the pinch starts), then turn a quarter clockwise while spreading to 300.
        for (int step = 0; step <= 6; step++) {
            double a = Math.toRadians(15 * step), r = 120 + 30 * step / 6.0;
            float dx = (float) (r * Math.sin(a)), dy = (float) (r * Math.cos(a));
            send(MotionEvent.ACTION_MOVE, new float[] {mx + dx, my - dy}, new float[] {mx - dx, my + dy});
        }
        assertSame(sticker, selected());
        assertEquals(90, sticker.getRotation(), 1);
        assertEquals(1.25, sticker.getScale(), 0.02);
    }

    private Intent textScreen(String typed) {
        editor.findViewById(R.id.text_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CreateTextActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(CreateTextActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.editText1)).setText(typed);
        screen.findViewById(R.id.confirm_btn).performClick();
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return started.intent;
    }

    @Test
    public void theTextScreenAddsATextAndEditsTheSelectedOne() {
        assertFalse(textScreen("Hi").hasExtra("params"));
        TextObject added = (TextObject) selected();
        assertEquals("Hi", added.getParams().text);
        assertFalse(editor.findViewById(R.id.effects_btn).isEnabled());

        Intent edit = textScreen("Bye");
        assertEquals(added.getID(), edit.getIntExtra("objid", -1));
        assertSame(added, selected());
        assertEquals("Bye", added.getParams().text);
    }
}
