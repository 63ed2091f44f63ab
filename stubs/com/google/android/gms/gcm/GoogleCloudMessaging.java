// Stand-in for Google Play services GCM (com.google.android.gms.gcm.GoogleCloudMessaging), which
// is not served here. It classifies a received push intent by its "message_type" extra (none
// means a normal message) and hands out a push key of its own making.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** One key for this device (process), made on first registration. */
    private static String pushKey;

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** The type of a received push intent; a message without a type is a normal message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /** Registers this device for the given senders and answers its push key. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IOException("no sender id");
        synchronized (GoogleCloudMessaging.class) {
            if (pushKey == null)
                pushKey = "gcm-" + UUID.randomUUID();
            return pushKey;
        }
    }
}
