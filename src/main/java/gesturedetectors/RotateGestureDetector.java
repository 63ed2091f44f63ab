package gesturedetectors;

import android.view.MotionEvent;

/**
 * Follows the angle of the line through the first two pointers and reports by how many degrees
 * it turned since the last event (previous angle minus current angle, within -180..180).
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);
    }

    private final OnRotateGestureListener listener;
    private float angle;
    private float delta;
    private boolean inProgress;

    public RotateGestureDetector(OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A pointer going up changes which two pointers form the line; the next one restarts it.
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            inProgress = false;
        } else if (event.getPointerCount() >= 2) {
            float now = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (inProgress && action == MotionEvent.ACTION_MOVE) {
                delta = angle - now;
                if (delta > 180) delta -= 360;
                if (delta < -180) delta += 360;
                listener.onRotate(this);
            }
            angle = now;
            inProgress = true;
        }
        return true;
    }

    public float getRotationDegreesDelta() {
        return delta;
    }
}
