package UIwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The sticker grid of choose_frame. Only the GridView behaviour is used.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
