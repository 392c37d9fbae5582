// Stand-in for the UC crash SDK's com.uc.crashsdk.export.CrashApi: not rebuilt; logs what it is given.
package com.uc.crashsdk.export;

import android.os.Bundle;
import android.util.Log;

public class CrashApi {

    private static final CrashApi INSTANCE = new CrashApi();

    public static CrashApi getInstance() {
        return INSTANCE;
    }

    public void updateCustomInfo(Bundle info) {
        Log.i("CrashApi", "updateCustomInfo: " + info);
    }
}
