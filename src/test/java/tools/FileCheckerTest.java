/*
 * Tests the static file checker that indexes downloaded frames by type folder and name. Init scans
 * the frames folder of the external cache, keeping .png files but not the .txt one. PushFile adds
 * an entry, IsExist looks one up, and CheckFile also compares the MD5.
 */
package tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import SerializableCore.frameInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCheckerTest {

    /**
     * Builds a frame descriptor with only type, name and MD5 set; DownloadManagerTest uses it too.
     */
    static frameInfo frame(int type, String name, String md5) {
        frameInfo f = new frameInfo();
        f.frameType = type;
        f.name = name;
        f.md5 = md5;
        return f;
    }

    @Test
    public void initIndexesDownloadedPngsAndCheckFileComparesTheMd5() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File dir = new File(c.getExternalCacheDir(), "frames/3");
        dir.mkdirs();
        Files.write(new File(dir, "a.png").toPath(), "abc".getBytes());
        Files.write(new File(dir, "b.txt").toPath(), "abc".getBytes());
        // Init runs after the files are written so that its scan sees them.
        FileChecker.Init(c);

        String md5 = "900150983cd24fb0d6963f7d28e17f72"; // MD5 of "abc"
        assertTrue(FileChecker.IsExist(frame(3, "a.png", md5)));
        // The .txt file exists on disk but is not indexed. The same name under type 4 stays absent
        // until PushFile registers it.
        assertFalse(FileChecker.IsExist(frame(3, "b.txt", md5)));
        assertFalse(FileChecker.IsExist(frame(4, "a.png", md5)));
        FileChecker.PushFile(frame(4, "a.png", md5));
        assertTrue(FileChecker.IsExist(frame(4, "a.png", md5)));

        // CheckFile answers "needs a download": false only for a present file with the same MD5
        assertFalse(FileChecker.CheckFile(frame(3, "a.png", md5)));
        // A single changed hex digit is enough to require a download.
        assertTrue(FileChecker.CheckFile(frame(3, "a.png", "0" + md5.substring(1))));
        assertTrue(FileChecker.CheckFile(frame(3, "gone.png", md5)));
    }
}
