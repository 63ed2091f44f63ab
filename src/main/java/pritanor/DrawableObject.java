/*
 * A bitmap-backed drawable of type STICKER whose movement, selection and callbacks come from
 * BaseDrawable. Its size and bounding rectangle come from the bitmap, and it draws that bitmap
 * through the inherited matrix and paint.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

public class DrawableObject extends BaseDrawable {

    private Bitmap bmp;

    public DrawableObject(int id, Context cont, float frScale)
    {
        super(cont, DrawableType.STICKER, frScale);
        bmp = loadFromRes(id, cont);
        height = bmp.getHeight();
        width = bmp.getWidth();

        // The bounding rectangle is centred on the bitmap's middle and sized by scale: a 200x100
        // bitmap with scale 1 gives focus (100, 50) and rectangle (0, 0, 200, 100).
        focusX = width /2;
        focusY = height /2;
        float dX = width*scale/2;
        float dY = height*scale/2;
        bundleRect.set(focusX - dX,focusY - dY,focusX + dX,focusY + dY);
    }

    public DrawableObject(Bitmap source, Context cont, float frScale)
    {
        super(cont, DrawableType.STICKER, frScale);
        this.bmp = source;
        height = this.bmp.getHeight();
        width = this.bmp.getWidth();

        focusX = width /2;
        focusY = height /2;
        float dX = width*scale/2;
        float dY = height*scale/2;
        bundleRect.set(focusX - dX,focusY - dY,focusX + dX,focusY + dY);
    }

    public void Recycle()
    {
        super.Recycle();
        bmp.recycle();
    }

    @Override
    public boolean onTouch(MotionEvent event, float x, float y, boolean event_handled) {
        return super.onTouch(event, x, y, event_handled);
    }

    /**
     * Mirrors the pixels left to right and replaces bmp; width, height, bundleRect and mtrx stay
     * the same.
     */
    @Override
    public void flip() {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap flippedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        bmp.recycle();
        bmp = Bitmap.createBitmap(flippedBitmap);
        flippedBitmap.recycle();
    }

    @Override
    public void Draw(Canvas canvas) {
        // The bitmap goes down first, so anything BaseDrawable draws appears on top of it.
        canvas.drawBitmap(bmp, mtrx, mainPaint);
        super.Draw(canvas);
    }
}
