package com.dallelix.wealthfreedom.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelix.wealthfreedom.activity.MainActivity;
import com.dallelix.wealthfreedom.activity.SplashActivity;
import com.dallelix.wealthfreedom.fragment.dialog.UserPrivacyProtocolDialog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import stubs.server.StubServers;

/**
 * The start: launches the app in its host, Robolectric, the way a user starts it, against the stub
 * servers of stubs/server, then prints what the main screen shows and saves a picture of it. It is
 * not a test; it does only the host's part (main-looper delivery, starting the next activity).
 * Run: mvn -q test-compile exec:exec@start  [-Dstart.data=DIR] [-Dstart.png=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The host draws real pixels only where its native graphics runtime exists (not on Linux Arm). */
    private static final boolean PICTURE = AppStart.class.getClassLoader().getResource("native/"
            + (System.getProperty("os.name").toLowerCase().startsWith("mac") ? "mac/" : "linux/")
            + (System.getProperty("os.arch").matches("aarch64|arm64") ? "aarch64/" : "x86_64/")) != null;

    public static void main(String[] args) {
        if (PICTURE) System.setProperty("robolectric.graphicsMode", "NATIVE");
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Lets the host run: network answers arrive on the main looper, and time moves on. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void start() throws Exception {
        // Started inside the host, whose android classes the servers' JSON library looks at.
        StubServers servers = StubServers.start(Paths.get(System.getProperty("start.data", "stubs/server/data")), 0, 0);
        System.setProperty("wealthfreedom.api.baseUrl", servers.apiBaseUrl());
        System.setProperty("wealthfreedom.quote.baseUrl", servers.quoteBaseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UserPrivacyProtocolDialog consent = (UserPrivacyProtocolDialog)
                splash.getSupportFragmentManager().findFragmentByTag("UserPrivacyProtocolDialog");
        consent.agreeButton.performClick();
        run(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        run(4000);
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        print(screen);
        if (PICTURE) {
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            String file = System.getProperty("start.png", "target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: " + file);
        } else {
            System.out.println("== no picture: the host has no native graphics on this machine");
        }
        servers.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
