// Stand-in for the Facebook Android SDK's CallbackManager (com.facebook.CallbackManager). The
// stand-in login opens no Facebook screen, so no activity result is ever Facebook's.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
