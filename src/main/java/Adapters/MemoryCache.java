package Adapters;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Decoded bitmaps by path, shared by the loader thread and the UI thread. Entries are soft, so
 * the collector may drop them under memory pressure; get then answers null and the image is
 * loaded again.
 */
public class MemoryCache {
    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public Bitmap get(String id) {
        SoftReference<Bitmap> ref = cache.get(id);
        return ref == null ? null : ref.get();
    }

    public void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
