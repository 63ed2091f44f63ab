/*
 * Tests the store activity against a local BackendServer, with the billing helper reset and the
 * user signed out before each test. open() builds the store, and goods() unwraps the list's header
 * adapter to reach the GoodsAdapter. row() builds a fresh row from that adapter for text checks.
 * The tests cover prices from billing, a buy that leaves nothing owned, and the sign-in row and
 * flow for goods kept with the account. They also cover purchases read from and posted to the
 * server, the other-app rows that open a market link, and the toast shown when the server rejects
 * the session.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import Adapters.GoodsAdapter;
import BillingUtils.IabHelper;
import DataHelpers.GoodsHelper;
import Requests.RequestAddPurchase;
import backend.BackendServer;
import core.Core;
import data.ErrorResponse;
import interfaces.BaseRequestData;
import interfaces.IAdReceiverCallback;
import interfaces.IRequestCallback;
import tools.PackageInfoHolder;
import tools.PkgInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tortevan.es.R;
import tools.Until;

/** The store: goods after billing setup, buying, sign-in, server purchases, other apps, errors. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private BackendServer server;
    private StoreActivity store;

    @Before
    public void setUp() {
        // reset() is called so that state from an earlier test on the same server does not carry
        // over.
        server = BackendServer.start();
        server.reset();
        // Core gets the application context before any request in the test runs.
        Core.getInstance().setContext(RuntimeEnvironment.getApplication());
        Core.getInstance().signOut();
        IabHelper.resetForTest();
    }

    private void open() {
        store = Robolectric.buildActivity(StoreActivity.class).setup().get();
    }

    private GoodsAdapter goods() {
        ListView list = store.findViewById(R.id.list);
        // The ListView has header views, so its adapter is a HeaderViewListAdapter. The
        // GoodsAdapter is the wrapped one, and its positions skip the header.
        return (GoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View row(int pos) {
        // getView with a null convertView builds a new row each time, so the row reflects the
        // adapter's current state rather than a cached view on screen.
        return goods().getView(pos, null, store.findViewById(R.id.list));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * answers counts both successful and failed replies, so a test can wait for a given number of
     * them.
     */
    private int answers;
    /**
     * onNewItems is not counted.
     */
    private final IRequestCallback counted = new IRequestCallback() {
        public void onRequestOk(BaseRequestData data) { answers++; }
        public void onNewItems(BaseRequestData data) { }
        public void onRequestFail(ErrorResponse error) { answers++; }
    };

    /** Signs in a new account on the server, as the sign-in screen does. */
    private void signIn() {
        // The account is added only while the server has no users, so a second signIn() in the
        // same test reuses it.
        if (server.users().isEmpty())
            server.addUser("buyer@example.com", "secret1", "Buyer");
        Core.getInstance().SigninUser(counted, "buyer@example.com", "secret1");
        // Blocks until Core reports a session.
        Until.done(() -> Core.getInstance().isSigned());
    }

    @Test
    public void theGoodsShowAfterBillingSetupAndABuyEndingUnpaidOwnsNothing() {
        // Sets the price that billing reports for the sticker SKU, which row 0 shows.
        IabHelper.setPrice("summer.stickers", "0.99 EUR");
        open();
        // An invisible progress bar means billing setup finished and the goods were filled in.
        assertEquals(View.INVISIBLE, store.findViewById(R.id.progressBar1).getVisibility());

        View first = row(0);
        assertEquals("Sticker pack", text(first, R.id.goods_name));
        assertEquals("0.99 EUR", text(first, R.id.goods_price));
        // signed out: the goods, then the sign-in row
        assertEquals(getString(R.string.signin_btn), text(row(3), R.id.buy_btn));

        // The buy goes through the reset billing helper and does not end paid. The good stays
        // unowned, its price stays, and no toast is shown.
        first.findViewById(R.id.buy_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GoodsHelper.getInstance(store).isPurchasedStickers());
        assertEquals("0.99 EUR", text(row(0), R.id.goods_price));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aGoodKeptWithTheAccountAsksForSignInFirstThenReadsTheServersPurchases() {
        signIn();
        // A sticker purchase is recorded on the server first, so the store has something to read
        // after sign-in.
        RequestAddPurchase earlier = new RequestAddPurchase();
        earlier.addOnOkCallback(counted);
        earlier.Request(GoodsHelper.GOOD_STICKERS, "order-0");
        Until.done(() -> answers == 2); // its answer renews the session, so sign out after it
        Core.getInstance().signOut();
        open();
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects row 2's good to carry an id of at least 20000. Tapping that row's buy
        // button while signed out opens LoginSelectorLayout instead of billing.
        assertTrue(GoodsHelper.getInstance(store).getGoods(2).myPhotoframesID >= 20000);
        row(2).findViewById(R.id.buy_btn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginSelectorLayout.class.getName(), next.getComponent().getClassName());

        signIn(); // then the sign-in screen hands on, as it does once the user is loaded
        // Calling the static doneCallBack after signing in makes the store read the server's
        // purchases, which marks the stickers bought.
        LoginSelectorLayout.doneCallBack.onCommandDone();
        Until.done(() -> GoodsHelper.getInstance(store).isPurchasedStickers());
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = store.findViewById(R.id.list);
        // Only the rows laid out as children are checked, and none of them may still offer
        // sign-in.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView buy = list.getChildAt(i).findViewById(R.id.buy_btn);
            assertTrue(buy == null || !getString(R.string.signin_btn).equals(buy.getText().toString()));
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Only the tests make the billing stand-in report a SKU owned: it never does so itself. */
    @SuppressWarnings("unchecked")
    private static void markOwnedInStore(String sku, String orderId) throws Exception {
        // Reflection reaches IabHelper's static owned map, which is keyed by SKU and holds the
        // order id as its value.
        Field owned = IabHelper.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Map<String, String>) owned.get(null)).put(sku, orderId);
    }

    @Test
    public void signedInTheServersPurchasesAreOwnedAndAStoreOwnedGoodIsPostedToIt() throws Exception {
        signIn();
        RequestAddPurchase earlier = new RequestAddPurchase();
        earlier.Request(GoodsHelper.GOOD_STICKERS, "order-0");
        // Waiting until the server holds this purchase means the one the store posts later lands
        // at index 1.
        Until.done(() -> server.purchases().size() == 1);
        // The no-ads SKU is owned in billing but not yet on the server, so opening the store
        // should post it.
        markOwnedInStore("summer.noads", "order-1");

        open();
        // Waits until good 1 is known to be on the server, which happens after the post is
        // answered.
        Until.done(() -> GoodsHelper.getInstance(store).isGoodOnServer(1));
        // Index 1 is the purchase the store posted, after the one this test made. Its reference is
        // the billing order id.
        BackendServer.Purchase posted = server.purchases().get(1);
        assertEquals(GoodsHelper.GOOD_NO_ADS, posted.good());
        assertEquals("order-1", posted.reference());
        assertTrue(GoodsHelper.getInstance(store).isPurchasedStickers());
        assertTrue(GoodsHelper.getInstance(store).isAdsRemoved());
        // An owned good shows the owned text in place of a price and hides its buy button.
        assertEquals(getString(R.string.owned_txt), text(row(0), R.id.goods_price));
        assertEquals(View.GONE, row(0).findViewById(R.id.buy_btn).getVisibility());
        // signed in: no sign-in row, the apps follow the goods
        assertTrue(goods().getItem(3) instanceof PkgInfo);
    }

    @Test
    public void anOtherAppOpensItsMarketLinkAndIsGoneOnceInstalled() throws Exception {
        // the server's app lists first, so that they don't arrive while the list is counted; loaded
        // afresh as at a new start, since a load that an earlier test began ended with its looper
        Field context = PackageInfoHolder.class.getDeclaredField("contex");
        context.setAccessible(true);
        context.set(PackageInfoHolder.getInstance(RuntimeEnvironment.getApplication()), null);
        // The listener collects whatever the holder delivers. The test waits for the first
        // delivery and then detaches the listener.
        List<Object> loaded = new ArrayList<>();
        IAdReceiverCallback listener = loaded::add;
        PackageInfoHolder.getInstance(RuntimeEnvironment.getApplication()).addAdvCallback(listener);
        Until.done(() -> !loaded.isEmpty());
        PackageInfoHolder.getInstance(RuntimeEnvironment.getApplication()).remAdvCallback(listener);
        open();
        shadowOf(Looper.getMainLooper()).idle();
        // count is taken with the app lists already in place, so dropping one app is the only
        // later change.
        int count = goods().getCount();
        // Position 4 is an app row: while signed out, the three goods and the sign-in row come
        // before it.
        PkgInfo app = (PkgInfo) goods().getItem(4);
        row(4).findViewById(R.id.buy_btn).performClick();
        ShadowActivity.IntentForResult market = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, market.intent.getAction());
        assertEquals("market://details?id=" + app.namespace, market.intent.getDataString());
        // The market intent is started for a result with expected request code 628, so its answer
        // returns to the store.
        assertEquals(628, market.requestCode);

        Application a = RuntimeEnvironment.getApplication();
        // Registers a launcher activity for the app's package in the shadow PackageManager, which
        // makes the app appear installed.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = app.namespace;
        Intent main = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(main, ri);
        // Returning from the market, even cancelled, makes the store recheck installed apps and
        // drop the one it now finds.
        shadowOf(store).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
        assertEquals(count - 1, goods().getCount());
    }

    @Test
    public void aFailedServerRequestShowsTheServerErrorToast() {
        // A session token the server does not know makes the store's first request fail with an
        // auth error.
        Core.setSid("no-such-token", 7);
        open();
        Until.done(() -> ShadowToast.getLatestToast() != null);
        assertEquals(getString(R.string.wrong_auth_serv_error), ShadowToast.getTextOfLatestToast());
        // That failure also leaves Core signed out.
        assertFalse(Core.getInstance().isSigned());
    }
}
