package tools;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Puts a picture from a URL into an ImageView through ImageStorage (downloaded once, then cached).
 */
public class ImageHelper
{
    private static final ImageHelper instance = new ImageHelper();

    public static ImageHelper getInstance()
    {
        return instance;
    }

    public void setPicture(ImageView view, String url, ProgressBar progress, Context ctx)
    {
        new ImageStorage(ctx, view, progress, true).execute(url);
    }
}
