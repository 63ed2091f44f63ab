// Stand-in for SkuDetails of Google's Play billing v3 helper (kept here in package BillingUtils):
// the store listing of one SKU. Its price is what IabHelper.setPrice gave (empty when none).
package BillingUtils;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
