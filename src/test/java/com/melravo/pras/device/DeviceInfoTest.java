/*
 * Builds DeviceInfo from the application context under different Robolectric screen qualifiers and
 * network states, then checks what it reports. The device type comes from a resource chosen by
 * qualifiers, while isTablet measures an activity's screen, so the two can disagree at the same
 * size. toJson carries the type, model, vendor and secure Android id. Each check builds a new
 * DeviceInfo, so it sees the network state set just before.
 */
package com.melravo.pras.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.melravo.pras.sdk.network.ConnectionType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DeviceInfo newDeviceInfo() {
        return new DeviceInfo(context, context.getPackageName());
    }

    private static boolean isTablet() {
        return DeviceInfo.isTablet(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    @Test
    public void phoneFromResourceAndScreen() throws Exception {
        // Sets a known secure id before toJson so sdkAndroidId can be compared with it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

        JSONObject json = newDeviceInfo().toJson();

        assertEquals(DeviceType.ANDROID_PHONE, newDeviceInfo().getDeviceType());
        assertEquals("ANDROID_PHONE", json.get("type").toString());
        assertEquals(Build.MODEL, json.getString("model"));
        assertEquals(Build.MANUFACTURER, json.getString("vendor"));
        assertEquals("a1b2", json.getString("sdkAndroidId"));
        assertFalse(isTablet());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void tabletResourceFrom600dpButScreenTabletOnlyFrom700dp() {
        // At sw600dp the type resource already says tablet, yet isTablet still answers false.
        assertEquals(DeviceType.ANDROID_TABLET, newDeviceInfo().getDeviceType());
        assertFalse(isTablet());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xhdpi")
    public void largeScreenIsTablet() {
        // With an 800dp smallest width at xhdpi, isTablet answers true.
        assertTrue(isTablet());
    }

    @Test
    public void connectionTypeFromActiveNetworkTransports() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        // Cellular alone gives MOBILE. With wifi added, WIFI wins even though cellular is still
        // present. With no active network info, the result is UNKNOWN.
        assertEquals(ConnectionType.MOBILE, newDeviceInfo().connectionType);

        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals(ConnectionType.WIFI, newDeviceInfo().connectionType);

        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(ConnectionType.UNKNOWN, newDeviceInfo().connectionType);
    }

    @Test(expected = IllegalStateException.class)
    public void initGuardAlwaysThrows() {
        // checkInitialized throws IllegalStateException here, with nothing set up before it.
        InitGuard.checkInitialized();
    }
}
