/*
 * Stand-in for the Facebook SDK's FacebookException, which no registry here serves as a jar:
 * an error that a Facebook operation reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
