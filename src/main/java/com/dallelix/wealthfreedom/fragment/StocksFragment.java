/*
 * Shows a list of stocks with valuation data and live prices; the list does not scroll on its own
 * and is refreshed every 15 seconds while the view exists. Each refresh fetches the stock list,
 * rebuilds a code-to-valuation map and a comma-separated string of code aliases, hands the map to
 * the adapter, and then requests prices for that string. When prices arrive, the date label is set
 * from the first price's timestamp, market value is converted by the stock's exchange rate when
 * one is given, and each matching adapter row is updated. The map and the string builder are
 * fields that are reused and cleared on every refresh.
 */
package com.dallelix.wealthfreedom.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.model.StockPriceInfo;
import com.dallelix.wealthfreedom.model.StockValuationInfo;

import app.valuation.ui.StockListAdapter;
import app.network.IndexApiWrapper;
import app.network.StockQuoteApiWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class StocksFragment extends Fragment {
    public RecyclerView recyclerView;
    public StockListAdapter adapter;
    public TextView dateText;

    /**
     * Runs a full reload and then reposts itself 15000 ms later on recyclerView. Once
     * startRefreshLoop has scheduled it, the chain continues until onDestroyView removes it.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            StocksFragment.this.loadStockValuations();
            recyclerView.postDelayed(this, 15000);
        }
    };

    /**
     * Keyed by code, while the price query uses codeAlias; price results are matched back to these
     * entries by their code.
     */
    public Map<String, StockValuationInfo> stockValuationMap = new HashMap<>();
    public StringBuilder stockCodeBuilder = new StringBuilder();

    public StocksFragment() {
        // Required empty public constructor
    }

    public static StocksFragment newInstance(String param1, String param2) {
        StocksFragment fragment = new StocksFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stocks, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
    }

    public final void setupView(View view) {
        bindViews(view);
        startRefreshLoop();
    }

    /**
     * Loads once right away and schedules the first timed run 15 s later, after which the task
     * keeps itself going. A second call on the same view would start a second chain.
     */
    public final void startRefreshLoop() {
        loadStockValuations();
        recyclerView.postDelayed(refreshTask, 15000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts its own loop.
        recyclerView.removeCallbacks(refreshTask);
    }

    public final void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.stockListRecyclerView);
        // Scrolling is disabled; the list is laid out inside an outer scroll container
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        // requireContext succeeds here because this runs from onViewCreated, while the fragment is
        // attached.
        adapter = new StockListAdapter(requireContext(), null);
        recyclerView.setAdapter(adapter);
    }

    public final void bindViews(View view) {
        dateText = view.findViewById(R.id.date);
        initRecyclerView(view);
    }

    /**
     * Normalizes the first price's timestamp to yyyy-MM-dd. A stamp with no space, dash or slash,
     * such as yyyyMMddHHmmss, keeps its first 8 characters. A form like yyyy-MM-dd HH:mm:ss or
     * yyyy/MM/dd keeps the part before the first space with the separators removed. In both cases
     * the 8 digits are then split into year, month and day.
     */
    public final void loadStockPrices(String stockCodeInfos) {
        StockQuoteApiWrapper.getInstance().fetchStockPrices(stockCodeInfos, new StockQuoteApiWrapper.QuoteCallback<List<StockPriceInfo>>() {

            @Override
            public void onSuccess(List<StockPriceInfo> stockPriceInfoList) {
                if (stockPriceInfoList.isEmpty()) {
                    return;
                }
                // The first price's date is shown as the date of the whole list.
                String time = stockPriceInfoList.get(0).getDate();
                if (!time.contains(" ") && !time.contains("-") && !time.contains("/")) {
                    time = time.substring(0, 8);
                } else {
                    time = time.split(" ")[0].replaceAll("-", "").replaceAll("/", "");
                }
                String year = time.substring(0, 4);
                String month = time.substring(4, 6);
                String day = time.substring(6, 8);
                time = year + "-" + month + "-" + day;
                String dateStr = String.format(Locale.getDefault(), "当前估值日期: %s", time);
                dateText.setText(dateStr);

                // Each price is matched to its valuation by code through the map set in
                // loadStockValuations. When exchangeRate is not empty, market value is multiplied
                // by it, so 100 at a rate of 0.9 becomes 90. Rows are updated one at a time
                // through updateStock.
                Map<String, StockValuationInfo> map = adapter.getValuationMap();
                for (StockPriceInfo stockPriceInfo : stockPriceInfoList) {
                    StockValuationInfo valuationInfo = map.get(stockPriceInfo.getCode());
                    String exchangeRate = valuationInfo.getExchangeRate();
                    if (!TextUtils.isEmpty(exchangeRate)) {
                        stockPriceInfo.setMarketValue(stockPriceInfo.getMarketValue() * Double.parseDouble(exchangeRate));
                    }
                    adapter.updateStock(stockPriceInfo);
                }
            }

            @Override
            public void onFail(Throwable error) {
                Log.e("StocksFragment", "onFail: " + error.getMessage());
            }
        });
    }

    public void loadStockValuations() {

        IndexApiWrapper.getInstance().getStockList(new StockQuoteApiWrapper.QuoteCallback<List<StockValuationInfo>>() {

            @Override
            public void onSuccess(List<StockValuationInfo> valuationInfoList) {
                // The map and builder are cleared instead of replaced, so each refresh reuses the
                // same objects.
                if (!stockValuationMap.isEmpty()) {
                    stockValuationMap.clear();
                }
                if (stockCodeBuilder.length() > 0) {
                    stockCodeBuilder.delete(0, stockCodeBuilder.length());
                }
                for (StockValuationInfo stockValuationInfo : valuationInfoList) {
                    stockCodeBuilder.append(stockValuationInfo.getCodeAlias()).append(",");//注意：换成别名查询的时候使用codeAlias
                    stockValuationMap.put(stockValuationInfo.getCode(), stockValuationInfo);//注意：换成别名查询的时候使用code
                }
                // Items with aliases a and b give "a,b", and an empty stock list gives an empty
                // string.
                String stockCodeInfos = stockCodeBuilder.length() > 0
                        ? stockCodeBuilder.substring(0, stockCodeBuilder.length() - 1) : "";//去除最后一个逗号
                Log.e("StocksFragment", "onSuccess: loadStockValuationList: " + "stockCodeInfosStr=" + stockCodeInfos);

                // The map is handed over before prices are fetched, so the lookups in
                // loadStockPrices find it. This also happens when the isAdded() check below stops the
                // price fetch.
                if (adapter != null) {
                    adapter.setValuationMap(stockValuationMap);
                }
                if (!StocksFragment.this.isAdded()) return;
                loadStockPrices(stockCodeInfos);
            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }
}
