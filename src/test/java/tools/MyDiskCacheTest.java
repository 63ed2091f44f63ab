/*
 * Tests a two-level bitmap cache keyed by URL. A bitmap put into it stays in a bounded memory part
 * and is also written to a file named from the URL. A bitmap evicted from memory is decoded from
 * that file on the next get, which puts it back into memory and can evict another. The second test
 * checks that the written file is no longer held open and that a missing file yields null.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDiskCacheTest {

    /**
     * ARGB_8888 uses 4 bytes per pixel, and the memory-size arithmetic in the test relies on that.
     */
    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void putKeepsMemoryAndDiskAndTheMemoryPartStaysWithinItsBound() {
        Context c = RuntimeEnvironment.getApplication();
        new File(c.getExternalCacheDir(), "Cache").mkdirs(); // made by the first instance of the process
        MyDiskCache cache = new MyDiskCache(c);
        Bitmap small = solid(10, 10, Color.RED);
        cache.putBitmap("#W0#H0http://x.example/small", small);
        // getFileName is given the URL from http on, matching the note below that the prefix does
        // not count.
        assertTrue(new File(MyDiskCache.getFileName("http://x.example/small")).length() > 0);
        // the prefix before "http" does not matter
        assertSame(small, cache.getBitmap("#W10#H10http://x.example/small"));

        // 600x600x4 = 1.44 MB each: the second one pushes the first out of the 2 MB memory part
        Bitmap big1 = solid(600, 600, Color.BLUE), big2 = solid(600, 600, Color.GREEN);
        cache.putBitmap("http://x.example/big1", big1);
        cache.putBitmap("http://x.example/big2", big2);
        assertSame(big2, cache.getBitmap("http://x.example/big2"));
        Bitmap fromDisk = cache.getBitmap("http://x.example/big1");
        // A different object: big1 was evicted and decoded anew from its file.
        assertNotSame(big1, fromDisk);
        assertEquals(600, fromDisk.getWidth());
        int px = fromDisk.getPixel(300, 300);
        // The loose channel bounds allow for any loss in the stored encoding.
        assertTrue(Color.blue(px) > 240 && Color.red(px) < 16);
        // reading it back put it into memory again, so big2 had to go and comes from disk now
        assertSame(fromDisk, cache.getBitmap("http://x.example/big1"));
        assertNotSame(big2, cache.getBitmap("http://x.example/big2"));
    }

    @Test
    public void theWrittenFileIsClosedAndAListedFileThatIsGoneGivesNoBitmap() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        new File(c.getExternalCacheDir(), "Cache").mkdirs();
        MyDiskCache cache = new MyDiskCache(c);
        cache.putBitmap("http://x.example/gone", solid(600, 600, Color.RED));
        String path = new File(MyDiskCache.getFileName("http://x.example/gone")).getCanonicalPath();
        // Lists the process's open file descriptors; none may still point at the file just
        // written.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(path, fd.getCanonicalPath());
        cache.putBitmap("http://x.example/other", solid(600, 600, Color.BLUE)); // pushes it out of memory
        // The entry is out of memory and its file is deleted, so getBitmap must fall back to null.
        assertTrue(new File(path).delete());
        assertNull(cache.getBitmap("http://x.example/gone"));
    }
}
