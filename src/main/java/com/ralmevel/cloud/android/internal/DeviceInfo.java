/*
 * Static checks of the device class: tablet by screen size bucket, TV by UI mode or system
 * features, Fire TV by a feature or a model prefix, and an HDMI connection read from a kernel
 * switch file.
 */
package com.ralmevel.cloud.android.internal;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device class checks.
 */
public class DeviceInfo {

    private static final String HDMI_SWITCH_STATE = "/sys/devices/virtual/switch/hdmi/state";

    private DeviceInfo() {}

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        // Keeps only the size bits; LARGE is 3 and XLARGE is 4, so both pass, while SMALL 1 and
        // NORMAL 2 do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTv(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // The UI mode service may be absent, so a null service falls through to the feature
        // checks.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        // Either the leanback feature or the television feature marks a TV.
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) || pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION);
    }

    public static boolean isAmazonFireTv(Context context) {
        return context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")
                || (Build.MODEL != null && Build.MODEL.startsWith("AFT"));
    }

    /**
     * True when the kernel HDMI switch reports a connected display.
     */
    public static boolean isHdmiSwitchSet() {
        // Only a first line of exactly "1" counts; a missing or unreadable file gives false.
        try (BufferedReader reader = new BufferedReader(new FileReader(HDMI_SWITCH_STATE))) {
            return "1".equals(reader.readLine());
        } catch (IOException e) {
            return false;
        }
    }
}
