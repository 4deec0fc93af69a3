package com.teltario.quickmemo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;

import java.util.Arrays;
import java.util.List;

public final class QuickMemoUtils {
    /**
     * These paths are built once, when the class loads, from the external storage root at that
     * moment.
     */
    public static final String appDataDir = Environment.getExternalStorageDirectory() + "/.ASUS_QuickMemo/";
    public static final String legacyRootDir = Environment.getExternalStorageDirectory() + "/quickmemo/";
    public static final String legacyMemosDir = (legacyRootDir + "memos/");
    public static final String memosDir = (appDataDir + "memos/");
    public static final String thumbsDir = (appDataDir + "thumbs/");
    public static final String tempDir = (appDataDir + "temp/");
    public static final String cropTempDir = (appDataDir + "CropTempFolder/");
    public static double touchSlop = 0.0d;
    public static int minimizedSide = 0;
    public static boolean flagOne = false;
    // Set while the drag in progress is of the minimized floating view.
    public static boolean draggingMinimized = false;
    // Set while the dragged floating memo overlaps the remove icon.
    public static boolean overRemoveIcon = false;
    public static boolean analyticsEnabled = true;
    public static boolean fromPhoneMemo = false;
    public static String phoneMemoSender = "";
    public static boolean restoringState = false;
    // Set when the pinned memo went missing; taps on the minimized view then open nothing until
    // the pin is toggled in the editor.
    public static boolean pinnedMemoMissing = false;
    // Set while a paste from the selection popup runs, so a page overflow is always reported.
    public static boolean pasteInProgress = false;
    // Set while the floating memo's touch stays within half a touch slop of the press point.
    public static boolean tapInPlace = false;

    public static boolean isChinaSku() {
        // SystemProperties.get returns an empty string for unset keys, and that matches none of
        // the prefixes.
        String sku = SystemProperties.get("ro.build.asus.sku").toUpperCase();
        String pName = SystemProperties.get("ro.product.name").toUpperCase();
        String region = SystemProperties.get("ro.build.asus.oem.region").toUpperCase();
        // Matches a region starting with CN, or a SKU or product name starting with CN or CUCC,
        // ignoring case.
        return (region != null && region.startsWith("CN")) || (sku != null && pName != null && (sku.startsWith("CN") || sku.startsWith("CUCC") || pName.startsWith("CN") || pName.startsWith("CUCC")));
    }

    public static boolean isSpecialDevice() {
        String device = Build.DEVICE;
        String model = Build.MODEL;
        // Device and model are checked against separate lists, using exact, case-sensitive
        // matches.
        List deviceList = Arrays.asList(new String[]{"K00X", "ASUS-T00S"});
        List modelList = Arrays.asList(new String[]{"K00X", "ASUS_T00T", "T00S"});
        if (device == null || model == null) {
            return false;
        }
        if (deviceList.contains(device)) {
            return true;
        }
        return modelList.contains(model);
    }

    public static float getFloatingMemoRatio(Context context) {
        // Throws NumberFormatException if the resource text is not a decimal number.
        return Float.parseFloat(context.getResources().getString(R.string.floating_mode_memo_ratio));
    }

    public static boolean isLargeScreen(Context context) {
        // A value of exactly 720 counts as large.
        return context.getResources().getInteger(R.integer.screen_size) >= QuickMemoConfig.SUPPORTED_MIN_VALUE_SWITCH_SCREEN;
    }

    // True on API 23+ while write access to external storage has not been granted
    public static boolean lacksStoragePermission(Context context) {
        // Below API 23 the permission is granted at install, so this returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
}
