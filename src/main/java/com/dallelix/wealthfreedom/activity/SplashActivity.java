/*
 * Shows the splash screen with a version label, then opens MainActivity after a delay and closes
 * itself. When PrivacyUtil reports no stored agreement, a UserPrivacyProtocolDialog gates the
 * launch instead. Agreeing stores consent and schedules the launch after 800 ms; disagreeing
 * stores refusal and finishes. The launch runnable is posted on versionText, so onDestroy removes
 * it from that same view.
 */
package com.dallelix.wealthfreedom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.fragment.dialog.UserPrivacyProtocolDialog;

import java.util.Random;

import app.util.PrivacyUtil;

public class SplashActivity extends AppCompatActivity {

  public TextView versionText;
  /**
   * Kept in one field because removeCallbacks matches by reference, and a fresh method reference
   * in onDestroy would not cancel the posted one.
   */
  public final Runnable launchRunnable = this::openMainActivity;
  /**
   * Set once in setupSplash from PrivacyUtil; onBackPressed reads it to decide whether back may
   * leave.
   */
  public boolean privacyAccepted;
  public Random random = new Random();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    setupSplash();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels a pending launch so MainActivity is not started after this screen is destroyed.
    versionText.removeCallbacks(launchRunnable);
  }

  @Override
  public void onBackPressed() {
    // While consent is not stored, back presses are swallowed, so the dialog must be answered.
    if (privacyAccepted) {
      super.onBackPressed();
      finish();
    }
  }

  public final void setupSplash() {
    versionText = findViewById(R.id.version_text);
    // Without a version_text view nothing is scheduled and the splash stays open.
    if (versionText != null) {
      versionText.setText("v1.2.0.2.7");
      privacyAccepted = PrivacyUtil.isPrivacyAgreed(this);
      if (!privacyAccepted) {
        UserPrivacyProtocolDialog dialog = new UserPrivacyProtocolDialog();
        dialog.show(getSupportFragmentManager(), "UserPrivacyProtocolDialog");
        dialog.setListener(new UserPrivacyProtocolDialog.PrivacyProtocolListener() {
          @Override
          public void onDisagree() {
            PrivacyUtil.setPrivacyAgreed(SplashActivity.this, false);
            finish();
          }

          @Override
          public void onAgree() {
            PrivacyUtil.setPrivacyAgreed(SplashActivity.this, true);
            versionText.postDelayed(launchRunnable, 800);
          }

          @Override
          public void onPrivacyPolicyClick() {
            Intent privacyPolicyIntent = new Intent(SplashActivity.this, UserPrivacyProtocolActivity.class);
            Bundle privacyPolicyBundle = new Bundle();
            // Both links open UserPrivacyProtocolActivity with a "bundle" extra; there,
            // contentType 8 selects the privacy policy text and 6 the user agreement.
            privacyPolicyBundle.putInt("contentType", 8);
            privacyPolicyIntent.putExtra("bundle", privacyPolicyBundle);
            startActivity(privacyPolicyIntent);
          }

          @Override
          public void onUserAgreementClick() {
            Intent userProtocolIntent = new Intent(SplashActivity.this, UserPrivacyProtocolActivity.class);
            Bundle userProtocolBundle = new Bundle();
            userProtocolBundle.putInt("contentType", 6);
            userProtocolIntent.putExtra("bundle", userProtocolBundle);
            startActivity(userProtocolIntent);
          }
        });
      } else {
        // Random splash duration between 1 and 3 seconds
        int delayMills = random.nextInt(2000) + 1000;
        versionText.postDelayed(launchRunnable, delayMills);
      }
    }
  }

  private void openMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }
}
