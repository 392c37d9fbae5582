/*
 * Robolectric tests that run MainActivity and AboutActivity against the app's data served locally,
 * checking the upgrade offer with its download and install, the proverb dialog shown one second
 * after an up-to-date answer, failure callbacks, and the per-day rules of
 * InvestProverbsUtil.shouldShowDialog. Static state is shared between tests: the
 * InvestProverbsUtil singleton and the Random fields of InvestProverbsUtil and
 * InvestProverbsDialog, which tests replace with fixed draws. The @Before and @After methods reset
 * these. Each served copy is opened in try-with-resources, so it is closed when its block ends,
 * before the next one starts.
 */
package com.dallelix.wealthfreedom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallelix.wealthfreedom.activity.AboutActivity;
import com.dallelix.wealthfreedom.activity.MainActivity;
import com.dallelix.wealthfreedom.fragment.dialog.InvestProverbsDialog;
import com.dallelix.wealthfreedom.model.AppUpgrade;
import com.dallelix.wealthfreedom.model.DataCallback;
import com.dallelix.wealthfreedom.model.InvestProverbsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import app.network.AppApiWrapper;
import app.network.StockQuoteApiWrapper;
import app.util.InvestProverbsUtil;

/** The upgrade check and the proverb dialog, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAndProverbTest {

    @Before
    public void reset() {
        // Static fields outlive a single test, so the singleton is cleared here and getInstance
        // builds a fresh one for each test.
        InvestProverbsUtil.instance = null;
        InvestProverbsUtil.random = new Random();
    }

    @After
    public void restore() {
        // Puts back real draws after tests that installed a fixed Random, so no later test
        // inherits a rigged choice.
        InvestProverbsUtil.random = new Random();
        InvestProverbsDialog.random = new Random();
    }

    /** A newer server version at start -> dialog -> confirm downloads -> completion installs. */
    @Test
    public void mainOffersNewerVersionDownloadsAndInstallsIt() throws Exception {
        // Versions are compared part by part: the fifth part 10 beats the shipped 7. As text,
        // "1.2.0.2.10" is below "1.2.0.2.7" because '1' comes before '7'.
        try (AutoCloseable server = serverVersion("1.2.0.2.10")) { // newer, though it sorts lower as text
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("有新版本更新啦~~", text(dialog, androidx.appcompat.R.id.alertTitle));
            // Only version_name was edited, so the rest of this expected text comes from the
            // shipped upgrade.json and must change if that file does.
            assertEquals("新版本号：1.2.0.2.10.27\n文件大小：8.6MB\n\n更新内容：\n修复已知问题\n优化指数估值列表\n新增投资语录",
                    text(dialog, android.R.id.message));

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work posted by the click on the main looper, so the toast and the enqueued
            // download exist before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("开始更新...", ShadowToast.getTextOfLatestToast());
            ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
            assertEquals(1, downloads.getRequestCount());
            DownloadManager.Request request = downloads.getRequest(0);
            // The apk path still names the shipped version, which shows the URL is not built from
            // the edited version_name.
            assertEquals(AppApiWrapper.getBaseUrl() + "apk/wf-1.2.0.2.7.apk", shadowOf(request).getUri().toString());

            // The request is marked successful before the completion broadcast, and the broadcast
            // carries id 0 to pair with request 0 read above, so the receiver finds a finished
            // download and starts the install.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // 1500 ms is past the one-second proverb delay checked in a later test, so a missing
            // fragment here shows it was never scheduled.
            Host.run(1500); // an offered upgrade never leads to the proverb as well
            assertNull(main.getSupportFragmentManager().findFragmentByTag("InvestProverbsDialog"));
        }
    }

    /** The upgrade check from About, and the decision: only a server version higher part by part is offered. */
    @Test
    public void aboutSaysUpToDateUnlessServerVersionIsHigher() throws Exception {
        // Unchanged shipped data counts as not newer, which gives the first up-to-date toast.
        Host.stubs();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.checkUpdateButton.performClick();
        Host.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("已是最新版！", ShadowToast.getTextOfLatestToast());

        // 10 beats 2 at the second part. Only the dialog's appearance is awaited, and the next
        // step clears it.
        try (AutoCloseable server = serverVersion("1.10")) { // higher at its second part, though it sorts lower as text
            about.checkUpdateButton.performClick();
            Host.until(() -> ShadowDialog.getLatestDialog() != null);
        }
        ShadowDialog.reset();
        try (AutoCloseable server = serverVersion("1.2.0.2")) {
            about.checkUpdateButton.performClick();
            Host.until(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("已是最新版！", ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());

        try (AutoCloseable server = serverVersion("1.2.0.3")) {
            about.checkUpdateButton.performClick();
            Host.until(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("有新版本更新啦~~", text((AlertDialog) ShadowDialog.getLatestDialog(), androidx.appcompat.R.id.alertTitle));
            // The count is still 2, which proves an offered upgrade shows a dialog and no toast.
            assertEquals(2, ShadowToast.shownToastCount());
        }
    }

    /** Same version -> one second later the proverb dialog with text, owner line and background. */
    @Test
    public void mainShowsProverbOneSecondAfterUpToDateAnswer() throws Exception {
        // Every draw in the dialog returns 2, and the background assertion below ties that index
        // to R.drawable.proverb_bg_03.
        InvestProverbsDialog.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 2;
            }
        };
        // An empty edit serves the shipped data unchanged, so the upgrade check answers up to date
        // and the proverb path starts.
        try (AutoCloseable server = Host.stubsWith(dir -> { })) { // a fresh server hands out its first proverb
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The success log marks the up-to-date answer, the point from which the one-second
            // delay is counted.
            Host.until(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                    .anyMatch(l -> l.msg.startsWith("onSuccess: AppUpgrade=")));
            // At 500 ms, still inside the one-second delay, no dialog may exist. The extra 600 ms
            // then takes the total to 1100 ms, past the delay.
            Host.run(500); // other screens' work may move the clock on a little more
            assertNull(main.getSupportFragmentManager().findFragmentByTag("InvestProverbsDialog"));
            Host.run(600);
            // ownerText stays null until the fragment's view is built, so this wait covers both
            // the dialog's creation and its layout.
            Host.until(() -> main.proverbsDialog != null && main.proverbsDialog.ownerText != null);
            InvestProverbsDialog dialog = main.proverbsDialog;
            assertTrue(dialog.getDialog().isShowing());
            assertEquals("别人贪婪时我恐惧，别人恐惧时我贪婪。", dialog.contentText.getText().toString());
            assertEquals("————  沃伦·巴菲特  ————", dialog.ownerText.getText().toString());
            assertEquals(R.drawable.proverb_bg_03, shadowOf(dialog.imageView.getDrawable()).getCreatedFromResId());
        }
    }

    /** The proverb on a screen left before it arrives (shown on return), then re-created by the system. */
    @Test
    public void proverbWaitsForALeftScreenAndSurvivesRecreation() throws Exception {
        try (AutoCloseable server = Host.stubsWith(dir -> { })) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Host.until(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                    .anyMatch(l -> l.msg.startsWith("onSuccess: AppUpgrade=")));
            // The screen is stopped before the one-second delay ends, so the proverb arrives while
            // it is hidden.
            controller.pause().stop();
            Host.run(1100);
            Host.until(() -> controller.get().proverbsDialog != null);
            InvestProverbsDialog dialog = controller.get().proverbsDialog;
            // The fragment already exists but its dialog is not showing while the activity is
            // stopped. Resuming below must bring it up.
            assertFalse(dialog.getDialog().isShowing());
            controller.start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.getDialog().isShowing());

            // After recreation the fragment is looked up by its tag, and its texts must equal the
            // pre-recreation ones, so the proverb is restored from saved state and not drawn
            // afresh.
            InvestProverbsDialog restored = (InvestProverbsDialog) controller.recreate().get()
                    .getSupportFragmentManager().findFragmentByTag("InvestProverbsDialog");
            assertEquals(dialog.contentText.getText().toString(), restored.contentText.getText().toString());
            assertEquals("————  沃伦·巴菲特  ————", restored.ownerText.getText().toString());
        }
    }

    /** An error status or a reply without "data" reaches onFail, and Main keeps running on a failing server. */
    @Test
    public void failedRepliesReachOnFailAndMainKeepsRunning() throws Exception {
        // A 500 status whose body lacks "data" must reach onFail on both the upgrade check and the
        // quote request, logged with these exact messages.
        try (AutoCloseable server = Host.replying(500, "{\"message\": \"down\"}")) {
            Robolectric.buildActivity(MainActivity.class).setup();
            Host.until(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                    .anyMatch(l -> l.msg.equals("onFail: errorMessage:no data in reply, HTTP 500")));
            Host.until(() -> ShadowLog.getLogsForTag("FutureComingFragment").stream()
                    .anyMatch(l -> l.msg.equals("onFail: no quote records, HTTP 500")));
        }
        List<Throwable> fails = new ArrayList<>();
        // Status 200 with an empty object still lacks "data", so both callers must get onFail.
        try (AutoCloseable server = Host.replying(200, "{}")) {
            AppApiWrapper.getInstance().getAppUpgradeInfo(new StockQuoteApiWrapper.QuoteCallback<AppUpgrade>() {
                public void onSuccess(AppUpgrade data) {
                    throw new AssertionError("no data expected");
                }

                public void onFail(Throwable tr) {
                    fails.add(tr);
                }
            });
            InvestProverbsUtil.getInstance().fetchInvestProverb(new DataCallback<InvestProverbsInfo>() {
                public void onSuccess(InvestProverbsInfo data) {
                    throw new AssertionError("no data expected");
                }

                public void onFail(Throwable error) {
                    fails.add(error);
                }
            });
            // Both failures must arrive. onSuccess throws an AssertionError if data is ever
            // delivered.
            Host.until(() -> fails.size() == 2);
        }
    }

    /** InvestProverbsUtil: first run, same day (a 1-in-3 draw, at most 31 a day), new day, count without date. */
    @Test
    public void proverbIsShownPerDayAndCountRules() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("InvestProver", Context.MODE_PRIVATE);
        InvestProverbsUtil util = InvestProverbsUtil.getInstance();
        // Builds the stored date format: Calendar.MONTH counts from 0, hence the +1, and no part
        // is zero-padded.
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"
                + now.get(Calendar.DAY_OF_MONTH) + "日";

        // On empty preferences the first call shows the dialog and records today with a count of
        // 1.
        assertTrue(util.shouldShowDialog(app));
        assertEquals(today, sp.getString("date", null));
        assertEquals(1, sp.getInt("showCount", 0));

        // On the same day the result depends on a draw over three: index 0 is a miss that leaves
        // the count at 1, and index 1 is a hit that raises it to 2.
        InvestProverbsUtil.random = draw(0);
        assertFalse(util.shouldShowDialog(app));
        assertEquals(1, sp.getInt("showCount", 0));
        InvestProverbsUtil.random = draw(1);
        assertTrue(util.shouldShowDialog(app));
        assertEquals(2, sp.getInt("showCount", 0));

        // The daily cap: from 30, a hit shows the 31st. At 31 it refuses even though the draw is
        // still a hit (index 1), and the count stays 31.
        sp.edit().putInt("showCount", 30).commit();
        assertTrue(util.shouldShowDialog(app));
        assertEquals(31, sp.getInt("showCount", 0));
        assertFalse(util.shouldShowDialog(app));
        assertEquals(31, sp.getInt("showCount", 0));

        // A stored date other than today starts a new day: the dialog shows and the count restarts
        // at 1.
        sp.edit().putString("date", "2000年1月1日").commit();
        assertTrue(util.shouldShowDialog(app));
        assertEquals(today, sp.getString("date", null));
        assertEquals(1, sp.getInt("showCount", 0));

        // A count with no date is not treated as a new day: the result is false even with a hit
        // drawn, today is stored, and the count stays 5.
        sp.edit().remove("date").putInt("showCount", 5).commit();
        assertFalse(util.shouldShowDialog(app));
        assertEquals(today, sp.getString("date", null));
        assertEquals(5, sp.getInt("showCount", 0));
    }

    /** A draw over the three choices that always gives index. */
    private static Random draw(int index) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                // Fails the test if the number of choices drawn from is ever anything but 3.
                assertEquals(3, bound);
                return index;
            }
        };
    }

    private static String text(AlertDialog dialog, int id) {
        // Reads a view inside the shown dialog by id, such as the AppCompat title or the platform
        // message view.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Serves the shipped data with upgrade.json's version_name changed to version. */
    private static AutoCloseable serverVersion(String version) throws IOException {
        // The searched text must match upgrade.json exactly, spacing included, for the edit to
        // apply.
        return Host.stubsWith(dir -> Host.replace(dir.resolve("upgrade.json"),
                "\"version_name\": \"1.2.0.2.7\"", "\"version_name\": \"" + version + "\""));
    }
}
