/*
 * Stand-in for Braze's BrazeNotificationPayload, which no registry here serves as a jar: the
 * content of a push notification.
 */
package com.braze.models.push;

public class BrazeNotificationPayload {
}
