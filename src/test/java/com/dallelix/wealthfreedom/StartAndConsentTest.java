/*
 * Launches the app's screens under Robolectric and checks the start-up SDK logging, the splash and
 * consent flow, and the stored consent flag. It also checks the agreement and privacy documents
 * opened from links, and the main screen's header, tabs and re-creation. Splash timings are
 * checked by running the host clock to just before and just after each expected moment.
 * assertStarted reads Robolectric's queue of started intents, and each read consumes an entry. A
 * later assertNull on getNextStartedActivity therefore means nothing else was started. tap uses
 * assertStarted to follow a link to the screen it opens.
 */
package com.dallelix.wealthfreedom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.widget.TextView;

import com.dallelix.wealthfreedom.activity.AboutActivity;
import com.dallelix.wealthfreedom.activity.MainActivity;
import com.dallelix.wealthfreedom.activity.SplashActivity;
import com.dallelix.wealthfreedom.activity.UserPrivacyProtocolActivity;
import com.dallelix.wealthfreedom.fragment.dialog.UserPrivacyProtocolDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import app.util.PrivacyUtil;

/** App start, splash and consent, the protocol documents, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndConsentTest {

    /** The host creates the app, whose onCreate hands channel, appkey and settings to the SDKs. */
    @Test
    public void appStartInitialisesSdks() {
        // Robolectric creates the application from the manifest before the test body runs, so its
        // onCreate has already logged by this point.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WealthFreedomApp);
        // Each assertLogged needs an INFO line under that tag with exactly this message, so any
        // change to the values passed at start changes the expected text.
        assertLogged("UMConfigure", "init: appkey=YOUR_UMENG_APPKEY, channel=ZSXQ_LSDXY, deviceType=1,"
                + " pushSecret=, logEnabled=true, package=com.dallelix.wealthfreedom");
        assertLogged("MobclickAgent", "setPageCollectionMode: AUTO");
        assertLogged("CrashApi", "updateCustomInfo: Bundle[{mCallNativeDefaultHandler=true}]");
        assertLogged("UMCrash", "setAppVersion: 1.0, release, 0001");
    }

    /** First launch asks for consent, back is blocked, agreeing opens Main after 800 ms. */
    @Test
    public void firstLaunchAsksConsentAndAgreeOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v1.2.0.2.7", splash.versionText.getText().toString());
        // The consent dialog is found by its fragment tag; on a first launch it is already shown
        // once setup() returns.
        UserPrivacyProtocolDialog consent = consent(splash);
        assertTrue(consent.getDialog().isShowing());
        // While consent is pending, back on the activity and back on the dialog are both ignored.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        consent.getDialog().onBackPressed();
        assertTrue(consent.getDialog().isShowing());

        consent.agreeButton.performClick();
        // Agreement is stored at the click itself, before any delay.
        assertTrue(PrivacyUtil.isPrivacyAgreed(splash));
        // At 700 ms the dialog is gone but nothing has started. By 900 ms Main has started and the
        // splash is finishing, which pins the start between the two.
        Host.run(700);
        assertFalse(consent.isAdded());
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.run(200);
        assertStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** Splash branches: disagree stores false and closes; later launches wait 1-3 s; back then closes and cancels. */
    @Test
    public void disagreeClosesAndLaterLaunchesOpenMainWithinThreeSeconds() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Disagree finishes the splash at once and stores an explicit false. contains() tells that
        // apart from the unset default, which also reads false.
        consent(first).disagreeButton.performClick();
        assertTrue(first.isFinishing());
        assertTrue(prefs(first).contains("isAgreed"));
        assertFalse(PrivacyUtil.isPrivacyAgreed(first));
        // 3100 ms is past the longest splash delay, so no later start is pending.
        Host.run(3100);
        assertNull(shadowOf(first).getNextStartedActivity());

        // With consent already stored, the next launch shows no dialog.
        PrivacyUtil.setPrivacyAgreed(first, true);
        ActivityController<SplashActivity> later = Robolectric.buildActivity(SplashActivity.class);
        // The Random is replaced before setup() so the draw during creation uses it. Returning
        // bound - 1 gives the longest delay, 3 s by the timings below.
        later.get().random = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1; // the longest splash the draw allows
            }
        };
        SplashActivity splash = later.setup().get();
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("UserPrivacyProtocolDialog"));
        // Nothing has started at 2900 ms; Main has started by 3100 ms.
        Host.run(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.run(200);
        assertStarted(splash, MainActivity.class);

        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back during the wait finishes the splash. After destroy, the pending start must not fire
        // even once 3100 ms have passed.
        left.get().onBackPressed();
        assertTrue(left.get().isFinishing());
        left.pause().stop().destroy();
        Host.run(3100);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void privacyConsentDefaultsToFalseAndKeepsTheLastChoice() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test fresh preferences, so the flag starts unset and reads false.
        assertFalse(PrivacyUtil.isPrivacyAgreed(app));
        PrivacyUtil.setPrivacyAgreed(app, true);
        assertTrue(PrivacyUtil.isPrivacyAgreed(app));
        PrivacyUtil.setPrivacyAgreed(app, false);
        assertFalse(PrivacyUtil.isPrivacyAgreed(app));
        // Setting false still writes the key.
        assertTrue(prefs(app).contains("isAgreed"));
    }

    /** The consent dialog's and About's links open document 6 or 8, rendered from markdown. */
    @Test
    public void linksOpenUserAgreementAndPrivacyPolicy() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Link offsets are character positions inside the dialog and About texts; any change to
        // those texts moves them.
        TextView dialogText = consent(splash).contentText;
        // Type 6 opens the user agreement and type 8 the privacy policy. Each document is checked
        // for its title and one line of its body.
        assertDocument(tap(splash, dialogText, 16, "《用户协议》", 6),
                "用户协议", "欢迎使用未来可期。使用本应用即表示您同意以下约定。");
        assertDocument(tap(splash, dialogText, 24, "《隐私政策》", 8),
                "隐私政策", "未来可期是一款查看指数与股票估值的学习工具。");

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertDocument(tap(about, about.protocolText, 0, "《用户协议》", 6),
                "用户协议", "投资有风险，据此操作的盈亏由您自行承担。");
        assertDocument(tap(about, about.protocolText, 9, "《隐私政策》", 8),
                "隐私政策", "我们不会出售或公开您的信息。");
    }

    /** Date header, bottom navigation between Market and Daily study, about button; re-creation. */
    @Test
    public void mainShowsDateSwitchesTabsAndOpensAbout() {
        Host.stubs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1.
        assertEquals((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日",
                main.leftInfoText.getText().toString());
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), main.centerInfoText.getText().toString());
        // DAY_OF_WEEK is 1 for Sunday, so index 0 of the string holds Sunday's character.
        assertEquals("周" + "日一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1),
                main.rightInfoText.getText().toString());
        assertEquals("投资", main.toolbarTitle.getText().toString());
        assertFalse(main.futureFragment.isHidden());

        main.findViewById(R.id.navigation_daily).performClick();
        // Idling the main looper lets the tab switch's fragment transactions run before their
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("学习卡片", main.toolbarTitle.getText().toString());
        assertTrue(main.dailyFragment.isAdded());
        assertFalse(main.dailyFragment.isHidden());
        assertTrue(main.futureFragment.isHidden());

        main.findViewById(R.id.navigation_market).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("投资", main.toolbarTitle.getText().toString());
        assertFalse(main.futureFragment.isHidden());
        assertTrue(main.dailyFragment.isHidden());

        main.aboutButton.performClick();
        assertStarted(main, AboutActivity.class);

        // Re-created (as on rotation), Main takes up the restored fragments and adds none.
        main.findViewById(R.id.navigation_daily).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Daily was selected just before, so the checks below show the selected tab survives
        // re-creation.
        MainActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two fragments means the restored ones were reused and no new copies were added.
        assertEquals(2, again.getSupportFragmentManager().getFragments().size());
        assertTrue(again.getSupportFragmentManager().getFragments().containsAll(Arrays.asList(again.futureFragment, again.dailyFragment)));
        assertFalse(again.dailyFragment.isHidden());
        again.findViewById(R.id.navigation_market).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.dailyFragment.isHidden());
        assertFalse(again.futureFragment.isHidden());
    }

    private static UserPrivacyProtocolDialog consent(SplashActivity splash) {
        return (UserPrivacyProtocolDialog) splash.getSupportFragmentManager()
                .findFragmentByTag("UserPrivacyProtocolDialog");
    }

    private static android.content.SharedPreferences prefs(Context c) {
        // The consent flag lives in this preferences file under the key isAgreed.
        return c.getSharedPreferences("UserPrivacyProtocol", Context.MODE_PRIVATE);
    }

    /** Taps the link starting at start, as a user tap reaches its ClickableSpan, and opens the screen it starts. */
    private static UserPrivacyProtocolActivity tap(Activity from, TextView text, int start, String link, int type) {
        // The text must be a Spanned with a ClickableSpan covering the character at start; with
        // none, the [0] index throws.
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan span = spanned.getSpans(start, start + 1, ClickableSpan.class)[0];
        // The span must cover exactly the expected link text.
        assertEquals(link, spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        // onClick is called directly, as a tap reaching the span would call it.
        span.onClick(text);
        Intent next = assertStarted(from, UserPrivacyProtocolActivity.class);
        // The document type travels in a Bundle extra named bundle, under contentType.
        assertEquals(type, next.getBundleExtra("bundle").getInt("contentType"));
        // The document screen is built from the started intent, so it reads the same extras.
        return Robolectric.buildActivity(UserPrivacyProtocolActivity.class, next).setup().get();
    }

    private static void assertDocument(UserPrivacyProtocolActivity doc, String title, String line) {
        assertEquals(title, doc.titleView.getText().toString());
        String text = doc.contentView.getText().toString();
        assertTrue(text, text.startsWith(title)); // the heading, without its '#'
        assertTrue(text, text.contains(line));
        // No markdown marker may remain: no heading signs, no bold marks and no list dashes at
        // line starts.
        assertFalse(text, text.contains("#") || text.contains("**") || text.contains("\n- "));
    }

    private static Intent assertStarted(Activity from, Class<?> screen) {
        // Consumes the next started intent, so each start can be checked only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void assertLogged(String tag, String msg) {
        // Matches on level INFO and the exact message; the tag and message form the failure text.
        assertTrue(tag + ": " + msg, ShadowLog.getLogsForTag(tag).stream()
                .anyMatch(l -> l.type == Log.INFO && msg.equals(l.msg)));
    }
}
