/*
 * Shows either the user agreement or the privacy policy, read from app assets and chosen by a
 * contentType int in the launching intent's "bundle" extra. onCreate sets the layout, then
 * bindViews picks and displays the text, and setCloseListener makes the close button finish the
 * screen.
 */
package com.dallelix.wealthfreedom.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import render.ImageLoader;
import image.ImageConfigHelper;

import com.dallelix.wealthfreedom.R;

import java.io.IOException;
import java.io.InputStream;

public class UserPrivacyProtocolActivity extends AppCompatActivity {

  public ImageView closeButton;
  public TextView titleView;
  public TextView contentView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_privacy_protocol);
    initAll();
  }

  private void initAll() {
    bindViews();
    setCloseListener();
  }

  public final void setCloseListener() {
    closeButton.setOnClickListener(this::onCloseClicked);
  }

  private void onCloseClicked(View view) {
    finish();
  }

  public final void bindViews() {
    closeButton = findViewById(R.id.close);
    titleView = findViewById(R.id.title);
    contentView = findViewById(R.id.content);
    Intent intent = getIntent();
    // Expects the "bundle" extra that SplashActivity builds, holding contentType 6 for the user
    // agreement or 8 for the privacy policy.
    Bundle bundle = intent.getBundleExtra("bundle");
    int contentType = bundle.getInt("contentType");
    // For any other contentType the title is left as in the layout and no asset is read.
    String url = "";
    if (contentType == 6) {
      titleView.setText(getResources().getString(R.string.user_content));
      url = readAssetText("user_privacy_protocol/user_protocol.md");
    }
    if (contentType == 8) {
      titleView.setText(getResources().getString(R.string.privacy));
      url = readAssetText("user_privacy_protocol/user_privacy.md");
    }

    // The asset text goes to an ImageLoader built with ImageConfigHelper's config, which displays
    // it in contentView.
    ImageLoader.with(this)
        .load(ImageConfigHelper.getConfig(this))
        .build()
        .display(contentView, url);
  }

  /**
   * Reads a whole asset as UTF-8; try-with-resources closes the stream, and an IOException is
   * printed and yields an empty string.
   */
  public final String readAssetText(String fileName){
    AssetManager assets = getAssets();
    String text = "";
    try (InputStream stream = assets.open(fileName)) {
      int length = stream.available();
      byte[] buffer = new byte[length];
      stream.read(buffer);
      text = new String(buffer, "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
    }

    return text;
  }
}
