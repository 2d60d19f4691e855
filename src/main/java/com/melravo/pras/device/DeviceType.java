/*
 * Two device kinds, tablet or phone, with no behaviour attached.
 */
package com.melravo.pras.device;

public enum DeviceType {
    ANDROID_TABLET,
    ANDROID_PHONE
}
