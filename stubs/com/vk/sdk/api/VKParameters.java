// Stand-in for the VK Android SDK 1.x VKParameters (com.vk.sdk.api.VKParameters): the
// parameters of an API method call.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
    /** Key, value, key, value, ... */
    public static VKParameters from(Object... args) {
        VKParameters p = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2)
            p.put(String.valueOf(args[i]), args[i + 1]);
        return p;
    }
}
