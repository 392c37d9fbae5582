/*
 * Shows a three-column grid of study items and opens DailyStudyDetailActivity for the tapped one.
 * initViews builds the grid and its adapter, bindListeners hooks up clicks, and initData reads the
 * "title" and "type" extras and fills the adapter from string-array resources. The display labels
 * and the titles sent onward come from two separate arrays matched by position.
 */
package com.dallelix.wealthfreedom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.wealthfreedom.R;

import java.util.Arrays;
import java.util.List;

import app.valuation.ui.StringListAdapter;
import app.util.StatusBarHelper;

public class DailyStudyListActivity extends AppCompatActivity {
    public ImageView backButton;
    public TextView titleText;
    public RecyclerView recyclerView;
    public StringListAdapter listAdapter;
    public List<String> titleList;
    /**
     * Starts empty and then takes the "type" extra, which may be null; the constant-first equals
     * checks simply return false in that case.
     */
    public String listType = "";

    private void onBackClick(View view) {
        finish();
    }

    private void onItemClick(View view, String item, int position) {
        Intent intent = new Intent(this, DailyStudyDetailActivity.class);
        if ("buffett_to_shareholder_letter".equals(this.listType)) {
            // Sends the caption-name entry at the same position as the tapped label, so both
            // string arrays must keep the same order and length.
            intent.putExtra("title", this.titleList.get(position));
            intent.putExtra("type", "buffett_to_shareholder_letter");
        }
        if ("munger_speech".equals(this.listType)) {
            // Sends an empty title; DailyStudyDetailActivity builds an asset path only for the
            // letter type, so this entry gets no file to load.
            intent.putExtra("title", "");
            intent.putExtra("type", "munger_speech");
        }

        startActivity(intent);
    }

    /**
     * initViews must run first because bindListeners and initData use the adapter it creates.
     */
    private void initAll() {
        initViews();
        bindListeners();
        initData();
    }

    @NonNull
    public final List<String> getLetterTitles() {
        String[] titlesStrings =
                this.getResources().getStringArray(R.array.buffett_shareholder_letter_caption_name_array);
        return Arrays.asList(titlesStrings);
    }

    @NonNull
    public final List<String> getDisplayItems() {
        String[] array =
                this.getResources().getStringArray(R.array.buffett_shareholder_letter_caption_string_values);
        return Arrays.asList(array);
    }

    public final void initData() {
        Intent intent = getIntent();
        if (intent!=null) {
            String itemTitle = intent.getStringExtra("title");
            this.titleText.setText(itemTitle);
            this.listType = intent.getStringExtra("type");
        }
        // For any other type, items stays null and titleList is left unset.
        List<String> items = null;
        if ("buffett_to_shareholder_letter".equals(this.listType)) {
            items = getDisplayItems();
            this.titleList = getLetterTitles();
        }
        this.listAdapter.setItems(items);
    }

    public final void bindListeners() {
        this.backButton.setOnClickListener(this::onBackClick);
        this.listAdapter.setOnItemClickListener(this::onItemClick);
    }

    public final void initRecyclerView() {
        this.recyclerView = findViewById(R.id.rv_content);
        int spanCount = 3;
        // Turning off vertical scrolling in the layout manager, together with disabling nested
        // scrolling below, keeps the grid from scrolling by itself.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setFocusable(false);
        // The adapter gets the same column count as the layout manager and holds no items until
        // initData supplies them.
        this.listAdapter = new StringListAdapter(this, spanCount, null);
        this.recyclerView.setAdapter(this.listAdapter);
    }

    public final void initViews() {
        this.backButton = findViewById(R.id.ib_back);
        this.titleText = findViewById(R.id.tv_title_bar_text);
        initRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, R.color.colorBg);
        setContentView(R.layout.activity_daily_study_list);
        initAll();
    }
}
