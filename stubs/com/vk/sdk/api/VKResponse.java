// Stand-in for the VK Android SDK 1.x VKResponse (com.vk.sdk.api.VKResponse): the JSON answer
// of an API method call.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public JSONObject json;

    VKResponse(JSONObject json) {
        this.json = json;
    }
}
