/*
 * Shows the about screen with a version label, a back button, a check-for-update button and a
 * protocol line whose two linked ranges open UserPrivacyProtocolActivity with different content
 * types. onCreate sets the layout. initViews then finds the views, builds the spans and registers
 * a download-complete receiver, and bindListeners attaches the click handlers. onDestroy
 * unregisters that receiver. The update check asks AppApiWrapper for upgrade info and then shows
 * either an upgrade dialog or a toast.
 */
package com.dallelix.wealthfreedom.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.model.AppUpgrade;
import com.dallelix.wealthfreedom.utils.DownloadCompleteReceiver;

import app.network.AppApiWrapper;
import app.network.StockQuoteApiWrapper;
import app.util.ApkUpgradeUtil;
import app.util.StatusBarHelper;
import app.util.VersionHelper;

public class AboutActivity extends AppCompatActivity {

    public ImageView backButton;
    public TextView checkUpdateButton;
    public TextView protocolText;
    /**
     * Created with the activity and registered in initViews; onDestroy unregisters the same
     * instance, so the two calls stay paired once per activity instance.
     */
    public final DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver();

    private void onBackClick(View view) {
        finish(); // 结束当前Activity，返回上一页
    }

    private void onCheckUpdateClick(View view) {
        checkUpgrade();
    }

    /**
     * initViews must run first because bindListeners uses the button fields it assigns.
     */
    private void initAll() {
        initViews();
        bindListeners();
    }

    /**
     * 检查版本升级
     */
    public final void checkUpgrade() {
        // The server's AppUpgrade result decides the outcome; the installed version comes from
        // VersionHelper, not from the fixed label set in initViews.
        AppApiWrapper.getInstance()
                .getAppUpgradeInfo(new StockQuoteApiWrapper.QuoteCallback<AppUpgrade>() {
                    @Override
                    public void onSuccess(AppUpgrade data) {
                        Log.d("AboutActivity", "onSuccess: AppUpgrade=" + data.toString());
                        // 从升级接口返回中获取最新的版本名
                        String newVersionName = data.getVersionName();
                        // Version names are compared part by part. The dialog appears only
                        // when the installed version is strictly below the server's; an equal
                        // version counts as up to date.
                        if (VersionHelper.compare(VersionHelper.getVersionName(AboutActivity.this.getApplicationContext()),
                                newVersionName) < 0) {
                            ApkUpgradeUtil.showUpgradeDialog(AboutActivity.this, AppApiWrapper.getBaseUrl(), data);
                        } else {
                            Toast.makeText(AboutActivity.this, "已是最新版！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Failures are only logged, so the user gets no toast when the request
                        // fails.
                        Log.e("AboutActivity", "onFail: errorMessage:" + e.getMessage());
                    }
                });
    }

    public final void bindListeners() {
        //返回按钮
        backButton.setOnClickListener(this::onBackClick);
        //检查版本升级
        checkUpdateButton.setOnClickListener(this::onCheckUpdateClick);
    }

    public final void initViews() {
        //设置版本信息
        TextView versionText = findViewById(R.id.tv_version);
        if (versionText != null) {
            // Fixed label text; it does not follow the installed version name that checkUpgrade
            // compares.
            String version = "Version 1.2.0.2.7";
            versionText.setText(version);
        }
        this.backButton = findViewById(R.id.ib_back);
        this.checkUpdateButton = findViewById(R.id.tv_check_update);

        //使用 Span 格式，设置部分点击事件和不同样式
        this.protocolText = findViewById(R.id.tv_protocol);
        // Trimming first means the span offsets count from the first visible character; the text
        // needs at least 15 characters or setSpan throws for the later range.
        String protocolStringWithQuotes = this.protocolText.getText()
                .toString()
                .trim();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(protocolStringWithQuotes);
        // Characters 0 to 5 (end index 6 is exclusive) get blue, an underline and a click target
        // that opens the protocol page with contentType 6.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
                0,
                6,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //跳转到协议详情页
                Intent intent = new Intent(AboutActivity.this, UserPrivacyProtocolActivity.class);
                Bundle bundle = new Bundle();
                // The content type goes into a nested Bundle stored under the extra "bundle", not
                // into a top-level int extra.
                bundle.putInt("contentType", 6);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Characters 9 to 14 form the second link, styled the same way but opening the page with
        // contentType 8; characters 6 to 8 stay plain.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
                9,
                15,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), 9, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //跳转到协议详情页
                Intent intent = new Intent(AboutActivity.this, UserPrivacyProtocolActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("contentType", 8);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan2, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.protocolText.setText(spannableStringBuilder);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would never receive
        // taps.
        this.protocolText.setMovementMethod(LinkMovementMethod.getInstance());

        //注册 downloadCompleteReceiver
        IntentFilter completeIntentFilter = new IntentFilter();
        completeIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Listens for DownloadManager completion broadcasts from here until onDestroy.
        registerReceiver(downloadReceiver, completeIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        StatusBarHelper.setStatusBarColor(this, R.color.colorBg);
        setContentView(R.layout.activity_about);
        //初始化
        initAll();
    }
}
