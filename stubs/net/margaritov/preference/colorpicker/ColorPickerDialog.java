// Stand-in for Sergey Margaritov's ColorPickerDialog
// (net.margaritov.preference.colorpicker.ColorPickerDialog), which is not served here. A small
// working dialog: a swatch of the colour, SeekBars for alpha (shown only after
// setAlphaSliderVisible(true); hidden, the colour is opaque), red, green and blue (tags "A", "R",
// "G", "B"), starting at the initial colour, and an OK button that reports the chosen colour to
// the OnColorChangedListener and closes the dialog.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Builds its whole view in the constructor from four SeekBars whose listener repaints the swatch
 * from getColor on every change, unlike the library dialog, which shows a hue-saturation-value
 * picker; getColor is private in this stub, though the library class makes it public.
 */
public class ColorPickerDialog extends Dialog {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final String[] CHANNELS = {"A", "R", "G", "B"};

    private final SeekBar[] bars = new SeekBar[4];
    private final View[] rows = new View[4];
    private final View swatch;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        int[] values = {Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        swatch = new View(context);
        root.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4 * pad));
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swatch.setBackgroundColor(getColor());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(CHANNELS[i]);
            row.addView(label, new LinearLayout.LayoutParams(2 * pad, LinearLayout.LayoutParams.WRAP_CONTENT));
            bars[i] = new SeekBar(context);
            bars[i].setTag(CHANNELS[i]);
            bars[i].setMax(255);
            bars[i].setProgress(values[i]);
            bars[i].setOnSeekBarChangeListener(update);
            row.addView(bars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            rows[i] = row;
            root.addView(row);
        }
        rows[0].setVisibility(View.GONE);
        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onColorChanged(getColor());
                dismiss();
            }
        });
        root.addView(ok);
        swatch.setBackgroundColor(getColor());
        setTitle("Colour");
        setContentView(root);
    }

    public void setAlphaSliderVisible(boolean visible) {
        rows[0].setVisibility(visible ? View.VISIBLE : View.GONE);
        swatch.setBackgroundColor(getColor());
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private int getColor() {
        int alpha = rows[0].getVisibility() == View.VISIBLE ? bars[0].getProgress() : 255;
        return Color.argb(alpha, bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }
}
