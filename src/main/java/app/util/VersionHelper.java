package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.math.BigInteger;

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

    /**
     * Compares version names part by part between the dots, so 1.2.0.2.10 is above 1.2.0.2.7.
     * Parts of digits compare as numbers, other parts as text, and a missing part counts as 0.
     */
    public static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }
}
