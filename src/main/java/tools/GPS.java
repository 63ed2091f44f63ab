package tools;

import android.media.ExifInterface;

import java.io.IOException;

public class GPS {

    private static StringBuilder builder = new StringBuilder(20);

    /**
     * Returns an EXIF rational String corresponding to the absolute lat or long value.
     * The returned String has the format:
     * 'DD/1,MM/1,SSSS/1000,' where the seconds part is scaled by 1000.
     *
     * @param latLong Latitude or Longitude value to be converted.
     * @return A String representing a latitude or longitude value.
     */
    public final static String convert(double latLong) {
        // Locked because every caller reuses the one static builder.
        synchronized (GPS.class) {
            latLong = Math.abs(latLong);
            int degree = (int) latLong;
            latLong *= 60;
            latLong -= (degree * 60.0d);
            int minute = (int) latLong;
            latLong *= 60;
            latLong -= (minute * 60.0d);
            // The sign is dropped here and carried by the ref tag instead. For example, -33.25
            // gives "33/1,15/1,0/1000," with ref "S".
            int second = (int) (latLong * 1000.0d);

            builder.setLength(0);
            builder.append(degree);
            builder.append("/1,");
            builder.append(minute);
            builder.append("/1,");
            builder.append(second);
            builder.append("/1000,");
            return builder.toString();
        }
    }

    /**
     * Returns the latitude reference String for the given latitude value.
     */
    public static String latitudeRef(double lat) {
        return lat < 0.0d ? "S" : "N";
    }

    /**
     * Returns the longitude reference String for the given longitude value.
     */
    public static String longitudeRef(double lon) {
        return lon < 0.0d ? "W" : "E";
    }

    /**
     * coords[0] is latitude and coords[1] is longitude. An IOException is only printed, so nothing
     * is written.
     */
    public static void writeToExif(float []coords,String filename)
    {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filename);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GPS.convert(coords[0]));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, GPS.latitudeRef(coords[0]));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GPS.convert(coords[1]));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, GPS.longitudeRef(coords[1]));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
