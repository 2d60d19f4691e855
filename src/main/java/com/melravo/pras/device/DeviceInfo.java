/*
 * Builds a snapshot of the device and host app when constructed: a fixed SDK version number, the
 * named package's version code, and the active network's transport as WIFI, MOBILE or UNKNOWN. Any
 * failed lookup leaves the default value in place instead of throwing. toJson reports model,
 * vendor, the device type taken from a boolean resource, and the Android ID, leaving out null
 * values. The static isTablet check is separate: it measures the display and does not feed
 * getDeviceType.
 */
package com.melravo.pras.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.melravo.pras.sdk.R;
import com.melravo.pras.sdk.network.ConnectionType;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    public int sdkVersion = 0;
    public long appVersionCode = 0;
    public ConnectionType connectionType = ConnectionType.UNKNOWN;

    /**
     * Kept after construction because getAndroidId, toJson and getDeviceType all read it.
     */
    public final Context context;

    public DeviceInfo(Context context, String packageName) {
        this.context = context;

        // A fixed constant replaces the field's default of 0; nothing about the device is read for
        // it.
        this.sdkVersion = 7100;

        // Get the version of the client application
        PackageManager packageManager = context.getPackageManager();
        // Stays null when there is no package manager or the package is not found, which leaves
        // appVersionCode at 0.
        PackageInfo pInfo = null;
        if (packageManager != null) {
            try {
                pInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Do nothing
            }
        }

        if (pInfo != null) {
            // getLongVersionCode exists only from API 28, so older releases read the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = pInfo.getLongVersionCode();
            } else {
                appVersionCode = pInfo.versionCode;
            }
        }

        // Starting from UNKNOWN means a missing manager, no active network, a transport other than
        // wifi or cellular, or any caught exception all end as UNKNOWN.
        this.connectionType = ConnectionType.UNKNOWN;
        try {
            final ConnectivityManager cm =
                    this.context.getSystemService(ConnectivityManager.class);

            if (cm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                    if (networkCapabilities != null) {
                        // Wifi is tested first, so a network that reports both transports counts
                        // as WIFI.
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            connectionType = ConnectionType.WIFI;
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            connectionType = ConnectionType.MOBILE;
                        }
                    }
                } else {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            connectionType = ConnectionType.WIFI;
                        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            connectionType = ConnectionType.MOBILE;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public final String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            if (Build.MODEL != null) {
                result.put("model", Build.MODEL);
            }
            result.put("type", getDeviceType());
            if (Build.MANUFACTURER != null) {
                result.put("vendor", Build.MANUFACTURER);
            }
            // The ID is looked up again for the put, so the key is added only when a value exists.
            if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
                result.put("sdkAndroidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        } catch (JSONException e) {
            /* Do nothing */
        }
        return result;
    }

    public final DeviceType getDeviceType() {
        // Tablet only when the resource resolves to true; otherwise the device counts as a phone.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            return DeviceType.ANDROID_TABLET;
        } else {
            return DeviceType.ANDROID_PHONE;
        }
    }

    public static boolean isTablet(AppCompatActivity context) {
        boolean isTablet = false;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                // Without a window manager, it falls back to the configuration's smallest width
                // against the same 700 dp threshold.
                if (context.getResources().getConfiguration().smallestScreenWidthDp >= 700) {
                    isTablet = true;
                }
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(displayMetrics);
                // Smallest screen side in density-independent pixels
                float smallestSideDp = Math.min(displayMetrics.widthPixels / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT),
                        displayMetrics.heightPixels / (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
                // Physical dpi is used. For example, 1600x2560 px at 320 dpi on both axes gives
                // 1600/(320/160)=800 and 1280, so the minimum of 800 is at least 700 and the
                // result is tablet.
                return smallestSideDp >= 700.0f;
            }
        } catch (Exception e) {
            // If measuring throws, the same configuration check decides.
            if (context.getResources().getConfiguration().smallestScreenWidthDp >= 700) {
                isTablet = true;
            }
        }
        return isTablet;
    }
}
