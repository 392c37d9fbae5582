// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: not rebuilt; logs what it is given.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("MobclickAgent", "setPageCollectionMode: " + mode);
    }
}
