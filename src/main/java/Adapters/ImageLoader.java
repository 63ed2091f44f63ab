package Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import tortevan.es.R;

import tools.AssetLoader;

/**
 * ImageLoaderFS's counterpart for asset paths (the sticker catalogue's small PNGs): decoded
 * through tools.AssetLoader on the calling thread, kept in a MemoryCache; an asset that does not
 * decode shows the stub.
 */
public class ImageLoader {
    MemoryCache memoryCache = new MemoryCache();
    Context con;

    public ImageLoader(Context con) {
        this.con = con;
    }

    public void DisplayImage(String path, Activity activity, ImageView imageView) {
        Bitmap bitmap = memoryCache.get(path);
        if (bitmap == null) {
            AssetLoader.getInstance(con).loadImage(imageView, path);
            Drawable d = imageView.getDrawable();
            bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            if (bitmap == null) {
                imageView.setImageResource(R.drawable.sticker_stub);
                return;
            }
            memoryCache.put(path, bitmap);
        }
        imageView.setImageBitmap(bitmap);
    }
}
