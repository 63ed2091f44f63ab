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
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        GPS.writeToExif(new float[] {-33.25f, 151.5f}, jpeg.getPath());

        ExifInterface exif = new ExifInterface(jpeg.getPath());
        assertEquals("33/1,15/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("151/1,30/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        float[] latLong = new float[2];
        exif.getLatLong(latLong);
        assertEquals(-33.25f, latLong[0], 1e-4);
        assertEquals(151.5f, latLong[1], 1e-4);
    }

    @Test
    public void convertSplitsDegreesMinutesAndThousandthsOfSeconds() {
        assertEquals("12/1,30/1,36000/1000,", GPS.convert(-12.51));
    }
}
