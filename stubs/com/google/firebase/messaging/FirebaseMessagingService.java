/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no registry here serves
 * as a jar: a service told of each message and each new registration token. Nothing delivers
 * either here, and nothing binds to it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This gives null, while the library's service returns its own binder.
		return null;
	}
}
