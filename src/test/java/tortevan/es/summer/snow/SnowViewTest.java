/*
 * Exercises SnowView directly and reads its private fields through reflection. A 200x300 view is
 * attached and laid out, which must give it 50 flakes. One draw must move a flake placed at y=100
 * downward and bring a flake placed at y=10000 back above the top. A touch-down at (42, 57) must
 * then append a 51st flake at that point.
 */
package tortevan.es.summer.snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnowViewTest {

    /**
     * getDeclaredField looks only at the object's own class and not its superclasses, so each name
     * must be a field declared in SnowView or SnowFlake itself.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void flakesFallWrapAroundAndATouchAddsOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnowView view = new SnowView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 300));
        // measure and layout are called directly so the view has its 200x300 bounds before the
        // first draw.
        view.measure(200, 300);
        view.layout(0, 0, 200, 300);

        List<SnowFlake> flakes = (List<SnowFlake>) field(view, "snowflakes");
        assertEquals(50, flakes.size());

        Point first = (Point) field(flakes.get(0), "position");
        Point last = (Point) field(flakes.get(49), "position");
        first.set(100, 100);
        last.set(100, 10000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertTrue("a flake moves down", first.y > 100);
        float size = (Float) field(flakes.get(49), "flakeSize");
        // The expected restart row is -size truncated toward zero, minus one. For a size of 5.5
        // that is (int) -5.5 - 1 = -5 - 1 = -6.
        assertEquals("a flake below the view comes back at the top", (int) -size - 1, last.y);

        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 42, 57, 0));
        assertEquals(51, flakes.size());
        // The touched flake is appended last, at index 50, with its position set to the touch
        // coordinates.
        assertEquals(new Point(42, 57), field(flakes.get(50), "position"));
    }
}
