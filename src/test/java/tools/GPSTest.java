/*
 * Writes a coordinate pair into a real JPEG with GPS.writeToExif and reads it back through
 * ExifInterface. It checks the degree, minute and second rationals, the hemisphere refs and the
 * decoded values.
 */
package tools;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPSTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesLatitudeAndLongitudeWithTheirRefsIntoAJpeg() throws Exception {
        File jpeg = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // The small encoded bitmap gives a valid JPEG that ExifInterface can rewrite in place.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // Latitude comes first, then longitude. The negative latitude shows that the sign goes
        // into the ref, not into the rationals.
        GPS.writeToExif(new float[] {-33.25f, 151.5125f}, jpeg.getPath());

        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // 0.25 degrees times 60 is exactly 15 minutes, so the seconds are 0, still written over
        // 1000.
        assertEquals("33/1,15/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        // 151.5125f is 151.51249694... as a float: 30 minutes, 44.989 seconds
        assertEquals("151/1,30/1,44989/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        float[] latLong = new float[2];
        exif.getLatLong(latLong);
        // getLatLong turns the S ref back into a minus sign. The tolerance absorbs the rounding of
        // seconds to thousandths.
        assertEquals(-33.25f, latLong[0], 1e-4);
        assertEquals(151.5125f, latLong[1], 1e-4);
    }
}
