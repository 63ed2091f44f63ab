package DataHelpers;

import android.content.Context;

import tortevan.es.R;

/**
 * Singleton that names the content server (frames, tools/*.xml). getServer() is the base URL,
 * ending with a slash, read from the content_server string resource.
 */
public class ContentHelper {
    private static class SingletonHolder
    {
        private static final ContentHelper instance = new ContentHelper();
    }
    private ContentHelper(){}
    public static ContentHelper getInstance(Context context) {
        SingletonHolder.instance.contex = context;
        return SingletonHolder.instance;
    }
    //*** SINGLETON

    private Context contex;

    public String getServer()
    {
        return contex.getString(R.string.content_server);
    }
}
