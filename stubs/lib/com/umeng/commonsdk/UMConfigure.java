// Stand-in for the Umeng common SDK's com.umeng.commonsdk.UMConfigure: not rebuilt; logs what it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        Log.i(TAG, "setLogEnabled: " + enabled);
    }

    /**
     * Only logs its arguments here, whereas the real SDK's init starts the Umeng services.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init: appkey=" + appkey + ", channel=" + channel + ", deviceType=" + deviceType
                + ", pushSecret=" + pushSecret + ", logEnabled=" + logEnabled
                + ", package=" + (context == null ? null : context.getPackageName()));
    }
}
