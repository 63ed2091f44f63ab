package gesturedetectors;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus point (the mean of the pointers that are down) and reports how far it moved
 * since the last event. A pointer going down or up restarts the focus, so the delta never jumps.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);
    }

    private final OnMoveGestureListener listener;
    private final PointF focus = new PointF();
    private final PointF focusDelta = new PointF();
    private boolean inProgress;

    public MoveGestureDetector(OnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                focusOf(event, focus);
                inProgress = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress)
                    break;
                PointF now = focusOf(event, new PointF());
                focusDelta.set(now.x - focus.x, now.y - focus.y);
                focus.set(now);
                listener.onMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
        }
        return true;
    }

    /**
     * The mean of the pointers that stay down (a pointer going up is left out).
     */
    private static PointF focusOf(MotionEvent event, PointF out) {
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip)
                continue;
            x += event.getX(i);
            y += event.getY(i);
            n++;
        }
        out.set(x / n, y / n);
        return out;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
