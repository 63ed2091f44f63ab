// Stand-in for the VK Android SDK 1.x VKApi (com.vk.sdk.api.VKApi): the API method groups.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;

public class VKApi {
    private VKApi() {
    }

    public static VKApiUsers users() {
        return new VKApiUsers();
    }
}
