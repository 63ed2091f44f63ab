/*
 * Tests the rating prompt's counters, which live in shared preferences, so a Rater built through
 * the private constructor sees what an earlier instance stored. Notifications become visible from
 * the third start and stay hidden after hideNotifications. askToBuy alternates within one
 * instance, starting from false, while the asked flag persists.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaterTest {

    /** A Rater as a new process would make it: the singleton keeps the first context it saw. */
    private static Rater freshRater(Context context) throws Exception {
        // The private constructor gets past getInstance, so every call reads the preferences
        // afresh.
        Constructor<Rater> c = Rater.class.getDeclaredConstructor();
        c.setAccessible(true);
        Rater rater = c.newInstance();
        rater.setContext(context);
        return rater;
    }

    @Test
    public void startsAreCountedAndKeptAcrossInstancesAndNotificationsShowFromTheThirdStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Rater rater = freshRater(context);
        rater.addStart();
        rater.addStart();
        assertFalse(rater.isNotifVisible());

        Rater next = freshRater(context);
        // The count of 2 comes from preferences, not from the first instance.
        assertEquals(2, next.getStartsCount());
        next.addStart();
        assertTrue(next.isNotifVisible());
        // The starts are stored under this preferences file and key.
        assertEquals(3, context.getSharedPreferences("phes_rateme_prefs", Context.MODE_PRIVATE).getInt("starts", 0));

        next.hideNotifications();
        assertFalse(freshRater(context).isNotifVisible());
    }

    @Test
    public void askToBuyAlternatesAndTheAskedFlagIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Rater rater = freshRater(context);
        assertFalse(rater.askToBuy());
        assertTrue(rater.askToBuy());
        // A new instance starts again from false, so the alternation is held only in memory.
        assertFalse(freshRater(context).askToBuy());

        assertFalse(rater.wasAsked());
        rater.setAsked();
        assertTrue(freshRater(context).wasAsked());
    }
}
