// Stand-in for the Facebook Android SDK's AccessToken (com.facebook.AccessToken): the token a
// stand-in login issues, for the profile (the me-request's JSON) it was issued for.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
