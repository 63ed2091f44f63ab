package core;

import Requests.RequestAddAction;
import Requests.RequestSetGCMKey;
import Requests.RequestSetGCMKeyCommon;
import Requests.RequestSignIn;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import data.CVarContainer;
import data.ErrorResponse;
import data.PUser;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import layouts.LoginSelectorLayout;

import tools.ImageStorage;

/**
 * The app core: the request queue every server call goes through, the session (token = sid,
 * user id = pid, kept in the preferences), the signed-in user and the push key of this device.
 */
public class Core
{
    public static final String DEVICE = "android";
    /**
     * Store the purchases are made in (1 = Google Play).
     */
    public static final int PLATFORM_ID = 1;
    /**
     * This app's id on the server.
     */
    public static final int IMAGE_TYPE = 1;
    public static final String FOLDER_NAME = "Summer";
    public static String androidID = "";
    /**
     * The push sender (project) this app's messages come from.
     */
    public static final String GCM_SENDER_ID = "summer-photo";

    private static final Core instance = new Core();
    private static RequestQueue queue;
    private static String sid = "";
    private static int pid = 0;

    private Context context;
    private PUser user;
    private boolean adsHidden = false;
    private ICommandDoneCallback uploadFCallback;

    private Core()
    {
    }

    public static Core getInstance()
    {
        return instance;
    }

    public static synchronized void addRequest(Request<?> r)
    {
        if (queue == null)
        {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        queue.add(r);
    }

    public static String getSid()
    {
        return sid;
    }

    public static int getPid()
    {
        return pid;
    }

    public static void setSid(String newSid, int newPid)
    {
        sid = (newSid == null) ? "" : newSid;
        pid = newPid;
        if (instance.context != null)
            instance.getPreferences(instance.context).setSession(sid, pid);
    }

    public boolean isSigned()
    {
        return sid.length() > 0;
    }

    public void signOut()
    {
        if (context != null)
            getPreferences(context).setSession(null, 0);
        sid = "";
        pid = 0;
        user = null;
    }

    /**
     * Keeps the application context and takes up the session stored by an earlier run; the first
     * call of a run (the app start) registers the push key.
     */
    public void setContext(Context ctx)
    {
        boolean appStart = context != ctx.getApplicationContext();
        context = ctx.getApplicationContext();
        ImageStorage.Init(context);
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null)
            androidID = id;
        getPreferences(context);
        if (appStart)
            askPushKey();
    }

    /**
     * Once a run, on the first screen: gets this device's push key from GCM and registers it.
     */
    private void askPushKey()
    {
        final Context ctx = context;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    registerPushKey(GoogleCloudMessaging.getInstance(ctx).register(GCM_SENDER_ID));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs onOpened once the user is signed in: at once when a session is open, else when the
     * sign-in screen has loaded the user.
     */
    public void openSession(ICommandDoneCallback onOpened)
    {
        if (isSigned())
        {
            onOpened.onCommandDone();
            return;
        }
        LoginSelectorLayout.doneCallBack = onOpened;
        context.startActivity(new Intent(context, LoginSelectorLayout.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The stored settings; a session stored by an earlier run is taken up here, also where no
     * screen has set the context (a push that starts the app's process).
     */
    public CorePreferences getPreferences(Context ctx)
    {
        CorePreferences prefs = new CorePreferences(ctx);
        if (!isSigned() && prefs.getAuthToken() != null)
        {
            sid = prefs.getAuthToken();
            pid = prefs.getUserId();
        }
        return prefs;
    }

    public void setUser(PUser u)
    {
        user = u;
    }

    public PUser getUser()
    {
        return user;
    }

    /**
     * Signs in by email; the answer (request type 2) goes to owner.
     */
    public void SigninUser(IRequestCallback owner, String login, String password)
    {
        RequestSignIn req = new RequestSignIn();
        req.addOnOkCallback(owner);
        req.addOnFailCallback(owner);
        req.Request(login, password);
    }

    /**
     * Registers this device's push key: the push server answers a genkey, kept in the preferences
     * for sendAction; a signed-in user gets the key on the account as well.
     */
    public void registerPushKey(String key)
    {
        RequestSetGCMKeyCommon req = new RequestSetGCMKeyCommon();
        req.addOnOkCallback(new IRequestCallback()
        {
            @Override
            public void onRequestOk(BaseRequestData data)
            {
                String genKey = ((CVarContainer) data).getString("genkey");
                if (context != null && genKey != null && genKey.length() > 0)
                    getPreferences(context).setGenKey(genKey);
            }

            @Override
            public void onNewItems(BaseRequestData data)
            {
            }

            @Override
            public void onRequestFail(ErrorResponse error)
            {
            }
        });
        TimeZone tz = TimeZone.getDefault();
        req.Request(key, IMAGE_TYPE, 0, Locale.getDefault().getLanguage(), tz.getOffset(System.currentTimeMillis()) / 3600000);
        if (isSigned())
            new RequestSetGCMKey().Request(key);
    }

    /**
     * Reports a user action (5 new text, 6 text edited, 7 sticker chosen); nothing before a genkey.
     */
    public void sendAction(int actionId)
    {
        if (context == null)
            return;
        String genKey = getPreferences(context).getGenKey();
        if (genKey == null || genKey.length() == 0)
            return;
        new RequestAddAction().Request(genKey, actionId);
    }

    public void HideAds(boolean hide)
    {
        adsHidden = hide;
    }

    /**
     * Runs once after the next successful upload (UploadPhoto calls and clears it).
     */
    public void setUploadFCallback(ICommandDoneCallback callback)
    {
        uploadFCallback = callback;
    }

    public ICommandDoneCallback getUploadFCallback()
    {
        return uploadFCallback;
    }

    public void clearUploadFCallback()
    {
        uploadFCallback = null;
    }
}
