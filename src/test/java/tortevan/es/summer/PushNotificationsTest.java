/*
 * Tests push handling end to end against the local backend server. A push broadcast is sent, the
 * intent service started by the receiver is run until it stops itself, and notification 786 is
 * inspected. setUp resets the server, nulls the container's static instance and signs out, so each
 * test starts without earlier sessions or messages. The tests cover push key registration, the
 * combined like and comment notification, the show settings, own actions and sign-out, promotions
 * with and without an image or URL, the action icon on older Android versions, and message types
 * that post nothing.
 */
package tortevan.es.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Looper;

import backend.BackendServer;

import Requests.RequestSignIn;

import core.Core;
import core.GCMContainer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import tools.Until;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * A user id that differs from the signed-in user, so likes and comments from it count as
     * another user's.
     */
    private static final int OTHER = 999;

    private Application app;
    private BackendServer server;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        server.reset();
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        // The static field would otherwise survive between tests in the same JVM.
        Field f = GCMContainer.class.getDeclaredField("instance"); // a new process holds no messages
        f.setAccessible(true);
        f.set(null, null);
        // Signing out here means no session left by an earlier test is seen by pushes.
        Core.getInstance().signOut();
    }

    private BackendServer.User signIn() {
        // Registers the account on the server, then signs in through the real request and waits
        // for the session.
        BackendServer.User me = server.addUser("me@example.com", "secret", "Me");
        new RequestSignIn().Request("me@example.com", "secret");
        Until.done(() -> Core.getInstance().isSigned());
        return me;
    }

    /** Sends the push broadcast as GCM would, then runs the service the receiver started. */
    private void push(String type, String... extras) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // A null type leaves message_type unset, as for an ordinary message.
        // deletedAndSendErrorMessagesPostNothing passes the other types.
        if (type != null)
            push.putExtra("message_type", type);
        // Extras come as key and value pairs; an odd count would fail on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2)
            push.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts the service, so the test builds and starts it itself with the
        // captured intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Once the service has stopped itself, the notifications can be checked right away.
        Until.done(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    private Notification posted() {
        // All pushes here use id 786, so a later one replaces the earlier notification, as the
        // size check of 1 shows.
        Notification n = notifications.getNotification(786);
        assertNotNull("notification 786 posted", n);
        return n;
    }

    private static String text(Notification n, String key) {
        CharSequence s = n.extras.getCharSequence(key);
        return s == null ? null : s.toString();
    }

    private int largeIconColor(Notification n) {
        // Assumes the large icon loads as a BitmapDrawable; its center pixel stands for its color.
        Bitmap b = ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void startRegistersThePushKeyAndLaterActionsReachTheServer() {
        BackendServer.User me = signIn();
        Robolectric.buildActivity(StartScreen.class).setup();
        // Waits for both a generated key in preferences and a key record tied to the user's id.
        Until.done(() -> Core.getInstance().getPreferences(app).getGenKey() != null
                && server.pushKeys().stream().anyMatch(k -> k.uid() != null && k.uid() == me.id));
        String genKey = Core.getInstance().getPreferences(app).getGenKey();
        // The same push key is registered twice: once under the generated key with no user, and
        // once under the account.
        BackendServer.PushKey common = server.pushKeys().stream().filter(k -> k.uid() == null && genKey.equals(k.genkey())).findFirst().get();
        BackendServer.PushKey account = server.pushKeys().stream().filter(k -> k.uid() != null && k.uid() == me.id).findFirst().get();
        assertEquals(common.key(), account.key());

        // Action 7 must reach the server carrying the same generated key.
        Core.getInstance().sendAction(7);
        Until.done(() -> !server.actions().isEmpty());
        assertEquals(genKey, server.actions().get(0).genkey());
        assertEquals(7, server.actions().get(0).act());
    }

    @Test
    public void likesAndCommentsAreCountedInOneNotificationThatOpensTheApp() {
        Core.getInstance().setContext(app);
        BackendServer.User me = signIn();
        // act 2 is a comment with its text in msg; act 1 below is a like.
        push(null, "act", "2", "subj", "" + OTHER, "msg", "Nice shot");
        Notification n = posted();
        assertEquals("1 new comment", text(n, Notification.EXTRA_TITLE));
        assertEquals("Nice shot", text(n, Notification.EXTRA_TEXT));

        push(null, "act", "1", "subj", "" + OTHER);
        // The second push updates the one notification and now counts both kinds.
        assertEquals("1 new like & 1 new comment", text(posted(), Notification.EXTRA_TEXT));
        push(null, "act", "1", "subj", "" + OTHER);
        push(null, "act", "2", "subj", "" + OTHER, "msg", "Again");
        n = posted();
        // After several events the title is the app's name rather than a count.
        assertEquals("Summer Photo", text(n, Notification.EXTRA_TITLE));
        assertEquals("2 new likes & 2 new comments", text(n, Notification.EXTRA_TEXT));
        assertEquals(1, notifications.size());

        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartScreen.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void settingsOwnActionsAndSigningOutKeepNotificationsAway() throws Exception {
        Core.getInstance().setContext(app);
        // the start's push key first: then no key request with the session can answer after the sign-out
        Until.done(() -> !server.pushKeys().isEmpty());
        BackendServer.User me = signIn();
        // With likes hidden, a like posts nothing while a comment still does.
        Core.getInstance().getPreferences(app).setShowLikes(false);
        push(null, "act", "1", "subj", "" + OTHER);
        assertEquals(0, notifications.size());
        push(null, "act", "2", "subj", "" + OTHER);
        assertEquals(1, notifications.size());
        ((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).cancelAll();

        // After cancelAll, likes are shown again but comments are hidden, so a comment posts
        // nothing.
        Core.getInstance().getPreferences(app).setShowLikes(true);
        Core.getInstance().getPreferences(app).setShowComments(false);
        push(null, "act", "2", "subj", "" + OTHER);
        assertEquals(0, notifications.size());

        for (String name : new String[] {"sid", "pid"}) { // a push that starts a new process: no session in memory
            Field f = Core.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("sid") ? "" : 0);
        }
        // A like whose subject is the user's own id posts nothing, even with the session fields
        // cleared.
        push(null, "act", "1", "subj", "" + me.id);
        assertEquals(0, notifications.size());

        // After sign-out, a like from another user posts nothing either.
        Core.getInstance().signOut();
        push(null, "act", "1", "subj", "" + OTHER);
        assertEquals(0, notifications.size());
    }

    @Test
    public void promotionShowsTheServersImageAndItsButtonOpensTheUrl() throws Exception {
        BackendServer.User u = server.addUser("shop@example.com", "pw", "Shop");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.addPhoto(u.id, png.toByteArray()); // signed out: promotions reach everyone

        // act 3 is a promotion carrying a title, text, image URL, link and button label.
        push(null, "act", "3", "title", "Summer sale", "msg", "Frames half price", "img", server.user(u.id).photo,
                "url", "http://www.gallery-app.example/sale", "btn", "Open");
        Notification n = posted();
        assertEquals("Summer sale", text(n, Notification.EXTRA_TITLE));
        assertEquals("Frames half price", text(n, Notification.EXTRA_TEXT));
        int c = largeIconColor(n); // the server's JPEG thumbnail of a red picture
        assertTrue(Color.red(c) > 240 && Color.green(c) < 16 && Color.blue(c) < 16);
        // Tapping the body opens the app; only the button opens the URL.
        assertEquals(StartScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        Notification.Action button = n.actions[0];
        assertEquals("Open", button.title.toString());
        // Sending the button's intent cancels notification 786 and starts a view activity for the
        // URL.
        button.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(786));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.gallery-app.example/sale", view.getDataString());
    }

    @Test
    public void promotionWithoutImageOrUrlShowsTheLauncherIconAndItsButtonOpensTheApp() throws Exception {
        // The image URL names a photo the server lacks and no url is given. So the icon falls back
        // to the launcher icon and the button to the start screen.
        push(null, "act", "4", "title", "News", "msg", "Try the new stickers", "img", "http://photos.example/files/p404", "btn", "Show");
        Notification n = posted();
        Bitmap launcher = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.ic_launcher, null)).getBitmap();
        // Compared by the center pixel only.
        assertEquals(launcher.getPixel(launcher.getWidth() / 2, launcher.getHeight() / 2), largeIconColor(n));
        PendingIntent button = n.actions[0].actionIntent;
        assertEquals(StartScreen.class.getName(), shadowOf(button).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void beforeAndroid6ThePromotionButtonTakesTheBundledIcon() {
        int sdk = Build.VERSION.SDK_INT;
        // The finally block restores the real level so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1); // no Icon class there
        try {
            push(null, "act", "4", "title", "News", "msg", "Try the new stickers", "btn", "Show");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The button icon is the bundled drawable as a resource icon.
        Icon icon = posted().actions[0].getIcon();
        assertEquals(Icon.TYPE_RESOURCE, icon.getType());
        assertEquals(R.drawable.ic_stat_action_done, icon.getResId());
    }

    @Test
    public void deletedAndSendErrorMessagesPostNothing() {
        // Both carry a full promotion payload, so only message_type keeps them from posting.
        push("deleted_messages", "act", "3", "title", "Lost", "msg", "x");
        push("send_error", "act", "3", "title", "Lost", "msg", "x");
        assertEquals(0, notifications.size());
    }
}
