/*
 * Stand-in for Braze's IBrazeNotificationFactory, which no registry here serves as a jar: builds
 * the notification for a push payload.
 */
package com.braze;

import android.app.Notification;

import com.braze.models.push.BrazeNotificationPayload;

public interface IBrazeNotificationFactory {
	Notification createNotification(BrazeNotificationPayload payload);
}
