// Stand-in for the VK Android SDK 1.x VKUIHelper (com.vk.sdk.VKUIHelper). The stand-in opens no
// VK screens, so it has no activities or results to follow.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
    private VKUIHelper() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent result) {
    }
}
