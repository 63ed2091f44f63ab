// Stand-in for the VK Android SDK 1.x VKAccessToken (com.vk.sdk.VKAccessToken): the token a
// stand-in authorization issues, for the user it names.
package com.vk.sdk;

public class VKAccessToken {
    public String userId;

    VKAccessToken(String userId) {
        this.userId = userId;
    }
}
