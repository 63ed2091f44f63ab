// Stand-in for Purchase of Google's Play billing v3 helper (kept here in package BillingUtils):
// one owned SKU and its order id.
package BillingUtils;

public class Purchase {
    private final String sku;
    private final String orderId;

    Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}
