package core;

import android.app.Application;

/**
 * The application of every test: like a new run of the app, it starts with no session in memory,
 * so a session left by an earlier test can't reach the server (and sign the app out) later on.
 */
public class FreshStartApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Core.getInstance().signOut();
    }
}
