// Stand-in for the Facebook Android SDK's LoginManager (com.facebook.login.LoginManager), a
// sign-in service that can't be reached here. No network: a login reports success, later on the
// main thread, for the profile the stand-in holds (set by a run or a test with setProfile), or
// cancel when none is set.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static volatile JSONObject profile;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The Facebook user a login signs in: id, name, email and ids_for_business (app id -> the
     * user's id in that app; may be empty). A null id clears it, so logins cancel.
     */
    public static void setProfile(String id, String name, String email, Map<String, String> idsForBusiness) {
        if (id == null) {
            profile = null;
            return;
        }
        try {
            JSONArray ids = new JSONArray();
            if (idsForBusiness != null)
                for (Map.Entry<String, String> e : idsForBusiness.entrySet())
                    ids.put(new JSONObject().put("id", e.getValue()).put("app", new JSONObject().put("id", e.getKey())));
            profile = new JSONObject().put("id", id).put("name", name).put("email", email)
                    .put("ids_for_business", new JSONObject().put("data", ids));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final JSONObject me = profile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (cb == null)
                    return;
                if (me == null) {
                    cb.onCancel();
                } else {
                    cb.onSuccess(new LoginResult(new AccessToken(me)));
                }
            }
        });
    }

    /** The stand-in keeps no Facebook session, so there is nothing to end. */
    public void logOut() {
    }
}
