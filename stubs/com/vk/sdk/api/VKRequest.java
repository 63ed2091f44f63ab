// Stand-in for the VK Android SDK 1.x VKRequest (com.vk.sdk.api.VKRequest); no network. It serves
// users.get from the user the stand-in holds (VKSdk.setProfile): the answer, given later on the
// main thread, is {"response": [the user, when its id is among user_ids]}. Any other method is
// answered with an error.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class VKRequest {
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }

    private final String method;
    private final VKParameters params;

    public VKRequest(String method, VKParameters params) {
        this.method = method;
        this.params = params;
    }

    public void executeWithListener(final VKRequestListener listener) {
        final Object answer = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (answer instanceof VKError)
                    listener.onError((VKError) answer);
                else
                    listener.onComplete(new VKResponse((JSONObject) answer));
            }
        });
    }

    private Object answer() {
        if (!"users.get".equals(method))
            return new VKError(3, "Unknown method passed: " + method);
        JSONArray users = new JSONArray();
        VKApiUser u = VKSdk.getProfile();
        Object ids = params.get("user_ids");
        try {
            if (u != null && ids != null && Arrays.asList(String.valueOf(ids).split(",")).contains(String.valueOf(u.id))) {
                JSONObject o = new JSONObject().put("id", u.id).put("first_name", u.first_name).put("last_name", u.last_name);
                if (u.photo_100 != null)
                    o.put("photo_100", u.photo_100);
                users.put(o);
            }
            return new JSONObject().put("response", users);
        } catch (JSONException e) {
            return new VKError(1, e.getMessage());
        }
    }
}
