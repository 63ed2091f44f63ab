/*
 * Carries a text object's settings as a Parcelable. writeToParcel and the Parcel constructor move
 * the five fields in one fixed order, and CREATOR rebuilds an instance from a Parcel. A new
 * instance starts with empty text, font 0, white letters and a black border of width 2.
 */
package pritanor;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a text object shows: the text, its font (an index into FontHelper.getFonts()), the text
 * colour, and the colour and width (0..15) of its border.
 */
public class TextParams implements Parcelable {

    public String text = "";
    public int font = 0;
    public int textColor = Color.WHITE;
    public int borderColor = Color.BLACK;
    public int borderWidth = 2;

    public TextParams() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * one side only would shift every later value, for example putting a colour into font.
     */
    protected TextParams(Parcel in) {
        text = in.readString();
        font = in.readInt();
        textColor = in.readInt();
        borderColor = in.readInt();
        borderWidth = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(font);
        dest.writeInt(textColor);
        dest.writeInt(borderColor);
        dest.writeInt(borderWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextParams> CREATOR = new Creator<TextParams>() {
        @Override
        public TextParams createFromParcel(Parcel in) {
            return new TextParams(in);
        }

        @Override
        public TextParams[] newArray(int size) {
            return new TextParams[size];
        }
    };
}
