/*
 * Reports whether the app runs in an emulator by checking the build values against strings that
 * emulator images use; any one match gives true, and a device that matches none gives false.
 */
package org.cocos2dx.javascript;

import android.os.Build;

/**
 * Tells an emulator from a device by the build values that emulators report.
 */
public class EmulatorDetector {
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
