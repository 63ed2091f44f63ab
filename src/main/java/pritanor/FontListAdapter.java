/*
 * Shows each font name in its own typeface and passes a tapped row's position to the callback.
 */
package pritanor;

import DataHelpers.FontHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import interfaces.ITouchCallBack;

import java.util.List;

/**
 * One row per font, each showing the font's name in that font. Tapping a row reports the font's
 * index to the callback.
 */
public class FontListAdapter extends ArrayAdapter<String> {

    private final int layoutRes;
    private final ITouchCallBack onFontChosen;

    public FontListAdapter(Context ctx, int layoutRes, List<String> fonts, ITouchCallBack onFontChosen) {
        super(ctx, layoutRes, fonts);
        this.layoutRes = layoutRes;
        this.onFontChosen = onFontChosen;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the layout's root must be a TextView or the cast fails.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false));
        row.setText(getItem(position));
        // Item and typeface share the index, so row 2 shows name 2 in typeface 2.
        row.setTypeface(FontHelper.getInstance(getContext()).getTypeface(position));
        // The listener is replaced on each bind, so a recycled row reports its new position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFontChosen.onTouch(position);
            }
        });
        return row;
    }
}
