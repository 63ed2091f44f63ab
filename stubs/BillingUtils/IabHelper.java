// Stand-in for IabHelper of Google's Play billing v3 helper (kept here in package BillingUtils);
// no store is reachable here. Setup succeeds; an inventory query lists the SKUs asked for (with
// the prices set through setPrice, empty otherwise) and owns nothing; every purchase flow ends
// unpaid (a failure result); nothing here marks a SKU owned (only test code may fill `owned`). The public
// key is taken as given: nothing here is signed, so nothing is checked with it. Answers come
// later on the main thread, as the store's would, and not at all after dispose().
package BillingUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static final Map<String, String> prices = new ConcurrentHashMap<>();
    private static final Map<String, String> owned = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean disposed;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** The price the store lists for a SKU (set by a run or a test). */
    public static void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /** Test code only: forget the prices and owned SKUs set before. */
    public static void resetForTest() {
        prices.clear();
        owned.clear();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        if (querySkuDetails && moreSkus != null)
            for (String sku : moreSkus) {
                String price = prices.get(sku);
                inv.skuDetails.put(sku, new SkuDetails(sku, price == null ? "" : price));
            }
        for (Map.Entry<String, String> e : owned.entrySet())
            inv.purchases.put(e.getKey(), new Purchase(e.getKey(), e.getValue()));
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IabResult.UNPAID, "Purchase of " + sku + " ended unpaid."), null);
            }
        });
    }

    /** No purchase screen is ever started here, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            public void run() {
                if (!disposed)
                    r.run();
            }
        });
    }
}
