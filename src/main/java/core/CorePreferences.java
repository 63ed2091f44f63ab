package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the session (token and user id), the push notification switches and
 * the key the push server gave this device (genkey).
 */
public class CorePreferences
{
    private SharedPreferences prefs;

    public CorePreferences(Context context)
    {
        prefs = context.getSharedPreferences("core", Context.MODE_PRIVATE);
    }

    /**
     * The session token; null when signed out.
     */
    public String getAuthToken()
    {
        return prefs.getString("auth_token", null);
    }

    public int getUserId()
    {
        return prefs.getInt("pid", 0);
    }

    /**
     * Stores the session; a null or empty token removes it.
     */
    public void setSession(String token, int pid)
    {
        if (token == null || token.length() == 0)
            prefs.edit().remove("auth_token").remove("pid").commit();
        else
            prefs.edit().putString("auth_token", token).putInt("pid", pid).commit();
    }

    public boolean getShowLikes()
    {
        return prefs.getBoolean("show_likes", true);
    }

    public void setShowLikes(boolean show)
    {
        prefs.edit().putBoolean("show_likes", show).commit();
    }

    public boolean getShowComments()
    {
        return prefs.getBoolean("show_comments", true);
    }

    public void setShowComments(boolean show)
    {
        prefs.edit().putBoolean("show_comments", show).commit();
    }

    public String getGenKey()
    {
        return prefs.getString("genkey", null);
    }

    public void setGenKey(String genKey)
    {
        prefs.edit().putString("genkey", genKey).commit();
    }
}
