// Stand-in for the VK Android SDK 1.x VKUtil (com.vk.sdk.util.VKUtil): the SHA-1 fingerprints
// (hex) of a package's signing certificates, as VK asks an app to register them.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class VKUtil {
    private VKUtil() {
    }

    public static String[] getCertificateFingerprint(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            String[] result = new String[signatures == null ? 0 : signatures.length];
            for (int i = 0; i < result.length; i++) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray()))
                    hex.append(String.format("%02X", b));
                result[i] = hex.toString();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
