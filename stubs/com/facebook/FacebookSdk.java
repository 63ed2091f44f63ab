// Stand-in for the Facebook Android SDK's FacebookSdk (com.facebook.FacebookSdk), a sign-in
// service that can't be reached here: there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
