/*
 * Provides one shared Google Analytics Tracker configured from the ga_tracker XML resource.
 */
package tools;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import tortevan.es.core.R;

public class GAnalyticsHelper {
    private static class SingletonHolder
    {
        private static final GAnalyticsHelper instance = new GAnalyticsHelper();
    }
    public static GAnalyticsHelper getInstance(Context context) {
        SingletonHolder.instance.setContext(context);
        return SingletonHolder.instance;
    }
    private GAnalyticsHelper(){};
    //*** SINGLETON

        private Context contex;
        private Tracker mTrackers = null;

        /**
         * Returns null only if no context has been set yet.
         */
        public synchronized Tracker getTracker() {
            return mTrackers;
        }

        /**
         * Runs on every getInstance(Context) call; the tracker is created only the first time, so
         * later contexts replace only the stored field.
         */
        public void setContext(Context context)
        {
            contex = context;
            if(mTrackers == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(contex);
                mTrackers = analytics.newTracker(R.xml.ga_tracker);
            }
        }

}
