/*
 * Receives Firebase Cloud Messaging callbacks: each incoming message only has its message ID
 * logged under the "firebase" tag, and deleted-message notices are passed to the superclass.
 */
package com.ralbelio.tim.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("firebase", remoteMessage.getMessageId());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
