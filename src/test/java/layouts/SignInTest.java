/*
 * Robolectric tests of the sign-in screens (LoginSelectorLayout, RegisterLayout,
 * ConfirmRegisterLayout, InternalWeb) against the server from BackendServer. setUp signs the app,
 * starts and resets the server, signs Core out, clears the Facebook and VK profiles, and counts
 * calls of LoginSelectorLayout.doneCallBack in done. tearDown clears that callback and requires
 * the server's cleartext() list to be empty. Robolectric does not launch screens that another
 * screen starts, so follow and social build them from the next started Intent and pass results
 * back with receiveResult. A result of 100 marks a user who is already signed in or has just
 * registered.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import backend.BackendServer;

import com.facebook.login.LoginManager;
import com.vk.sdk.VKSdk;

import core.Core;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tortevan.es.core.R;
import tools.Until;

/** Sign-in, registration, restore and Facebook/VK sign-in against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer server;
    /**
     * JUnit makes a new instance for each test, so the count starts at 0 in each one.
     */
    private int done;

    @Before
    public void setUp() {
        signApp();
        server = BackendServer.start();
        server.reset();
        Core.getInstance().signOut();
        // Null profiles mean no social account is available; noSocialProfileDoesNothing relies on
        // this.
        LoginManager.setProfile(null, null, null, null);
        VKSdk.setProfile(0, null, null, null);
        // The field is static, so it is set for each test and cleared again in tearDown.
        LoginSelectorLayout.doneCallBack = () -> done++;
    }

    @After
    public void tearDown() {
        LoginSelectorLayout.doneCallBack = null;
        // passwords, login ids and the session token went over HTTPS only
        assertEquals(Collections.emptyList(), server.cleartext());
    }

    /** An installed app is signed; the VK and Facebook set-up of the sign-in screen read the certificate. */
    static void signApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Changes the PackageInfo that Robolectric keeps for this package, so code that reads the
        // app's signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
    }

    /** Gives an answer that should not come the time to arrive. */
    static void settle() throws InterruptedException {
        // A fixed wait, then the queued main-looper work is run. It is used where a test checks
        // that something did not happen, so there is no condition to wait for.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Activity login() {
        return Robolectric.buildActivity(LoginSelectorLayout.class).setup().get();
    }

    static Intent nextStarted() {
        // Takes the next recorded Intent off the queue and returns null when there is none, which
        // the later null checks rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen of the next started Intent, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Class<T> cls) {
        Intent i = nextStarted();
        // Fails if the next started screen is of another class.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    @Test
    public void emailSignIn() throws InterruptedException {
        BackendServer.User bob = server.addUser("bob@mail.example", "secret1", "Bob");
        // this account's name is not an e-mail and its password is short: nothing may be sent
        server.addUser("bob", "12345", "Bad");
        Activity a = login();
        type(a, R.id.email_txt, "bob");
        type(a, R.id.pass_txt, "12345");
        a.findViewById(R.id.signin_btn).performClick();
        // Local checks: "bob" is not an e-mail and "12345" is too short, so both fields show
        // errors, and even after settle nobody is signed in.
        assertEquals(a.getString(R.string.invalid_email), ((EditText) a.findViewById(R.id.email_txt)).getError().toString());
        assertEquals(a.getString(R.string.invalid_pass), ((EditText) a.findViewById(R.id.pass_txt)).getError().toString());
        settle();
        assertFalse(Core.getInstance().isSigned());

        type(a, R.id.email_txt, "bob@mail.example");
        type(a, R.id.pass_txt, "wrong12");
        a.findViewById(R.id.signin_btn).performClick();
        // The wrong password gets past local checks; the outcome is a toast with
        // wrong_auth_login_pass, and the screen stays open.
        Until.done(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.wrong_auth_login_pass), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        type(a, R.id.pass_txt, "secret1");
        a.findViewById(R.id.signin_btn).performClick();
        Until.done(a::isFinishing);
        assertEquals(bob.id, Core.getPid());
        assertEquals("Bob", Core.getInstance().getUser().name);
        // A successful sign-in calls doneCallBack exactly once.
        assertEquals(1, done);

        // already signed in: the screen ends at once with 100
        Activity again = login();
        // A second sign-in screen finishes at once with result 100.
        assertTrue(again.isFinishing());
        assertEquals(100, shadowOf(again).getResultCode());
    }

    @Test
    public void registerThenUsedEmailAndRestore() {
        ActivityController<LoginSelectorLayout> lc = Robolectric.buildActivity(LoginSelectorLayout.class).setup();
        Activity a = lc.get();
        a.findViewById(R.id.register).performClick();
        Activity reg = follow(RegisterLayout.class).get();
        type(reg, R.id.name_txt, "Ann");
        type(reg, R.id.email_txt, "ann@mail.example");
        type(reg, R.id.pass_txt, "annpass");
        reg.findViewById(R.id.register).performClick();
        Until.done(reg::isFinishing);
        assertEquals(100, shadowOf(reg).getResultCode());
        assertTrue(Core.getInstance().isSigned());
        // Delivers the register screen's 100 to the sign-in screen as the system would; the
        // sign-in screen then finishes too.
        shadowOf(a).receiveResult(new Intent(a, RegisterLayout.class), 100, null);
        Until.done(a::isFinishing);
        assertEquals("Ann", Core.getInstance().getUser().name);
        assertEquals("ann@mail.example", server.user(Core.getPid()).email);
        assertEquals(1, done);

        Core.getInstance().signOut();
        Activity reg2 = Robolectric.buildActivity(RegisterLayout.class).setup().get();
        type(reg2, R.id.name_txt, "Ann 2");
        type(reg2, R.id.email_txt, "ann@mail.example");
        type(reg2, R.id.pass_txt, "other1");
        reg2.findViewById(R.id.register).performClick();
        Until.done(() -> ShadowToast.getLatestToast() != null);
        // This toast text is compared literally, not read from a resource.
        assertEquals("this email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(reg2.isFinishing());
        // The duplicate e-mail created no second account.
        assertEquals(1, server.users().size());

        Activity b = login();
        b.findViewById(R.id.restore).performClick();
        Activity web = follow(InternalWeb.class).get();
        // Restore opens InternalWeb, and its WebView must load this page.
        assertEquals("https://www.gallery-app.example/m/restorepass.php",
                shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /** Signs in with the stand-in's profile; a new account goes through the confirm screen with newName. */
    private BackendServer.User social(int button, String newName) {
        ActivityController<LoginSelectorLayout> lc = Robolectric.buildActivity(LoginSelectorLayout.class).setup();
        Activity a = lc.get();
        a.findViewById(button).performClick();
        // A null newName means the account must already exist; otherwise the confirm screen must
        // appear, prefilled with the "name" extra.
        if (newName != null) {
            Intent[] started = new Intent[1];
            // A one-element array lets the lambda keep the Intent it took off the queue, since a
            // lambda cannot assign a local variable.
            Until.done(() -> (started[0] = nextStarted()) != null);
            assertEquals(ConfirmRegisterLayout.class.getName(), started[0].getComponent().getClassName());
            Activity confirm = Robolectric.buildActivity(ConfirmRegisterLayout.class, started[0]).setup().get();
            assertEquals(started[0].getStringExtra("name"), ((EditText) confirm.findViewById(R.id.name_txt)).getText().toString());
            type(confirm, R.id.name_txt, newName);
            confirm.findViewById(R.id.continue_btn).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
            shadowOf(a).receiveResult(started[0], Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        }
        Until.done(a::isFinishing);
        // After finishing, no further screen may have been started.
        assertNull("no confirm screen for an existing account", nextStarted());
        BackendServer.User u = server.user(Core.getPid());
        assertEquals(u.name, Core.getInstance().getUser().name);
        // Signing out here lets the next call start from a signed-out state.
        Core.getInstance().signOut();
        return u;
    }

    @Test
    public void facebookSignIn() {
        LoginManager.setProfile("fb1", "Fay Book", "fay@mail.example", Collections.singletonMap("111", "biz1"));
        BackendServer.User fay = social(R.id.facebook, "Fay");
        assertEquals("Fay", fay.name);
        // A second sign-in with the same Facebook profile gets the same server id, with no confirm
        // screen.
        assertEquals(fay.id, social(R.id.facebook, null).id);

        // another Facebook user is new although an account of Facebook exists
        LoginManager.setProfile("fb2", "Gil Book", "gil@mail.example", Collections.singletonMap("111", "biz2"));
        BackendServer.User gil = social(R.id.facebook, "Gil");
        assertEquals("Gil", gil.name);
        // Two different Facebook ids give two accounts.
        assertEquals(2, server.users().size());
    }

    @Test
    public void vkSignIn() {
        VKSdk.setProfile(77, "Ivan", "Petrov", null);
        BackendServer.User ivan = social(R.id.vk, "Vanya");
        assertEquals("Vanya", ivan.name);
        // The VK id 77 is stored on the server as the string "77".
        assertEquals("77", ivan.vk);
        assertEquals(ivan.id, social(R.id.vk, null).id);
        // Signing in again with VK created no second account.
        assertEquals(1, server.users().size());
    }

    @Test
    public void noSocialProfileDoesNothing() throws InterruptedException {
        Activity a = login();
        a.findViewById(R.id.facebook).performClick();
        a.findViewById(R.id.vk).performClick();
        settle();
        // With no profiles, neither tap starts a screen, signs anyone in or creates an account.
        assertNull(nextStarted());
        assertFalse(a.isFinishing());
        assertFalse(Core.getInstance().isSigned());
        assertEquals(0, server.users().size());
    }
}
