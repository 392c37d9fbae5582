/*
 * Demo screen that draws a ValuationHistoryView with fixed valuation levels and an orange
 * ProgressBar filled to a quarter. setupProgressBar runs from onCreate after setContentView,
 * because it looks up both views by id in that layout.
 */
package com.dallelix.wealthfreedom.activity;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.model.IndexValuationInfo;
import com.dallelix.wealthfreedom.views.ValuationHistoryView;

public class TestActivity extends AppCompatActivity {

  public ProgressBar progressBar;
  public ValuationHistoryView valuationHistory;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test);
    setupProgressBar();
  }

  public final void setupProgressBar() {
    progressBar = findViewById(R.id.progress_bar);
    valuationHistory = findViewById(R.id.progress_change_decoration);
    // Four tick labels matching the four thresholds set on the valuation info below.
    valuationHistory.setLabels("3.7","5.6","8","12.8");
    // onDraw needs a current value: the same four levels, current 5.1 in the low band.
    IndexValuationInfo current = new IndexValuationInfo();
    current.setLowestHistoryValuationValue(3.7);
    current.setLowValuationValue(5.6);
    current.setHighValuationValue(8);
    current.setHighestHistoryValuationValue(12.8);
    current.setValuationValue(5.1);
    valuationHistory.setCurrentValuationProgress(current);
    GradientDrawable backgroundDrawable = new GradientDrawable();
    // Transparent background layer, so only the filled portion of the bar is visible.
    backgroundDrawable.setColor(Color.TRANSPARENT);
    int color = getResources().getColor(R.color.bright_orange);
    // Progress fill clipped horizontally over a transparent background
    Drawable fill = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    Drawable[] progressDrawablesLayers = new Drawable[] { backgroundDrawable, fill };
    LayerDrawable progressDrawables = new LayerDrawable(progressDrawablesLayers);
    // These ids tell ProgressBar which layer is the track and which to clip as progress; without
    // android.R.id.progress the orange layer would not follow the progress value.
    progressDrawables.setId(0, android.R.id.background);
    progressDrawables.setId(1, android.R.id.progress);
    progressBar.setProgressDrawable(progressDrawables);
    // With the default max of 100, progress 25 sets the clip level to 2500 of 10000, so a quarter
    // of the bar width is orange.
    progressBar.setProgress(25);
  }
}
