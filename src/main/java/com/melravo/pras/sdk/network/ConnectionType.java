/*
 * Three connection kinds in ordinal order UNKNOWN, WIFI, MOBILE, with no behaviour.
 */
package com.melravo.pras.sdk.network;

public enum ConnectionType {
    UNKNOWN,
    WIFI,
    MOBILE
}
