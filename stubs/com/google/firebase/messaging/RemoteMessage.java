/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which no registry here serves as a jar: a
 * message that a messaging service receives.
 */
package com.google.firebase.messaging;

public final class RemoteMessage {
}
