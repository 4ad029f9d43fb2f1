package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase Cloud Messaging, which no registry here serves without androidx: a
 * message handed to FirebaseMessagingService, read from the extras of the intent that delivered
 * it.
 */
public class RemoteMessage {

    static final String EXTRA_MESSAGE_ID = "message_id";

    private final Bundle extras;

    RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getMessageId() {
        return extras.getString(EXTRA_MESSAGE_ID);
    }
}
