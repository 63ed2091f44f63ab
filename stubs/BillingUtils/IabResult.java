// Stand-in for IabResult of Google's Play billing v3 helper (kept here in package BillingUtils):
// the outcome of a billing operation, a response code (0 = OK) and a message.
package BillingUtils;

public class IabResult {
    public static final int OK = 0;
    /** The purchase flow ended without payment. */
    public static final int UNPAID = 1;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
