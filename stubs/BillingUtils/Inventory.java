// Stand-in for Inventory of Google's Play billing v3 helper (kept here in package BillingUtils):
// the answer of an inventory query, the listings asked for and the purchases owned.
package BillingUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    /** The listing of a SKU that the query asked details for, else null. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
