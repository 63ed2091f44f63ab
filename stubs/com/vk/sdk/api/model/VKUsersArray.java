// Stand-in for the VK Android SDK 1.x VKUsersArray (com.vk.sdk.api.model.VKUsersArray): the users
// of an API answer {"response": [user, ...]}.
package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class VKUsersArray extends ArrayList<VKApiUser> {
    public VKUsersArray parse(JSONObject response) throws JSONException {
        JSONArray users = response.getJSONArray("response");
        for (int i = 0; i < users.length(); i++)
            add(new VKApiUser().parse(users.getJSONObject(i)));
        return this;
    }
}
