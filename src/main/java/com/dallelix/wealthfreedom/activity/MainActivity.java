/*
 * Hosts the two main tabs as fragments under a bottom navigation bar, with a toolbar showing the
 * title and parts of today's date. Fragments are created on first use and afterwards only hidden
 * and shown, so each keeps its state; after a re-creation they are found again by tag. At start it
 * registers a receiver for finished downloads, which onDestroy unregisters, and asks the server
 * for upgrade data. A newer version brings up the upgrade dialog; otherwise a proverb dialog may
 * follow a second later.
 */
package com.dallelix.wealthfreedom.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.fragment.DailyStudyFragment;
import com.dallelix.wealthfreedom.fragment.FutureComingFragment;
import com.dallelix.wealthfreedom.fragment.dialog.InvestProverbsDialog;
import com.dallelix.wealthfreedom.model.AppUpgrade;
import com.dallelix.wealthfreedom.model.DataCallback;
import com.dallelix.wealthfreedom.model.InvestProverbsInfo;
import com.dallelix.wealthfreedom.utils.DownloadCompleteReceiver;

import app.network.AppApiWrapper;
import app.network.StockQuoteApiWrapper;

import app.util.ApkUpgradeUtil;
import app.util.InvestProverbsUtil;
import app.util.StatusBarHelper;
import app.util.TimeUtils;
import app.util.ValueCache;
import app.util.VersionHelper;

public class MainActivity extends AppCompatActivity {

    public FutureComingFragment futureFragment;
    public DailyStudyFragment dailyFragment;

    public BottomNavigationView bottomNavigation;
    public TextView toolbarTitle, leftInfoText, rightInfoText, centerInfoText, aboutButton;
    public InvestProverbsDialog proverbsDialog;
    /**
     * Created with the activity, so the same instance is registered in setupCore and unregistered
     * in onDestroy.
     */
    public final DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver();

    private void openAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Hides every existing fragment, then adds the chosen one under its tag on first selection or
     * shows it again, and sets the matching toolbar title. Returning true lets the navigation bar
     * mark the item as selected; an unknown item still hides everything.
     */
    private boolean handleNavItem(MenuItem item) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (item.getItemId()) {
            case R.id.navigation_market :
                if (null == this.futureFragment) {
                    this.futureFragment = new FutureComingFragment();
                    transaction.add(R.id.content_layout, this.futureFragment, "FutureComingFragment");
                } else {
                    transaction.show(this.futureFragment);
                }
                toolbarTitle.setText(getResources().getString(R.string.title_investment));
                break;

            case R.id.navigation_daily:
                if (null == this.dailyFragment) {
                    this.dailyFragment = new DailyStudyFragment();
                    transaction.add(R.id.content_layout, this.dailyFragment, "DailyStudyFragment");
                } else {
                    transaction.show(this.dailyFragment);
                }
                toolbarTitle.setText(getResources().getString(R.string.title_studycard));
                break;

            default:
                break;
        }
        // Allowing state loss keeps a tap made after state was saved from throwing, at the cost
        // that the change may be lost.
        transaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * setupCore comes first because it finds aboutButton, which bindListeners uses.
     */
    private void setup() {
        this.setupCore();
        this.checkUpgrade();
        this.bindListeners();
    }

    public final void hideFragments(FragmentTransaction transaction) {
        if (null != this.futureFragment) {
            transaction.hide(this.futureFragment);
        }

        if (null != this.dailyFragment) {
            transaction.hide(this.dailyFragment);
        }

    }

    /**
     * A failed upgrade request is only logged, and then no proverb dialog is shown either.
     */
    public final void checkUpgrade() {
        AppApiWrapper.getInstance().getAppUpgradeInfo(new StockQuoteApiWrapper.QuoteCallback<AppUpgrade>() {
            @Override
            public void onSuccess(AppUpgrade appUpgrade) {
                Log.d("MainActivity", "onSuccess: AppUpgrade=" + appUpgrade.toString());
                // No dialog for a screen that is finishing or already gone.
                if (isFinishing() || isDestroyed()) return;
                String versionName = appUpgrade.getVersionName();
                String nowVersion = VersionHelper.getVersionName(getApplicationContext());
                // Versions are compared part by part. An upgrade is offered only when the current
                // version is lower.
                if (VersionHelper.compare(nowVersion, versionName) < 0) {
                    ApkUpgradeUtil.showUpgradeDialog(MainActivity.this, AppApiWrapper.getBaseUrl(), appUpgrade);
                } else {
                    // Only when there is no upgrade does the proverb check run, one second later,
                    // posted on the toolbar view.
                    toolbarTitle.postDelayed(this::showProverbs, 1000);
                }
            }

            // Shows a proverb when the util says one is due, reusing a single dialog instance
            // across calls.
            private void showProverbs() {
                if (isFinishing() || isDestroyed()) return;
                if (InvestProverbsUtil.getInstance().shouldShowDialog(MainActivity.this)) {
                    InvestProverbsUtil.getInstance().fetchInvestProverb(new DataCallback<InvestProverbsInfo>() {
                        @Override
                        public void onSuccess(InvestProverbsInfo data) {
                            if (null == proverbsDialog) {
                                proverbsDialog = new InvestProverbsDialog();
                            }
                            proverbsDialog.setProverbsInfo(data);
                            // Allowing state loss, a screen that was left meanwhile shows the
                            // dialog on return, and one that is gone drops it.
                            getSupportFragmentManager().beginTransaction()
                                    .add(proverbsDialog, "InvestProverbsDialog").commitAllowingStateLoss();
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            Log.e("MainActivity", "onFail: errorMsg:" + throwable.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                Log.e("MainActivity", "onFail: errorMessage:" + throwable.getMessage());
            }
        });
    }

    public final void bindListeners() {
        aboutButton.setOnClickListener(v -> openAbout(v));
    }

    public final void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getResources().getString(R.string.title_investment));
        leftInfoText = findViewById(R.id.text_left_info);
        leftInfoText.setText(TimeUtils.getMonthDay());
        centerInfoText = findViewById(R.id.text_year_info);
        centerInfoText.setText(TimeUtils.getYear());
        rightInfoText = findViewById(R.id.text_right_info);
        rightInfoText.setText(TimeUtils.getWeekDay());
        aboutButton = findViewById(R.id.text_about);
        bottomNavigation = findViewById(R.id.bottom_nav);
        // After a re-creation the fragment manager has restored the fragments under their tags.
        this.futureFragment = (FutureComingFragment) getSupportFragmentManager().findFragmentByTag("FutureComingFragment");
        this.dailyFragment = (DailyStudyFragment) getSupportFragmentManager().findFragmentByTag("DailyStudyFragment");
        // With nothing restored, the market fragment is added at once, so it is shown first and
        // matches the title set above.
        if (null == this.futureFragment) {
            this.futureFragment = new FutureComingFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_layout, this.futureFragment, "FutureComingFragment")
                    .commit();
        }
        bottomNavigation.setOnNavigationItemSelectedListener(item -> handleNavItem(item));
    }

    /**
     * The receiver is registered here, before the views are set up.
     */
    public final void setupCore() {
        this.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        this.initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, R.color.main_theme_color);
        this.setContentView(R.layout.activity_main);
        this.setup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in setupCore; the shared value cache is cleared along with the
        // screen.
        unregisterReceiver(downloadReceiver);
        ValueCache.clear();
    }
}
