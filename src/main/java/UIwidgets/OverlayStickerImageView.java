/*
 * One lock drawable is loaded once and shared by every cell; the constructor calls Init so it
 * exists before any draw. setLocked redraws only when the flag actually changes.
 */
package UIwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import tortevan.es.R;

/**
 * A sticker cell. A locked sticker (paid, not purchased) gets the lock mark drawn over its
 * bottom-right third.
 */
public class OverlayStickerImageView extends ImageView {
    private static Drawable lockMark;
    private boolean locked = false;

    /**
     * Loads the shared lock mark once.
     */
    public static void Init(Context context) {
        if (lockMark == null)
            lockMark = context.getResources().getDrawable(R.drawable.ic_unlock);
    }

    public OverlayStickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the mark lies on top.
        super.onDraw(canvas);
        if (locked) {
            // Example: a 90x120 cell gives a side of 30 and bounds (60, 90, 90, 120).
            int w = getWidth(), h = getHeight(), side = Math.min(w, h) / 3;
            lockMark.setBounds(w - side, h - side, w, h);
            lockMark.draw(canvas);
        }
    }
}
