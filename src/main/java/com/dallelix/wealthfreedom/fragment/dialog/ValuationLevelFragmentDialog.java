/*
 * Builds a scrollable list of 51 strings, each a rounded value and a one-decimal rate joined by an
 * underscore. The values step the stored valuation up and down in 2 percent steps while the rate
 * moves the other way in 0.1 steps. bindViews builds the list from the valuation field, which
 * setValuation or the restored bundle fills before onViewCreated runs. The list then goes to
 * TagListAdapter on a vertical LinearLayoutManager. onStart sizes the window on every start from
 * the current display size.
 */
package com.dallelix.wealthfreedom.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.wealthfreedom.R;

import app.util.TimeUtils;
import app.valuation.ui.TagListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists 51 value/rate levels around valuation. setValuation must be called before the view is
 * created; the saved state keeps it when the system re-creates the dialog. If valuation is left
 * at 0, every value renders as "0".
 */
public class ValuationLevelFragmentDialog extends DialogFragment {

    public TextView titleText;

    public double valuation;

    public RecyclerView recyclerView;

    public TagListAdapter adapter;

    public ValuationLevelFragmentDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getDouble returns 0 when the key is missing.
            valuation = savedInstanceState.getDouble("valuation");
        }

        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.fragment_dialog_valuation_level, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 设置宽度和高度：宽75%，高70%
            int width = (int) (dm.widthPixels * 0.75);
            // Example: a 1080 x 2400 pixel display gives an 810 x 1680 window.
            int height = (int) (dm.heightPixels * 0.7);
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);
    }


    public final void setupViews(View view) {
        bindViews(view);
    }

    public final void bindViews(View view) {
        titleText = view.findViewById(R.id.dialog_title_tv);

        String yearMonth = TimeUtils.getYearMonth();
        titleText.setText(yearMonth);

        recyclerView = view.findViewById(R.id.general_recycler_view);

        // 设置LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // 禁用嵌套滚动
        recyclerView.setNestedScrollingEnabled(false);

        // 设置固定尺寸
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);

        List<String> valuationLevelStringList = buildValuationLevels(valuation);
        adapter = new TagListAdapter(getContext(), valuationLevelStringList);
        adapter.setHasStableIds(true);
        // A pool capacity of 0 for view type 0 keeps no spare holders of that type, so each one
        // scrolled off screen is dropped rather than reused.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        recyclerView.setAdapter(adapter);
    }

    public final List<String> buildValuationLevels(double valuation) {
        List<String> valuationLevelStringList = new ArrayList<>();
        // Indexes 0 to 30 step up from the base, and indexes 31 to 50 step down using i % 30,
        // which runs from 1 to 20. With valuation 1000: i = 0 gives 1000_4.0, i = 30 gives
        // 1600_1.0, i = 31 gives 980_4.1 and i = 50 gives 600_6.0. Values therefore span 0.6 to
        // 1.6 times the base.
        for (int i = 0; i < 51; i++) {
            double plusValuation;
            double addDividendRate;
            if (i <= 30) {
                plusValuation = valuation + i * 0.02 * valuation;
                addDividendRate = 4 - i * 0.1;
            } else {
                plusValuation = valuation - (i % 30) * 0.02 * valuation;
                addDividendRate = 4 + (i % 30) * 0.1;
            }
            // Formatted without locale, so the rate keeps its decimal point ("4.0", not "4,0") and
            // both parts parse back as numbers.
            String plusValuationStr = String.format(Locale.ROOT, "%.0f", plusValuation);
            String addDividendRateStr = String.format(Locale.ROOT, "%.1f", addDividendRate);

            // Rounding happens before the sort. With a small base such as 10, i = 1 (10.2) also
            // prints as 10 and ties with i = 0.
            String levelStr = plusValuationStr + '_' + addDividendRateStr;
            valuationLevelStringList.add(levelStr);
        }

        // Highest value first, compared as numbers, so "1600_1.0" comes before "980_4.1".
        Collections.sort(valuationLevelStringList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // The comparator parses the formatted prefix, so it orders rounded values. Ties
                // return 0, and because Collections.sort is stable they keep their generation
                // order. Negating flips the ascending order that Double.compare gives.
                return Double.compare(Double.parseDouble(lhs.split("_")[0]), Double.parseDouble(rhs.split("_")[0])) * (-1);
            }
        });

        Log.d("ValuationLevelFragmentDialog", "loadValuationLevelDatas: " + valuationLevelStringList);

        return valuationLevelStringList;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, before bindViews rebuilds the list from it.
        outState.putDouble("valuation", valuation);
    }

    public void setValuation(double valuation) {
        this.valuation = valuation;
    }
}
