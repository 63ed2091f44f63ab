package tortevan.es.summer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Not a test: the README's start command. Starts the backend replacement and the launcher, and
 * writes what the screen shows to target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenRun {

    @Test
    public void run() throws Exception {
        BackendServer.start();
        View screen = Robolectric.buildActivity(StartScreen.class).setup().get().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 30; frame++) // the snow falls a little
            screen.draw(new Canvas(shot));
        File png = new File(System.getProperty("test.out.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The start screen is in " + png.getAbsolutePath());
        BackendServer.stop();
    }
}
