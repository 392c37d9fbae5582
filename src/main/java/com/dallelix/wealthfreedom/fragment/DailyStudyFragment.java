/*
 * Shows a page of study cards: two open DailyStudyListActivity with a title and a type key, while
 * a third only shows a toast. The layout is inflated in onCreateView, then onViewCreated calls
 * setupViews. setupViews binds the cards, attaches click handlers, and loads the two titles from
 * string resources; the handlers later put those titles in the intent.
 */
package com.dallelix.wealthfreedom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.activity.DailyStudyListActivity;

public class DailyStudyFragment extends Fragment {
  /**
   * Card containers from fragment_daily_learn, filled by bindViews and used as click targets.
   */
  public FrameLayout buffettCard;
  public FrameLayout mungerCard;
  public FrameLayout comingSoonCard;
  public String buffettTitle;
  public String mungerTitle;

  public DailyStudyFragment() {
    // Required empty public constructor
  }


  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      getArguments().getString("param1");
      getArguments().getString("param2");
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_daily_learn, container, false);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupViews(view);
  }

  public final void setupViews(@NonNull final View view) {
    // Must run first, since setClickListeners dereferences the card fields it fills.
    bindViews(view);
    setClickListeners();
    // Runs right after the listeners attach but before any click can be handled, so the handlers
    // always see the titles loaded.
    loadTitles();
  }

  public final void loadTitles() {
    buffettTitle = getResources().getString(R.string.buffett_title);
    mungerTitle =  getResources().getString(R.string.munger_title);
  }

  public final void setClickListeners() {
    buffettCard.setOnClickListener(this::onBuffettCardClick);
    mungerCard.setOnClickListener(this::onMungerCardClick);
    comingSoonCard.setOnClickListener(this::onComingSoonClick);
  }

  public final void bindViews(final @NonNull View view) {
    buffettCard = view.findViewById(R.id.buffett_card);
    mungerCard = view.findViewById(R.id.munger_card);
    comingSoonCard = view.findViewById(R.id.coming_soon_card);
  }

  /**
   * Placeholder card that only shows a short toast and starts no screen.
   */
  private void onComingSoonClick(View view) {
    Toast.makeText(getContext(), "敬请期待", Toast.LENGTH_SHORT).show();
  }

  private void onMungerCardClick(View view) {
    // Both card handlers build the same intent and differ only in the "title" and "type" extras
    // passed to DailyStudyListActivity.
    Intent intent = new Intent(getContext(), DailyStudyListActivity.class);
    intent.putExtra("title", mungerTitle);
    intent.putExtra("type", "munger_speech");
    startActivity(intent);
  }

  private void onBuffettCardClick(View view) {
    Intent intent = new Intent(getContext(), DailyStudyListActivity.class);
    intent.putExtra("title", buffettTitle);
    intent.putExtra("type", "buffett_to_shareholder_letter");
    startActivity(intent);
  }
}
