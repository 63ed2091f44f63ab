/*
 * Turns incoming cloud push messages into system notifications on IntentService's worker thread.
 * onHandleIntent filters by message type and passes only regular messages to sendNotification.
 * That method reads the string extras into a GCMMessage and pushes it to the GCMContainer
 * singleton. It then builds either a like/comment summary (act below 3) or a rich message with
 * downloaded images and an action button (act 3 and above), posts it under the fixed id 786 and
 * broadcasts "tortevan.es.GCM". The action button routes through GCMActionReceiver, which is given
 * id 786 to cancel before opening the URL.
 */
package tortevan.es.summer;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import core.Core;
import core.GCMContainer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import localdata.GCMMessage;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras are ignored, and send-error and deleted notices are dropped, so
        // only MESSAGE_TYPE_MESSAGE reaches sendNotification.
        if(!extras.isEmpty()){
            if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)){
                /* nothing to do */
            }else
                if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)){
                    /* nothing to do */
                }else
                    if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
                        sendNotification(extras);
                    }

        }


        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * The numeric extras act, obj and subj default to 0 when absent and are parsed with
     * Integer.parseInt, so a present but non-numeric value throws NumberFormatException out of
     * this method; the string extras default to the empty string.
     */
    private void sendNotification(Bundle msgData) {
        int act = 0; if(msgData.getString("act") != null) act = Integer.parseInt(msgData.getString("act"));
        // Messages with act 3 or higher are handled for everyone; act 2 or below needs a stored
        // auth token, otherwise nothing happens, not even the final broadcast.
        if(act > 2 || Core.getInstance().getPreferences(this).getAuthToken() != null){
            int obj = 0; if(msgData.getString("obj") != null) obj = Integer.parseInt(msgData.getString("obj"));
            int subj = 0; if(msgData.getString("subj") != null) subj = Integer.parseInt(msgData.getString("subj"));
            String msg = ""; if(msgData.getString("msg") != null) msg = msgData.getString("msg");

            // For the summary kinds (act below 3), a message whose subj equals Core.getPid() is
            // discarded before it is pushed to GCMContainer.
            if (act < 3) {
                if (subj == Core.getPid()) {
                    return;
                }
            }

            String title = ""; if(msgData.getString("title") != null) title = msgData.getString("title");
            String img = ""; if(msgData.getString("img") != null) img = msgData.getString("img");
            String url = ""; if(msgData.getString("url") != null) url = msgData.getString("url");
            String btn = "";  if(msgData.getString("btn") != null) btn = msgData.getString("btn");
            String btnImage = ""; if(msgData.getString("btnimg") != null) btnImage = msgData.getString("btnimg");

            GCMMessage m = new GCMMessage(act, obj, subj, msg, title, img, url, btn, btnImage);

            // The message is pushed before the like and comment counts below are read from the
            // container.
            GCMContainer.getInstance().pushMessage(m);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // This placeholder is replaced in every branch below before notify is reached.
            Notification notif = new Notification();

            String likesStr = "";
            String cmntsStr = "";

            if (act < 3) {
                Intent ii = new Intent(this, StartScreen.class);
                ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pii = PendingIntent.getActivity(this, 0, ii, 0);

                String mTicker = getResources().getString(R.string.app_name) + " - ";
                String mTitle = getResources().getString(R.string.app_name);
                String mText = "";
                // Each count uses the singular resource for exactly 1 and the plural otherwise.
                // For example, 3 likes and 1 comment give the title app_name and the text "3
                // <notif_new_likes> & 1 <notif_new_cmnt>". By contrast, 0 likes and 2 comments
                // move "2 <notif_new_cmnts>" into the title and use msg as the text.
                if (GCMContainer.getInstance().getLikesCnt() != 0) {
                    if (GCMContainer.getInstance().getLikesCnt() == 1) {
                        likesStr = "1 " + getResources().getString(R.string.notif_new_like);
                    } else {
                        likesStr = Integer.toString(GCMContainer.getInstance().getLikesCnt()) + " " + getResources().getString(R.string.notif_new_likes);
                    }
                }

                if (GCMContainer.getInstance().getCommentsCnt() != 0) {
                    if (GCMContainer.getInstance().getCommentsCnt() == 1) {
                        cmntsStr = "1 " + getResources().getString(R.string.notif_new_cmnt);
                    } else {
                        cmntsStr = Integer.toString(GCMContainer.getInstance().getCommentsCnt()) + " " + getResources().getString(R.string.notif_new_cmnts);
                    }
                }

                if (likesStr.length() > 0) {
                    mText += likesStr;
                }
                if (cmntsStr.length() > 0) {
                    if (likesStr.length() > 0) {
                        mText += " & " + cmntsStr;
                    } else {
                        mTitle = cmntsStr;
                        mText = msg;
                    }
                }
                // With no likes and no comments the text stays empty and the ticker is just the
                // app name followed by " - ".
                mTicker += mText;
                notif = new NotificationCompat.Builder(this).setContentIntent(pii).setContentTitle(mTitle).setContentText(mText).setSmallIcon(
                        R.drawable.bar_icon).setTicker(mTicker).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(
                        true).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).build();
            } else {
                Intent ii;
                PendingIntent pii;
                // pii is the tap target before Jelly Bean and the action button's target from
                // Jelly Bean on. With no URL it reopens StartScreen; otherwise it broadcasts to
                // GCMActionReceiver with id 786 to cancel and the URL to open.
                if (url.isEmpty()) {
                    ii = new Intent(this, StartScreen.class);
                    ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    pii = PendingIntent.getActivity(this, 0, ii, 0);
                } else {
                    ii = new Intent(this, GCMActionReceiver.class);
                    ii.putExtra("notificationId", 786);
                    ii.putExtra("url", url);
                    pii = PendingIntent.getBroadcast(this, 0, ii, 0);
                }

                // The large icon is fetched synchronously over HTTP, which is allowed here because
                // onHandleIntent runs off the main thread. An empty or malformed img string, a
                // network error, or data BitmapFactory cannot decode all leave imgBitmap null, so
                // ic_launcher is used instead.
                Bitmap imgBitmap = null;
                try {
                    URL url1 = new URL(img);
                    HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    imgBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(imgBitmap == null)
                    imgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

                // Below Jelly Bean the compat builder makes a plain notification with no action
                // button or expanded text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
                    notif = nBuilder
                            .setContentIntent(pii)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setSmallIcon(R.drawable.bar_icon)
                            .setTicker(title)
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setLargeIcon(imgBitmap)
                            .build();
                } else {
                    // The notification body opens the app; the action button uses pii
                    Intent contentIntent = new Intent(this, StartScreen.class);
                    contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent contentPii = PendingIntent.getActivity(this, 0, contentIntent, 0);

                    Notification.Builder nBuilder = new Notification.Builder(this);

                    nBuilder = nBuilder
                            .setContentIntent(contentPii)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setSmallIcon(R.drawable.bar_icon)
                            .setTicker(title)
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setLargeIcon(imgBitmap);


                    // The button icon is downloaded the same way as the large icon and falls back
                    // to ic_stat_action_done on any failure.
                    Bitmap btnImageBitmap = null;
                    try {
                        URL url2 = new URL(btnImage);
                        HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        btnImageBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if(btnImageBitmap == null)
                        btnImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_action_done);

                    // Icon.createWithBitmap exists only from API 23 (M), so older devices show the
                    // bundled resource icon on the button instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        nBuilder.addAction(
                                new Notification.Action.Builder(Icon.createWithBitmap(btnImageBitmap), btn, pii).build()
                        ).setAutoCancel(true);
                    } else {
                        nBuilder.addAction(
                                R.drawable.ic_stat_action_done, btn, pii
                        ).setAutoCancel(true);
                    }



                    // BigTextStyle wraps the configured builder, and building through the style
                    // yields a notification that shows all of msg when expanded.
                    notif = new Notification.BigTextStyle(nBuilder)
                            .bigText(msg)
                            .build();
                }
            }
            // Posting depends on act: 2 needs the show-comments preference, 1 needs show-likes, 3
            // and above always post, and 0 or below is never posted. Every post uses id 786, so
            // each new notification replaces the previous one. Exceptions from notify are
            // swallowed, so the broadcast still follows.
            if (act < 3) {
                if (act == 2) {
                    if (Core.getInstance().getPreferences(this).getShowComments()) {
                        try {
                            notificationManager.notify(786, notif);
                        } catch (Exception e) {
                        }
                    }
                } else if (act == 1) {
                    if (Core.getInstance().getPreferences(this).getShowLikes()) {
                        try {
                            notificationManager.notify(786, notif);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                try {
                    notificationManager.notify(786, notif);
                } catch (Exception e) {
                }
            }

            // The broadcast goes out for every message that passed the auth and subj checks,
            // whether or not a notification was posted.
            Intent i = new Intent("tortevan.es.GCM");
            sendBroadcast(i);
        }
    }
}
