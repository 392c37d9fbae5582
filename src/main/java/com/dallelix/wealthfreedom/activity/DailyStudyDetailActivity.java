/*
 * Shows one study article read from the app's assets and restores and tracks a scroll position for
 * each article. initData maps the "title" and "type" extras to an asset path and loads the text.
 * It then renders that text with ImageLoader or shows a placeholder, and scrolls back to the
 * position stored in ValueCache under the trimmed title. The scroll listener keeps that value
 * current, and a tap on the root layout resets it to the top.
 */
package com.dallelix.wealthfreedom.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dallelix.wealthfreedom.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import image.ImageConfigHelper;
import lifecycle.ActivityCleaner;
import render.ImageLoader;
import app.util.DebounceClickListener;
import app.util.StatusBarHelper;
import app.util.ValueCache;

public class DailyStudyDetailActivity extends AppCompatActivity {
    public ImageView backButton;
    public TextView titleBarText;
    public TextView titleText;
    public TextView contentText;
    public ScrollView scrollView;
    public RelativeLayout rootLayout;
    public String typeString;
    /**
     * Trimmed full title, used both as the heading and as the ValueCache key, so each article
     * keeps its own scroll offset.
     */
    public String titleString;

    private void onBackClick(View view) {
        finish();
    }

    private void onScrollChanged(View v,
                                 int scrollX,
                                 int scrollY,
                                 int oldScrollX,
                                 int oldScrollY) {
        //记录不同文章的不同滚动位置
        ValueCache.put(this.titleString, scrollY);
    }

    /**
     * initViews must come first, since bindListeners and initData use the view fields it assigns.
     */
    private void initAll() {
        //初始化视图相关
        initViews();
        //绑定视图事件
        bindListeners();
        //初始化页面数据
        initData();
    }

    public final void initData() {
        String content = "";
        Intent intent = getIntent();
        if (intent != null) {
            //获取要显示的内容文件
            String title = intent.getStringExtra("title");
            this.typeString = intent.getStringExtra("type");
            if ("buffett_to_shareholder_letter".equals(this.typeString)) {
                //去除首尾空白后的完整标题，作为滚动位置的记录键
                this.titleString = title.trim();
                //设置标题
                title = title.split("\n")[0];
                // Example: a first line "1977 letter" gives the bar text "1977 " and, from its
                // first four characters, the asset path buffett_to_shareholder_letter/1977.md; the
                // first line needs at least five characters for this substring.
                title = title.substring(0, 5);
                this.titleBarText.setText(title);
                //拼接 assets 中的内容文件路径
                content = this.typeString + "/" + title.substring(0, 4) + ".md";
            }
        }

        this.titleText.setText(this.titleString);
        // A read that throws IOException comes back as an empty string, which selects the
        // placeholder branch below.
        String contentString = readAssetContent(content);
        if (TextUtils.isEmpty(contentString)) {
            //无内容，展示占位符
            float dp = 350F;
            float scale = getResources().getDisplayMetrics().density;
            // Converts 350 dp to pixels with rounding: at density 2.0, 350 * 2.0 + 0.5 = 700.5,
            // truncated to 700 px.
            int pixels = (int) (dp * scale + 0.5f);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.contentText.getLayoutParams();
            params.height = pixels;
            this.contentText.setLayoutParams(params);
            this.contentText.setText("无内容" + "\n" + "敬请期待");
            this.contentText.setTextColor(this.getColor(R.color.color636363));
            this.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            this.contentText.setLineSpacing(10, 1);
            this.contentText.setGravity(Gravity.CENTER);
        } else {
            ImageLoader.with(this)
                    .load(ImageConfigHelper.getConfig(this))
                    .build().display(this.contentText, contentString);
        }
        // The restore waits 800 ms so the freshly set content can be laid out first; scrolling
        // earlier could be clamped to a view that is still shorter.
        this.scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, ValueCache.get(titleString));
            }
        }, 800);
        // A stored offset above zero means the reader left this article part way through, so a
        // hint about returning to the top is shown.
        if (ValueCache.get(this.titleString) > 0) {
            Toast.makeText(this, "双击标题栏，可以回到文章顶部！", Toast.LENGTH_LONG).show();
        }
    }


    public final void bindListeners() {
        this.backButton.setOnClickListener(this::onBackClick);
        // DebounceClickListener calls onSafeClick, which scrolls to the top and stores 0, so the
        // next visit also opens at the top.
        this.rootLayout.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View v) {
                scrollView.smoothScrollTo(0, 0);
                ValueCache.put(titleString, 0);
            }
        });
        // Every scroll change writes the new offset, so the stored value is the last position seen
        // before leaving.
        this.scrollView.setOnScrollChangeListener(this::onScrollChanged);
    }

    public final void initViews() {
        this.rootLayout = findViewById(R.id.rl_root);
        this.backButton = findViewById(R.id.ib_back);
        this.titleBarText = findViewById(R.id.tv_title_bar_text);
        this.titleText = findViewById(R.id.tv_title);
        this.contentText = findViewById(R.id.tv_content);
        this.scrollView = findViewById(R.id.scroll_view);
        // These colors are set after setContentView, so they override whatever the layout
        // declares.
        this.contentText.setTextColor(Color.parseColor("#F0F0F0"));
        this.contentText.setBackgroundColor(Color.parseColor("#1F2022"));
        int mainThemeBgColor = Color.parseColor("#17181A");
        this.rootLayout.setBackgroundColor(mainThemeBgColor);
        this.scrollView.setBackgroundColor(mainThemeBgColor);
    }

    @NonNull
    public final String readAssetContent(String fileName) {
        AssetManager manager = getAssets();
        String content = "";
        try (InputStream open = manager.open(fileName)) {
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8.
            int available = open.available();
            byte[] bytes = new byte[available];
            open.read(bytes);
            content = new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, R.color.colorBg2);
        setContentView(R.layout.activity_daily_study_detail);
        initAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityCleaner.clean(this);
    }
}
