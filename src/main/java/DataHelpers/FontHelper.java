package DataHelpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fonts a text can use: the platform's font families. A text keeps a font as its index in
 * getFonts().
 */
public class FontHelper {

    private static FontHelper instance;

    private final ArrayList<String> fonts = new ArrayList<>(Arrays.asList(
            "sans-serif", "serif", "monospace", "sans-serif-condensed", "sans-serif-light",
            "serif-monospace", "casual", "cursive", "sans-serif-smallcaps"));

    public static synchronized FontHelper getInstance(Context context) {
        if (instance == null)
            instance = new FontHelper();
        return instance;
    }

    /**
     * The family names, in the order of their indices.
     */
    public ArrayList<String> getFonts() {
        return fonts;
    }

    /**
     * The typeface of the font at that index; an unknown index gives the default one.
     */
    public Typeface getTypeface(int font) {
        if (font < 0 || font >= fonts.size())
            return Typeface.DEFAULT;
        return Typeface.create(fonts.get(font), Typeface.NORMAL);
    }
}
