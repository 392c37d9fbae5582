/*
 * Sets up the analytics and crash-reporting SDKs once per process. onCreate calls initSdks right
 * after super.onCreate, which configures analytics with a channel and automatic page tracking,
 * then gives the crash reporter custom info and a version.
 */
package com.dallelix.wealthfreedom;

import android.app.Application;
import android.os.Bundle;

import com.uc.crashsdk.export.CrashApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

public class WealthFreedomApp extends Application {

    /**
     * Read once by initSdks as the channel for UMConfigure.init, so a change made after onCreate
     * has no effect on it.
     */
    public static String channelId = "ZSXQ_LSDXY";

    public final void initSdks() {
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", channelId, UMConfigure.DEVICE_TYPE_PHONE, "");//友盟。appkey，channel
        //* 设置页面统计模式为自动模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        Bundle params = new Bundle();
        // mCallNativeDefaultHandler：是否调用当前系统自带的DefaultHandler做进一步处理。
        params.putBoolean("mCallNativeDefaultHandler", true);
        CrashApi.getInstance().updateCustomInfo(params);
        UMCrash.setAppVersion("1.0", "release", "0001");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdks();
    }
}
