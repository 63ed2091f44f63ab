/*
 * Checks the launcher screen under Robolectric. After setup, the snow view must fill the content
 * area and the pick button must show its label. A click then asks for an image through
 * ACTION_GET_CONTENT. The test feeds back a cancelled result first, which must start nothing, and
 * then an OK result carrying a photo URI, which must start MainActivity with that URI as its data.
 */
package tortevan.es.summer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import layouts.MainActivity;
import tortevan.es.summer.snow.SnowView;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void snowAndThePickButtonShowAndAPickedPhotoOpensTheEditor() {
        Activity start = Robolectric.buildActivity(StartScreen.class).setup().get();
        View content = start.findViewById(android.R.id.content), snow = start.findViewById(R.id.snow);
        assertTrue(snow instanceof SnowView && snow.getWidth() == content.getWidth() && snow.getHeight() == content.getHeight());
        Button pick = start.findViewById(R.id.pick_btn);
        assertTrue(pick.isShown());
        assertEquals(start.getString(R.string.pick_photo), pick.getText().toString());

        Uri photo = Uri.parse("content://media/external/images/1");
        // Each round clicks again and reads a fresh request, so both outcomes are checked on the
        // same activity and button in one run.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            pick.performClick();
            ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
            assertEquals("image/*", asked.intent.getType());
            // Clearing the started intents here means getNextStartedActivity below can only return
            // what the result handler starts, so a cancelled result must yield null.
            shadowOf(start).clearNextStartedActivities();
            // The photo URI is attached in both rounds, so only the result code decides whether
            // the editor opens.
            shadowOf(start).receiveResult(asked.intent, result, new Intent().setData(photo));
            Intent editor = shadowOf(start).getNextStartedActivity();
            if (result == Activity.RESULT_CANCELED) {
                assertNull(editor);
            } else {
                assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
                assertEquals(photo, editor.getData());
            }
        }
    }
}
