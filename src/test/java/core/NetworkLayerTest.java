/*
 * Each test starts the BackendServer, resets it and signs Core out. It then drives requests whose
 * callbacks arrive asynchronously. The send, ok and fail helpers attach a Rec collector and poll
 * with Until.done until a callback lands. After every test, server.cleartext() must be empty. The
 * tests cover email and social logins, likes, comments, abuse reports and photo lists, purchases,
 * paged and refreshed lists, UserStorage fields, upload progress, and the failure codes 2, -500, 3
 * and 98 with the sign-out they cause.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import DataHelpers.GoodsHelper;
import Requests.*;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.BackendServer;

import data.*;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;
import interfaces.IRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tools.PagedAdapter;
import tools.UserStorage;
import tools.Until;

/** The server calls of the app, through its Requests classes and Core, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest
{
    /**
     * setUp starts and resets server for every test. core is the Core singleton, so its session
     * would carry from one test into the next if setUp did not sign out.
     */
    private BackendServer server;
    private Application app;
    private final Core core = Core.getInstance();

    /**
     * Collects every callback of one request. onNewItems counts as a success just like
     * onRequestOk, and n, the total of both lists, is the stop condition for polling.
     */
    static class Rec implements IRequestCallback
    {
        final List<BaseRequestData> ok = new ArrayList<>();
        final List<ErrorResponse> fail = new ArrayList<>();
        public void onRequestOk(BaseRequestData d) { ok.add(d); }
        public void onNewItems(BaseRequestData d) { ok.add(d); }
        public void onRequestFail(ErrorResponse e) { fail.add(e); }
        int n() { return ok.size() + fail.size(); }
    }

    /**
     * The callbacks are attached before call runs, so a fast answer can't be missed. Until.done
     * then waits until at least one callback, good or bad, has arrived.
     */
    static Rec send(BaseXmlRequest r, Runnable call) throws InterruptedException
    {
        Rec rec = new Rec();
        r.addOnOkCallback(rec);
        r.addOnFailCallback(rec);
        call.run();
        Until.done(() -> rec.n() > 0);
        return rec;
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseRequestData> T ok(BaseXmlRequest r, Runnable call) throws InterruptedException
    {
        Rec rec = send(r, call);
        // The assertion message carries the first failure's code and msg, so a failing test names
        // the server's refusal instead of only reporting false.
        assertTrue(rec.fail.isEmpty() ? "" : rec.fail.get(0).code + " " + rec.fail.get(0).msg, rec.fail.isEmpty());
        // The answer's requestType must equal the request's own, so a callback meant for another
        // request can't pass.
        assertEquals(r.requestType, rec.ok.get(0).requestType);
        // The unchecked cast takes the caller's target type, for example AuthInfo in register or
        // PUser for RequestUserInfo. A mismatch shows up as a ClassCastException at the caller.
        return (T) rec.ok.get(0);
    }

    static ErrorResponse fail(BaseXmlRequest r, Runnable call) throws InterruptedException
    {
        // Only an error may arrive here. The first error is returned so its code can be compared
        // with the protocol codes.
        Rec rec = send(r, call);
        assertTrue(rec.ok.isEmpty());
        return rec.fail.get(0);
    }

    @Before
    public void setUp()
    {
        server = BackendServer.start();
        // reset gives each test a server with no users or photos from earlier tests. The ids
        // assumed later, Lea 1 and Ned 2, depend on that.
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // Core gets the test application as its context and drops any session, so isSigned starts
        // false in every test.
        core.setContext(app);
        core.signOut();
    }

    /** Passwords, login ids and the session token went over HTTPS only. */
    @After
    public void noSecretInCleartext()
    {
        // List.of() equals any empty list, so this passes only when nothing at all was recorded as
        // cleartext.
        assertEquals(List.of(), server.cleartext());
    }

    private AuthInfo register(String email, String name) throws InterruptedException
    {
        RequestRegister reg = new RequestRegister();
        // Every registered account uses the password secret1. The sign-in and wrong-password tests
        // rely on this.
        return ok(reg, () -> reg.Request(app, email, "secret1", name, Core.DEVICE));
    }

    private static byte[] png(int w, int h)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap of the given size as PNG bytes. The upload test compares these exact
        // bytes with what the server stored, and the avatar wait matches on the width 20.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private boolean exists(BaseXmlRequest r, Runnable call) throws InterruptedException
    {
        return ((PExist) ok(r, call)).isExist;
    }

    @Test
    public void emailAccountRegisterSignInUserInfoRenameLogout() throws Exception
    {
        AuthInfo a = register("ann+1@mail.example", "Ann");
        // Registering alone signs the app in. Core holds the sid and pid from the answer, the
        // server maps that sid to the same user, and the token is saved in the preferences.
        assertTrue(core.isSigned());
        assertEquals(a.sid, Core.getSid());
        assertEquals(a.pid, Core.getPid());
        assertEquals(a.pid, (int) server.sessionUser(Core.getSid()));
        assertEquals(Core.getSid(), core.getPreferences(app).getAuthToken());
        RequestIsEmailExist e1 = new RequestIsEmailExist(), e2 = new RequestIsEmailExist();
        assertTrue(exists(e1, () -> e1.Request("ann+1@mail.example")));
        assertFalse(exists(e2, () -> e2.Request("bob@mail.example")));

        core.signOut();
        Rec rec = new Rec();
        // SigninUser takes the callback directly instead of a request object, so the Rec is polled
        // by hand here.
        core.SigninUser(rec, "ann+1@mail.example", "secret1");
        Until.done(() -> rec.n() > 0);
        assertEquals(2, rec.ok.get(0).requestType);
        assertTrue(core.isSigned());
        assertEquals(a.pid, Core.getPid());

        RequestUserInfo info = new RequestUserInfo();
        PUser u = ok(info, () -> info.Request(Core.getPid()));
        assertEquals("Ann", u.name);
        RequestUpdateName upd = new RequestUpdateName();
        // The rename answers the updated user and also changes the server's own record.
        PUser u2 = ok(upd, () -> upd.Request("Ann Lee"));
        assertEquals("Ann Lee", u2.name);
        assertEquals("Ann Lee", server.user(a.pid).name);

        // The sid is kept before logging out, so the server can afterwards be asked whether it
        // still maps to a user.
        String sid = Core.getSid();
        RequestLogout out = new RequestLogout();
        ok(out, () -> out.Request());
        assertNull(server.sessionUser(sid));
    }

    @Test
    public void facebookAndVkLoginsAndExistenceChecks() throws Exception
    {
        RequestLoginFacebook fb = new RequestLoginFacebook();
        // A Facebook login needs no earlier account and signs the app in with the returned pid.
        AuthInfo a = ok(fb, () -> fb.Request("fb100", "Bob", "bob@mail.example"));
        assertEquals(a.pid, Core.getPid());
        RequestIsFbExist fe = new RequestIsFbExist();
        assertTrue(exists(fe, () -> fe.Request("fb100")));

        CSocUserInfo carl = CSocUserInfo.CreateFBUser("Carl", "fb200", "carl+fb@mail.example");
        // Carl gets a second Facebook id. getIDSJson sends all his ids, so after the login the
        // server knows biz200 as well, and the same JSON then reports the user as existing.
        carl.fbIDs.add(carl.new FBAccInfo("app1", "biz200"));
        RequestIsFbExist2 f2a = new RequestIsFbExist2(), f2b = new RequestIsFbExist2();
        assertFalse(exists(f2a, () -> f2a.Request(carl.getIDSJson())));
        RequestLoginFacebook2 fb2 = new RequestLoginFacebook2();
        AuthInfo c = ok(fb2, () -> fb2.Request(carl.id, carl.name, carl.email, carl.getIDSJson()));
        assertTrue(server.user(c.pid).fbIds.contains("biz200"));
        assertEquals("carl+fb@mail.example", server.user(c.pid).email);
        assertTrue(exists(f2b, () -> f2b.Request(carl.getIDSJson())));

        RequestIsVKExist v1 = new RequestIsVKExist(), v2 = new RequestIsVKExist();
        // The VK id is unknown before the VK login and known after it. The Weibo id, never
        // registered, reports false.
        assertFalse(exists(v1, () -> v1.Request("300")));
        RequestLoginVK vk = new RequestLoginVK();
        AuthInfo d = ok(vk, () -> vk.Request("300", "Dan Roe", "none"));
        assertEquals("Dan Roe", server.user(d.pid).name);
        assertTrue(exists(v2, () -> v2.Request("300")));
        RequestIsWeiboExist wb = new RequestIsWeiboExist();
        assertFalse(exists(wb, () -> wb.Request("400")));
    }

    @Test
    public void likesCommentsAbuseAndPhotos() throws Exception
    {
        AuthInfo a = register("eve@mail.example", "Eve");
        // Two photos are put into the server directly for the signed-in user, without going
        // through the upload path.
        long p1 = server.addPhoto(a.pid, png(4, 4)).id, p2 = server.addPhoto(a.pid, png(4, 4)).id;

        RequestAddLike like = new RequestAddLike();
        ok(like, () -> like.Request(p1));
        RequestLikesCount lc1 = new RequestLikesCount();
        PLike l = ok(lc1, () -> lc1.Request(p1));
        // count is the photo's total likes and my is the current user's own like. After one like
        // both are 1, and after the unlike count is 0.
        assertEquals(1, l.count);
        assertEquals(1, l.my);
        RequestRemLike unlike = new RequestRemLike();
        ok(unlike, () -> unlike.Request(p1));
        RequestLikesCount lc2 = new RequestLikesCount();
        assertEquals(0, ((PLike) ok(lc2, () -> lc2.Request(p1))).count);

        RequestAddComment c1 = new RequestAddComment(), c2 = new RequestAddComment();
        // The ampersand must survive the XML request and the answer unchanged.
        PComment first = ok(c1, () -> c1.Request(p1, "nice & sunny"));
        assertEquals("nice & sunny", first.text);
        assertEquals("Eve", first.authName);
        ok(c2, () -> c2.Request(p1, "second"));
        RequestComments list = new RequestComments();
        PhotonArray<PComment> cs = ok(list, () -> list.Request(app, p1));
        assertEquals(2, cs.array.size());
        // Comments come back in non-decreasing time, oldest first.
        assertTrue(cs.array.get(0).time <= cs.array.get(1).time);
        RequestRemComment rem = new RequestRemComment();
        ok(rem, () -> rem.Request(first.id));
        RequestCommentsCount cc = new RequestCommentsCount();
        // Two comments added and one removed leave 1, read as the string under cnt.
        assertEquals("1", ((CVarContainer) ok(cc, () -> cc.Request(p1))).getString("cnt"));

        RequestAddAbuse abuse = new RequestAddAbuse();
        ok(abuse, () -> abuse.Request(p2, 4));
        assertEquals(4, server.abuses().get(0).reason());

        RequestPicByIDS byIds = new RequestPicByIDS();
        // Both ids go as one comma-separated string. The pictures come back in that order, with
        // thumbnails on the server's photo host.
        PhotonArray<UPicture> pics = ok(byIds, () -> byIds.Request(p1 + "," + p2));
        assertEquals(p1, pics.array.get(0).id);
        assertEquals(p2, pics.array.get(1).id);
        assertTrue(pics.array.get(0).thumb.startsWith("http://photos.example/"));

        RequestDelPhoto del = new RequestDelPhoto();
        ok(del, () -> del.Request(p1));
        // Deleting one of the two photos leaves one on the server.
        assertEquals(1, server.photos().size());
    }

    @Test
    public void purchaseIsAddedAndListed() throws Exception
    {
        AuthInfo a = register("fay@mail.example", "Fay");
        RequestAddPurchase add = new RequestAddPurchase();
        // The purchase answer echoes the good and ties it to the signed-in user and the app's
        // platform id. The order reference comes back in the purchased list.
        PPurchase p = ok(add, () -> add.Request(GoodsHelper.GOOD_PREMIUM, "order-1"));
        assertEquals(GoodsHelper.GOOD_PREMIUM, p.goodid);
        assertEquals(a.pid, p.uid);
        assertEquals(Core.PLATFORM_ID, p.platform);
        RequestGetPurchased get = new RequestGetPurchased();
        PhotonArray<PPurchase> all = ok(get, () -> get.Request(app));
        assertEquals(1, all.array.size());
        assertEquals("order-1", all.array.get(0).reference);
    }

    @Test
    public void pagedAdapterLoadsEveryPageOnceThenDropsFooter() throws Exception
    {
        AuthInfo a = register("hal@mail.example", "Hal");
        // With 23 photos and pages of 10, an unchanged server would give pages of 10, 10 and 3.
        for (int i = 0; i < 23; i++)
            server.addPhoto(a.pid, png(2, 2));
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(act);
        act.setContentView(list);
        LinearLayout footer = new LinearLayout(act);
        footer.addView(new ProgressBar(act));
        RequestPicByOwnerPaged req = new RequestPicByOwnerPaged();
        req.Init(new ArrayList<>(Arrays.asList(new RequestParam("uid", String.valueOf(a.pid)))));
        // The adapter is built on req.getData(), so its count follows the pages the request loads,
        // with no other update.
        ArrayAdapter<?> adapter = new ArrayAdapter<Object>(act, android.R.layout.simple_list_item_1, req.getData());
        // No start call is made here: the count reaching 10 shows that PagedAdapter loads the
        // first page by itself.
        new PagedAdapter(req, adapter, list, footer);
        Until.done(() -> adapter.getCount() == 10);
        server.addPhoto(a.pid, png(2, 2)); // two new photos shift the pages that follow
        server.addPhoto(a.pid, png(2, 2));
        // Each poll measures and lays out a 20000 px tall list, so the ListView reaches its last
        // rows and further pages get loaded. The poll ends at 25 photos with the footer removed.
        Until.done(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 20000);
            return adapter.getCount() == 25 && list.getFooterViewsCount() == 0;
        });
        // The newest photo, index 24, heads the list, so the pages run newest first. Despite the
        // two-photo shift, each photo must appear exactly once.
        assertEquals(server.photos().get(24).id, ((UPicture) adapter.getItem(0)).id);
        assertFalse(req.hasNext());
        assertEveryPhotoOnce(req.getData());

        // The liked list holds exactly these two photos, with photo 5, the newer photo and the
        // newer like, ahead of photo 3.
        long liked3 = server.photos().get(3).id, liked5 = server.photos().get(5).id;
        RequestAddLike like3 = new RequestAddLike(), like5 = new RequestAddLike();
        ok(like3, () -> like3.Request(liked3));
        ok(like5, () -> like5.Request(liked5));
        RequestLikedPhotoPaged liked = new RequestLikedPhotoPaged();
        liked.Init(new ArrayList<>(Arrays.asList(new RequestParam("uid", String.valueOf(a.pid)))));
        Rec rec = new Rec();
        liked.addOnOkCallback(rec);
        // Without a PagedAdapter, the first page is started by hand and exactly one callback is
        // awaited.
        liked.start();
        Until.done(() -> rec.n() == 1);
        assertEquals(2, liked.getData().size());
        assertEquals(liked5, ((UPicture) liked.getData().get(0)).id);
        assertEquals(liked3, ((UPicture) liked.getData().get(1)).id);
    }

    /** Each photo on the server stands once in the paged list's data. */
    private void assertEveryPhotoOnce(List<?> data)
    {
        for (BackendServer.Photo known : server.photos())
            assertEquals(1, data.stream().filter(p -> ((UPicture) p).id == known.id).count());
    }

    @Test
    public void newerPicturesFromRefreshArePrependedOnce() throws Exception
    {
        AuthInfo a = register("ida@mail.example", "Ida");
        for (int i = 0; i < 15; i++)
            server.addPhoto(a.pid, png(2, 2));
        RequestBestPic req = new RequestBestPic();
        // Init(null) sets up the best list with no extra parameters.
        req.Init(null);
        Rec rec = new Rec();
        req.addOnOkCallback(rec);
        req.addOnNewCallback(rec);
        req.start();
        Until.done(() -> rec.n() == 1);
        // The first page holds ten of the fifteen photos.
        assertEquals(10, req.getData().size());
        long n1 = server.addPhoto(a.pid, png(2, 2)).id, n2 = server.addPhoto(a.pid, png(2, 2)).id;
        RequestAddLike like = new RequestAddLike();
        ok(like, () -> like.Request(n1)); // the best photo now, ahead of n2
        req.getNext();
        // Three callbacks in all are awaited: the first page, then two more after getNext. The two
        // new photos must end up at the head, n1 before n2.
        Until.done(() -> rec.n() == 3);
        List<?> data = req.getData();
        assertEquals(n1, ((UPicture) data.get(0)).id); // the refresh answers the best list's page 0
        assertEquals(n2, ((UPicture) data.get(1)).id);
        // All 17 photos are in, and no further page remains.
        assertFalse(req.hasNext());
        assertEveryPhotoOnce(data);
    }

    @Test
    public void userFieldsAreFilledFromOneUserInfoAnswer() throws Exception
    {
        AuthInfo a = register("jo@mail.example", "Jo");
        // The only photo is 20 by 10, so an avatar bitmap 20 wide can only come from it.
        server.addPhoto(a.pid, png(20, 10));
        RequestAddLike like = new RequestAddLike();
        ok(like, () -> like.Request(server.photos().get(0).id));
        TextView name1 = new TextView(app), name2 = new TextView(app), likes = new TextView(app), ups = new TextView(app);
        ImageView ava = new ImageView(app);
        UserStorage us = UserStorage.getInstance();
        us.fillUserField(a.pid, UserStorage.USER_FIELD_NAME, name1, app);
        // The same name field is asked for twice, and both views must get the name.
        us.fillUserField(a.pid, UserStorage.USER_FIELD_NAME, name2, app);
        us.fillUserField(a.pid, UserStorage.USER_FIELD_LIKES, likes, app);
        us.fillUserField(a.pid, UserStorage.USER_FIELD_UPLOADS, ups, app);
        us.fillUserField(a.pid, UserStorage.USER_FIELD_IMG, ava, app);
        Until.done(() -> ava.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ava.getDrawable()).getBitmap().getWidth() == 20);
        assertEquals("Jo", name1.getText().toString());
        assertEquals("Jo", name2.getText().toString());
        // One like and one upload for this user give 1 and 1.
        assertEquals("1", likes.getText().toString());
        assertEquals("1", ups.getText().toString());
    }

    @Test
    public void uploadSendsTokenAndFileWithProgressAndAnswersPicture() throws Exception
    {
        AuthInfo a = register("kim@mail.example", "Kim");
        File f = new File(app.getCacheDir(), "up.png");
        byte[] bytes = png(30, 30);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(bytes); }
        // The horizontal style makes the bar determinate, so its progress can be read back as 100
        // at the end.
        ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        ImageUploader up = new ImageUploader();
        Rec rec = new Rec();
        up.addOnOkCallback(rec);
        up.addOnFailCallback(rec);
        up.Upload(app, f.getPath(), bar);
        Until.done(() -> rec.n() > 0);
        UPicture pic = (UPicture) rec.ok.get(0);
        BackendServer.Photo stored = server.photos().get(0);
        assertEquals(stored.id, pic.id);
        assertEquals(a.pid, stored.uid);
        // The server keeps the exact uploaded bytes, under the signed-in user.
        assertTrue(Arrays.equals(bytes, stored.data));
        assertEquals(100, bar.getProgress());
        assertTrue(pic.path.startsWith("http://photos.example/") && pic.link.length() > 0);
    }

    /** Lea (id 1), Ned (id 2) and Lea's 12 photos; req is set to page through them. */
    private Rec pagedOfLeaAndNed(int lea, RequestPicByOwnerPaged req) throws Exception
    {
        // Ned is added after the registered Lea, so on a reset server he gets id 2.
        server.addUser("ned@mail.example", "secret1", "Ned");
        for (int i = 0; i < 12; i++)
            server.addPhoto(lea, png(2, 2));
        req.Init(new ArrayList<>(Arrays.asList(new RequestParam("uid", String.valueOf(lea)))));
        Rec rec = new Rec();
        req.addOnOkCallback(rec);
        req.addOnFailCallback(rec);
        return rec;
    }

    @Test
    public void wrongPasswordAndNetworkErrorReachFailCallback() throws Exception
    {
        RequestPicByOwnerPaged paged = new RequestPicByOwnerPaged();
        // The first page is loaded while the server is up, so getNext later has a page to continue
        // from.
        Rec pages = pagedOfLeaAndNed(register("lea@mail.example", "Lea").pid, paged);
        paged.start();
        Until.done(() -> pages.n() == 1);
        File f = new File(app.getCacheDir(), "up.png");
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(png(4, 4)); }
        core.signOut();
        RequestSignIn in = new RequestSignIn();
        // Code 2 is a wrong login or password, and the app stays signed out.
        assertEquals(2, fail(in, () -> in.Request("lea@mail.example", "wrong1")).code);
        assertFalse(core.isSigned());

        // With the server stopped, each of the following ends in code -500: a user-info request,
        // an upload without a progress bar, and the next page.
        BackendServer.stop();
        try
        {
            RequestUserInfo info = new RequestUserInfo();
            assertEquals(-500, fail(info, () -> info.Request(1)).code);
            ImageUploader up = new ImageUploader();
            Rec rec = new Rec();
            up.addOnFailCallback(rec);
            up.Upload(app, f.getPath(), null);
            Until.done(() -> rec.n() > 0);
            assertEquals(-500, rec.fail.get(0).code);
            paged.getNext();
            Until.done(() -> pages.n() == 2);
            assertEquals(-500, pages.fail.get(0).code);
            // No name can arrive while the server is down. The poll after the restart checks that
            // Ned's name still comes.
            UserStorage.getInstance().fillUserField(2, UserStorage.USER_FIELD_NAME, new TextView(app), app);
        }
        finally
        {
            // The server is restarted whether or not the assertions above pass.
            server = BackendServer.start();
        }
        // the same accounts and photos again: the failed page and user info are asked again
        pagedOfLeaAndNed(server.addUser("lea@mail.example", "secret1", "Lea").id, new RequestPicByOwnerPaged());
        // The page that failed is asked for again and now brings all 12 of Lea's photos.
        paged.getNext();
        Until.done(() -> paged.getData().size() == 12);
        TextView ned = new TextView(app);
        Until.done(() -> {
            // fillUserField is called again in every poll until the name shows.
            UserStorage.getInstance().fillUserField(2, UserStorage.USER_FIELD_NAME, ned, app);
            return ned.getText().toString().equals("Ned");
        });
    }

    @Test
    public void unknownOrExpiredTokenSignsOutBeforeFailing() throws Exception
    {
        register("max@mail.example", "Max");
        RequestLogout out = new RequestLogout();
        ok(out, () -> out.Request());
        // Logout ended the session on the server only. Core still counts as signed in, so the next
        // request carries an unknown token.
        assertTrue(core.isSigned());
        RequestGetPurchased get = new RequestGetPurchased();
        Rec rec = new Rec();
        get.addOnFailCallback(new IRequestCallback()
        {
            public void onRequestOk(BaseRequestData d) { }
            public void onNewItems(BaseRequestData d) { }
            // Checking inside the callback proves the sign-out happened before the fail callback
            // ran, not after it.
            public void onRequestFail(ErrorResponse e) { rec.fail.add(e); assertFalse(core.isSigned()); }
        });
        get.Request(app);
        Until.done(() -> rec.n() > 0);
        // Code 3 is the unknown token, and the saved token is cleared too.
        assertEquals(3, rec.fail.get(0).code);
        assertNull(core.getPreferences(app).getAuthToken());

        register("max2@mail.example", "Max");
        // After expireSession the server answers 98 for this token, which also signs the app out.
        server.expireSession(Core.getSid());
        RequestUpdateName upd = new RequestUpdateName();
        assertEquals(98, fail(upd, () -> upd.Request("Maxim")).code);
        assertFalse(core.isSigned());
    }
}
