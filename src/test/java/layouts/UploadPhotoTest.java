/*
 * Tests the photo upload screen against the local BackendServer with one known account, and the
 * editor's Upload button that reaches it through sign-in. jpeg() writes a 40x30 blue JPEG to the
 * external cache. upload() starts UploadPhoto with that file's path as the "path" extra. The
 * uploaded counter is wired to Core's upload callback in setUp, so tests can check how many times
 * a finished upload reported back. Sign-in and intent-following helpers come from SignInTest.
 */
package layouts;

import static layouts.SignInTest.follow;
import static layouts.SignInTest.nextStarted;
import static layouts.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Requests.RequestSignIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import backend.BackendServer;

import core.Core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pritanor.DrawableManager;

import tools.ImageStorage;

import tortevan.es.core.R;
import tools.Until;

/** UploadPhoto against the backend replacement, and the editor's Upload button that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private int uploaded;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
        server.addUser("up@mail.example", "uppass", "Uploader");
        Core.getInstance().signOut();
        // Counts calls of the callback Core runs after an upload. A fresh callback is set for each
        // test.
        Core.getInstance().setUploadFCallback(() -> uploaded++);
    }

    private void signIn() {
        // Core gets a context before the sign-in request runs.
        Core.getInstance().setContext(app);
        new RequestSignIn().Request("up@mail.example", "uppass");
        Until.done(Core.getInstance()::isSigned);
    }

    private File jpeg() throws IOException {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(app.getExternalCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private Activity upload(File f) {
        return Robolectric.buildActivity(UploadPhoto.class,
                new Intent(app, UploadPhoto.class).putExtra("path", f.getPath())).setup().get();
    }

    @Test
    public void uploadAndShare() throws IOException {
        signIn();
        File f = jpeg();
        Activity a = upload(f);
        // The preview shows the file's bitmap at its own 40-pixel width.
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.previewImgView)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        View share = a.findViewById(R.id.share_btn);
        // The share button appears only when the upload has finished.
        Until.done(() -> share.getVisibility() == View.VISIBLE);
        ProgressBar bar = a.findViewById(R.id.progressBar1);
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, uploaded);
        assertEquals(1, server.photos().size());
        BackendServer.Photo p = server.photos().get(0);
        // The server stored the photo under the signed-in user's id.
        assertEquals(Core.getPid(), p.uid);

        // the local file now is the cached copy of the picture's path
        assertFalse(f.exists());
        // The cache entry is looked up by the URL the test expects for photo p, built from its id.
        // Its file length equals the uploaded bytes.
        String cached = ImageStorage.getFileName("http://photos.example/files/p" + p.id, app);
        assertNotNull(cached);
        assertEquals(p.data.length, new File(cached).length());

        share.performClick();
        // Share starts a chooser that wraps a SEND intent. The intent's text is the photo's public
        // link, built from its id.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://picshare.example/p/" + p.id, send.getStringExtra(Intent.EXTRA_TEXT));

        // the upload callback ran once and was cleared
        Activity second = upload(jpeg());
        Until.done(() -> second.findViewById(R.id.share_btn).getVisibility() == View.VISIBLE);
        // The count stays at 1 after the second upload, because the callback was cleared after the
        // first one.
        assertEquals(1, uploaded);
    }

    @Test
    public void failedUploadCloses() throws IOException {
        // There is no sign-in here, so the server rejects the upload. The screen closes cancelled
        // with the auth error toast, and nothing is stored or counted.
        Activity a = upload(jpeg());
        Until.done(a::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(a.getString(R.string.wrong_auth_serv_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, uploaded);
        assertTrue(server.photos().isEmpty());
    }

    @Test
    public void editorUploadGoesThroughSignIn() throws Exception {
        SignInTest.signApp();
        Activity editor = Robolectric.buildActivity(MainActivity.class,
                new Intent().setData(Photos.photo(80, 60, Color.RED))).setup().get();
        // Waits for the editor to select its loaded photo.
        Until.done(() -> DrawableManager.getInstance().getSelectedObj() != null);
        editor.findViewById(R.id.upload_btn).performClick();

        // While signed out, Upload opens LoginSelectorLayout, and follow() builds that started
        // activity.
        Activity login = follow(LoginSelectorLayout.class).get();
        type(login, R.id.email_txt, "up@mail.example");
        type(login, R.id.pass_txt, "uppass");
        login.findViewById(R.id.signin_btn).performClick();
        // After sign-in the login screen finishes and the editor goes on to start UploadPhoto.
        Until.done(login::isFinishing);
        Intent up = nextStarted();
        assertEquals(UploadPhoto.class.getName(), up.getComponent().getClassName());
        // the JPEG holds the composition: the red photo fills its middle
        Bitmap saved = BitmapFactory.decodeFile(up.getStringExtra("path"));
        assertEquals(MainActivity.dw.getWidth(), saved.getWidth());
        int c = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The loose limits allow for JPEG colour loss around pure red.
        assertTrue(Color.red(c) > 230 && Color.green(c) < 30 && Color.blue(c) < 30);

        // signed in: Upload opens the screen at once
        editor.findViewById(R.id.upload_btn).performClick();
        assertEquals(UploadPhoto.class.getName(), nextStarted().getComponent().getClassName());
    }
}
