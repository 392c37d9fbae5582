package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {

    /**
     * The installed version name from the package info. An unknown package or a missing name
     * gives an empty string, so callers can compare it without a null check.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
