package pritanor;

import DataHelpers.FontHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A text on the canvas. Its params are rendered into a bitmap (font, text colour, and a border of
 * the border colour around the letters), which is drawn, moved and hit-tested like the other
 * objects. On the canvas the text is sized for the screen through the canvas scale; as a preview
 * (shown in an ImageView) it is rendered at screen size.
 */
public class TextObject extends BaseDrawable {

    /**
     * Text size in dp on the screen.
     */
    private static final float TEXT_SIZE = 32;

    private TextParams params;
    private Bitmap bmp;
    private final float screenScale;
    private boolean preview = false;

    public TextObject(TextParams params, Context ctx, float screenScale) {
        super(ctx, DrawableType.TEXT, screenScale);
        this.params = params;
        this.screenScale = screenScale;
        REDRAWUpdate();
    }

    public TextParams getParams() {
        return params;
    }

    public void updateParams(TextParams params) {
        this.params = params;
        REDRAWUpdate();
    }

    /**
     * Takes effect at the next redraw.
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Renders the params into the bitmap and keeps the object's centre where it was.
     */
    public void REDRAWUpdate() {
        // Pixels per dp of the screen, in the object's own pixels.
        float k = contex.getResources().getDisplayMetrics().density / (preview ? 1 : screenScale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontHelper.getInstance(contex).getTypeface(params.font));
        paint.setTextSize(TEXT_SIZE * k);
        float border = params.borderWidth * k;
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = (int) Math.ceil(paint.measureText(params.text) + 2 * border) + 2;
        int h = (int) Math.ceil(fm.descent - fm.ascent + 2 * border) + 2;

        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        float x = border + 1;
        float y = border + 1 - fm.ascent;
        if (params.borderWidth > 0) {
            // Half of the stroke lies under the letters, so it is twice the border.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(2 * border);
            paint.setColor(params.borderColor);
            c.drawText(params.text, x, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(params.textColor);
        c.drawText(params.text, x, y, paint);

        bmp = b;
        width = w;
        height = h;
        Update();
    }

    @Override
    public Bitmap getBitmap() {
        return bmp;
    }

    @Override
    public void Draw(Canvas canvas) {
        canvas.drawBitmap(bmp, mtrx, mainPaint);
        super.Draw(canvas);
    }
}
