// Stand-in for the Umeng crash SDK's com.umeng.umcrash.UMCrash: not rebuilt; logs what it is given.
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {

    public static void setAppVersion(String version, String subVersion, String buildId) {
        Log.i("UMCrash", "setAppVersion: " + version + ", " + subVersion + ", " + buildId);
    }
}
