// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), which is not
// served here. It makes Trackers that keep their hits; nothing is sent out.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context);
    }

    /** A new tracker; the configuration XML resource must exist (a wrong id throws). */
    public Tracker newTracker(int configResId) {
        context.getResources().getXml(configResId).close();
        return new Tracker();
    }
}
