/*
 * Tests an asynchronous stream copy that shows a loading dialog while it runs. A 5000-byte stream
 * must arrive intact, the callback must run exactly once and the dialog must be dismissed
 * afterwards. A stream whose read throws must let the task finish without another callback.
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StreamCopierTest {

    @Test
    public void copiesUnderTheLoadingDialogAndCallsBackOnlyWhenTheCopyWorked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] data = new byte[5000];
        // The cast wraps i every 256 values, so a misplaced or dropped chunk would change the
        // bytes compared later.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AtomicInteger done = new AtomicInteger();
        StreamCopier copier = new StreamCopier(activity, new ByteArrayInputStream(data), out, done::incrementAndGet);
        copier.execute();
        // The dialog is showing right after execute, before the copy is awaited.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(tortevan.es.core.R.string.loading),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        Until.done(() -> copier.getStatus() == AsyncTask.Status.FINISHED);
        assertArrayEquals(data, out.toByteArray());
        assertEquals(1, done.get());
        assertFalse(dialog.isShowing());

        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                // Every read fails, so the copy fails on its first read.
                throw new IOException("gone");
            }
        };
        StreamCopier failing = new StreamCopier(activity, broken, new ByteArrayOutputStream(), done::incrementAndGet);
        failing.execute();
        Until.done(() -> failing.getStatus() == AsyncTask.Status.FINISHED);
        // Still 1 from the first copy: the failed copy did not call back.
        assertEquals(1, done.get());
    }
}
