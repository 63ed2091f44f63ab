/*
 * Handles a tap on a pushed notification's action button. It cancels the notification whose id
 * arrives in the "notificationId" extra and, when a non-empty "url" extra is present, opens that
 * URL in a viewing activity.
 */
package tortevan.es.summer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GCMActionReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", 0);
        String url = intent.getStringExtra("url");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        if (url != null && url.length() > 0) {
            Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
            // context rather than from an activity.
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent action = PendingIntent.getActivity(context, 0, actionIntent, 0);
            try {
                action.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

}
