// Stand-in for the VK Android SDK 1.x VKApiUser (com.vk.sdk.api.model.VKApiUser): one VK user.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUser {
    public int id;
    public String first_name;
    public String last_name;
    public String photo_100;

    /** Reads a user object of an API answer. */
    public VKApiUser parse(JSONObject o) {
        id = o.optInt("id");
        first_name = o.optString("first_name");
        last_name = o.optString("last_name");
        photo_100 = o.has("photo_100") ? o.optString("photo_100") : null;
        return this;
    }
}
