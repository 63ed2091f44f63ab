// Stand-in for the VK Android SDK 1.x VKSdk (com.vk.sdk.VKSdk), a sign-in service that can't be
// reached here. No network: authorize gives the listener, later on the main thread, a new token
// for the VK user the stand-in holds (set by a run or a test with setProfile); with none set
// nothing happens. users.get (VKRequest) answers that user.
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.model.VKApiUser;

public class VKSdk {
    private static VKSdkListener listener;
    private static volatile VKApiUser profile;

    private VKSdk() {
    }

    /** The VK user an authorization signs in; a null first name clears it. photo100 may be null. */
    public static void setProfile(int id, String firstName, String lastName, String photo100) {
        if (firstName == null) {
            profile = null;
            return;
        }
        VKApiUser u = new VKApiUser();
        u.id = id;
        u.first_name = firstName;
        u.last_name = lastName;
        u.photo_100 = photo100;
        profile = u;
    }

    /** The user the stand-in holds, or null. */
    public static VKApiUser getProfile() {
        return profile;
    }

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static void authorize(String... scope) {
        final VKSdkListener l = listener;
        final VKApiUser u = profile;
        if (l == null || u == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.onReceiveNewToken(new VKAccessToken(String.valueOf(u.id)));
            }
        });
    }
}
