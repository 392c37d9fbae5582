/*
 * Drives a market dashboard screen: it binds six quote rows, a valuation-level badge, market-value
 * and turnover totals, and a two-page ViewPager2 of index and stock fragments synced with a
 * TabLayout. The startup order is onViewCreated, then initViews, which binds views, attaches
 * listeners, reads the stock codes and starts refreshTask, which re-posts itself on the
 * SwipeRefreshLayout every 8 seconds. Each refresh fetches quotes, writes the first two rows'
 * market value and turnover into fields, and a delayed runnable reads those fields a second later
 * to fill the totals. The fourth row's price also triggers a valuation-level request whose result
 * feeds the dialog.
 */
package com.dallelix.wealthfreedom.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.fragment.dialog.ValuationLevelFragmentDialog;
import com.dallelix.wealthfreedom.model.IndexValuationThresholdInfo;
import com.dallelix.wealthfreedom.model.StockPriceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.valuation.ui.StockListAdapter;
import app.valuation.ui.TabFragmentAdapter;
import app.network.IndexApiWrapper;
import app.network.StockQuoteApiWrapper;
import app.util.TimeUtils;

public class FutureComingFragment extends Fragment {

    /**
     * Display names compared with StockPriceInfo.getName() by exact equals, so a quote whose name
     * differs in any character updates no row.
     */
    public String firstStockName, secondStockName, thirdStockName, fourthStockName, fifthStockName, sixthStockName;
    public int riseColor;
    public int fallColor;
    public int highLevelColor;
    public int midLevelColor;
    public int lowLevelColor;
    public StocksFragment stocksFragment;
    public IndexsFragment indexsFragment;
    public String[] stockCodes;
    /**
     * Set only by a successful year-low valuation response; it stays 0 until then, and
     * showValuationDialog uses 0 to mean no data.
     */
    public double peValue;
    public ValuationLevelFragmentDialog valuationDialog;
    /**
     * The first two rows' market value and turnover persist between refreshes, so the delayed
     * totals runnable shows the last received values, or 0 before any response.
     */
    public double firstMarketValue;
    public double secondMarketValue;
    public double firstTurnover;
    public double secondTurnover;
    public TextView firstPriceView;
    public TextView firstChangeView;
    public TextView firstRiseView;
    public TextView secondPriceView;
    public TextView secondChangeView;
    public TextView secondRiseView;
    public TextView thirdPriceView;
    public TextView thirdChangeView;
    public TextView thirdRiseView;
    public TextView fourthPriceView;
    public TextView fourthChangeView;
    public TextView fourthRiseView;
    public TextView fifthPriceView;
    public TextView fifthChangeView;
    public TextView fifthRiseView;
    public TextView sixthPriceView;
    public TextView sixthChangeView;
    public TextView sixthRiseView;
    public TextView valuationLevelView;
    public TextView totalValueView;
    public TextView turnoverView;
    public TextView peRatioView;
    public TextView changeRatioView;
    public TextView peTextView;
    public ImageView turnoverIcon;

    // UI
    public SwipeRefreshLayout swipeRefresh;
    public TabLayout tabLayout;
    public RecyclerView recyclerView;
    public ViewPager2 viewPager;
    /**
     * Starts as the stock code although the first tab added is the index tab; it is overwritten
     * whenever a tab is selected.
     */
    public int selectedTabCode = TAB_STOCK;
    /**
     * Order matters: index 0 is the index fragment and index 1 the stock fragment, matching the
     * order of tabs and the page positions used in onTabSelected.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public List<TabLayout.Tab> tabs = new ArrayList<>(3);
    public StockListAdapter stockAdapter;
    private List<StockPriceInfo> stockPrices = new ArrayList<>();

    /**
     * Re-posts itself after each run, forming a chain that onPause and onDestroy break with
     * removeCallbacks; onResume and loadStockCodesAndRefresh both post it.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // 执行刷新操作
            requestStockPrices();
            swipeRefresh.postDelayed(refreshTask, 8000); // 每8秒刷新一次
        }
    };

    /**
     * The dialog is created once and reused; the current peValue is always pushed into it, but it
     * is shown only after a valuation response has set a non-zero value, so taps before then do
     * nothing visible.
     */
    private void showValuationDialog(View v) {
        if (valuationDialog == null) {
            valuationDialog = new ValuationLevelFragmentDialog();
        }
        valuationDialog.setValuation(peValue);
        if (peValue != 0) {
            valuationDialog.show(getChildFragmentManager(), "ValuationLevelFragmentDialog");
        }
    }

    /**
     * Pull-to-refresh handler: reloads quotes, then refreshes only child fragments that are
     * attached and visible, since hidden or unattached fragments may have no views to update.
     */
    private void refreshAll() {
        requestStockPrices();
        for (Fragment mFragment : fragments) {
            if (mFragment instanceof IndexsFragment && mFragment.isAdded()) {
                if (!mFragment.isHidden()) {
                    ((IndexsFragment) mFragment).refreshAll();
                    // An index fragment cannot also be a stock fragment, so this skips the second
                    // check for the current element.
                    continue;
                }
            }
            if (mFragment instanceof StocksFragment && mFragment.isAdded()) {
                if (!mFragment.isHidden()) {
                    ((StocksFragment) mFragment).loadStockValuations();
                }
            }
        }
    }


    /**
     * Maps a tab's visible text back to a code by comparing against the same string resources used
     * to create the tabs; any unmatched text falls back to the stock code.
     */
    public final int tabCodeFor(String tabName) {
        String indexName = getResources().getString(R.string.text_tab_index);
        String stockName = getResources().getString(R.string.text_tab_stock);
        if (indexName.equals(tabName)) return TAB_INDEX;
        if (stockName.equals(tabName)) return TAB_STOCK;
        return TAB_STOCK;
    }

    /**
     * 动态调整ViewPager2的高度以适应其子Fragment的内容。
     * <p>
     * 此方法确保ViewPager2的高度与其包含的Fragment的测量高度相匹配，
     * 只有当当前高度与测量的高度不同时才进行调整。
     *
     * @param childView 代表子Fragment的View。
     * @param viewPager ViewPager2实例，需要根据其子Fragment调整其高度。
     */
    public static void adjustPagerHeight(View childView, ViewPager2 viewPager) {
        // Measures with the current width fixed and the height unbounded so the child reports the
        // full height its content needs, not the pager's current height.
        childView.measure(View.MeasureSpec.makeMeasureSpec(childView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Updating only on a change keeps this from requesting layout on every call; the global
        // layout listener calls it after each layout, so an unconditional setLayoutParams would
        // retrigger layout endlessly.
        if (viewPager.getLayoutParams().height != childView.getMeasuredHeight()) {
            final ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = childView.getMeasuredHeight();
            viewPager.setLayoutParams(layoutParams);
        }
    }

    /**
     * The argument is a comma-joined code list built by requestStockPrices; the response rows are
     * routed to view triplets by name, not by position.
     */
    public final void loadStockPrices(String stockCodes) {
        // 股票价格点位信息
        StockQuoteApiWrapper.getInstance().fetchStockPrices(stockCodes, new StockQuoteApiWrapper.QuoteCallback<List<StockPriceInfo>>() {
            @Override
            public void onSuccess(List<StockPriceInfo> stockPrices) {
                // 处理多个指数的价格数据
                for (StockPriceInfo stockPrice : stockPrices) {
                    // A name may match several branches only if two name resources are equal; each
                    // matching branch runs, since these are independent ifs.
                    if (firstStockName.equals(stockPrice.getName())) {
                        firstMarketValue = stockPrice.getMarketValue();
                        firstTurnover = stockPrice.getTurnover();
                        bindStockViews(stockPrice, firstPriceView, firstChangeView, firstRiseView);
                    }
                    if (secondStockName.equals(stockPrice.getName())) {
                        secondMarketValue = stockPrice.getMarketValue();
                        secondTurnover = stockPrice.getTurnover();
                        bindStockViews(stockPrice, secondPriceView, secondChangeView, secondRiseView);
                    }
                    if (thirdStockName.equals(stockPrice.getName())) {
                        bindStockViews(stockPrice, thirdPriceView, thirdChangeView, thirdRiseView);
                    }
                    if (fourthStockName.equals(stockPrice.getName())) {
                        bindStockViews(stockPrice, fourthPriceView, fourthChangeView, fourthRiseView);
                        // Only the fourth row drives the valuation badge, so its price is the
                        // input to the level formula.
                        updateValuationLevel(stockPrice.getCurrentPrice());
                    }
                    if (fifthStockName.equals(stockPrice.getName())) {
                        bindStockViews(stockPrice, fifthPriceView, fifthChangeView, fifthRiseView);
                    }
                    if (sixthStockName.equals(stockPrice.getName())) {
                        bindStockViews(stockPrice, sixthPriceView, sixthChangeView, sixthRiseView);
                    }
                }
            }

            @Override
            public void onFail(Throwable t) {
                Log.e("FutureComingFragment", "onFail: " + t.getMessage());
                // Failure stops the spinner here; the delayed totals runnable below still runs and
                // redraws the totals from the last stored values.
                swipeRefresh.setRefreshing(false);
            }
        });

        // The totals are not computed inside the callback but one second later, reading whatever
        // the callback has stored by then; a response arriving later shows up only on the next
        // refresh.
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 更新上证50、沪深300的总市值、总成交额
                String totalValue = String.format("%d", (int)((firstMarketValue+secondMarketValue)/1e4)) + "万亿";
                totalValueView.setText(totalValue);

                double totalTurnover = firstTurnover + secondTurnover;
                Log.d("FutureComingFragment", "上证成交额：" + firstTurnover + ", 深成成交额：" + secondTurnover + ", totalTurnover: " + totalTurnover);
                // Dividing by 1e8 converts to units of 亿; for example a total of 1.2e12 gives
                // 12000, which is at least 1e4 and shows "1.20万亿" with the shield icon.
                double turnover = totalTurnover / 1e8;

                String t = "";
                if (turnover >= 1e4) {
                    t = String.format("%.2f", (turnover/1e4)) + "万亿";
                    turnoverIcon.setImageResource(R.drawable.baseline_shield_24);
                } else {
                    t = String.format("%d", (int)turnover) + "亿";
                    // For example 7e11 gives 7000, shown as "7000亿" with the room icon; values
                    // from 8000 up to below 10000 show the text but leave the icon unchanged.
                    if (turnover < 8e3) { // 8000亿以下
                        turnoverIcon.setImageResource(R.drawable.personal_room_32);
                    }
                }

                turnoverView.setText(t);
                swipeRefresh.setRefreshing(false);
            }
        }, 1000L);
    }

    /**
     * One colour is chosen from the sign of the rise-and-fall rate and applied to all three views;
     * a rate of exactly 0 uses the rise colour.
     */
    public final void bindStockViews(StockPriceInfo stockPrice, TextView currentPrice, TextView changePrice, TextView riseAndFallRate) {
        int colorRes;
        if (stockPrice.getRiseAndFallRate() < 0.0d) {
            colorRes = fallColor;
        } else {
            colorRes = riseColor;
        }
        currentPrice.setText(String.valueOf(stockPrice.getCurrentPrice()));
        currentPrice.setTextColor(colorRes);
        changePrice.setText(String.valueOf(stockPrice.getChangePrice()));
        changePrice.setTextColor(colorRes);
        riseAndFallRate.setText(stockPrice.getRiseAndFallRate() + "%");
        riseAndFallRate.setTextColor(colorRes);
    }

    /**
     * Fetches the year-low value for the current year-month and turns the gap between it and the
     * given price into a level where 4.0 means equal.
     */
    public final void updateValuationLevel(double currentPrice) {
        // 根据估值水平，设置不同等级的颜色和文案
        String currentTime = TimeUtils.getYearMonthDash();
        IndexApiWrapper.getInstance().getYearLowValuation(currentTime, new IndexApiWrapper.IndexCallback<String>() {
            @Override
            public void onSuccess(String yearLowValue) {
                // The response must be numeric text; Double.parseDouble throws
                // NumberFormatException otherwise.
                double v = Double.parseDouble(yearLowValue);
                peValue = v;
                double valuationLevel = 0;
                int valuationColor = 0;

                if (currentPrice > v) {
                    // Each 2% by which the price exceeds the year-low value, measured relative to
                    // the price, lowers the level by 0.1; for example v = 100 and price 110 gives
                    // 4.0 - (10/110)/0.02*0.1 ≈ 3.55.
                    valuationLevel = 4.0 - (currentPrice - v) / currentPrice / 0.02*0.1;
                } else if (currentPrice < v) {
                    // Here the gap is relative to v; for example v = 100 and price 90 gives 4.0 +
                    // (10/100)/0.02*0.1 = 4.50.
                    valuationLevel = 4.0 + (v - currentPrice) / v / 0.02*0.1;
                } else { // 实时估值等于合理估值
                    valuationLevel = 4.0;
                }

                // Levels of 4.0 and above use the high colour, levels strictly between 3.0 and 4.0
                // the middle one, and 3.0 or below the low one.
                if (valuationLevel >= 4.0) {
                    valuationColor = highLevelColor;
                } else if (valuationLevel < 4.0 && valuationLevel > 3.0) {
                    valuationColor = midLevelColor;
                } else {
                    valuationColor = lowLevelColor;
                }

                String levelText = String.format("%.2f级", valuationLevel);
                // 设置UI
                valuationLevelView.setText(levelText);
                valuationLevelView.setTextColor(valuationColor);
            }

            // A failed request leaves the badge text, colour and peValue as they were.
            @Override
            public void onFail(Throwable t) {
                
            }
        });


    }

    /**
     * Posting to the view's queue defers measurement until after the current layout pass, when
     * getWidth() holds the laid-out width; a null view, such as a fragment whose view is not
     * created yet, is ignored.
     */
    public final void postAdjustPagerHeight(View v, ViewPager2 viewPager) {
        if (v == null) return;
        v.post(()-> {
            FutureComingFragment.adjustPagerHeight(v, viewPager);
        });
    }

    /**
     * The codes are only compared with each other; their values carry no other meaning here.
     */
    private static final int TAB_INDEX = 6;
    private static final int TAB_STOCK = 8;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are read and discarded, so passing them has no effect on this fragment.
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_future_coming, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is cleared after removing its pending posts; an onResume after this would
        // post null.
        swipeRefresh.removeCallbacks(refreshTask);
        refreshTask = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the 8-second chain only runs while the fragment is in the
        // foreground.
        swipeRefresh.removeCallbacks(refreshTask); // 禁用定时器
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resumed run is delayed by 8 seconds; the immediate first load comes from
        // loadStockCodesAndRefresh.
        swipeRefresh.postDelayed(refreshTask, 8000); // 启用定时器
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The order is required: listeners and the refresh task use fields assigned in initAllViews,
     * and the refresh task needs stockCodes set before it runs.
     */
    public final void initViews(View view) {
        // 初始化Views
        initAllViews(view);
        // 绑定监听器
        bindListeners();
        // 从资源文件中获取指数代码数组
        loadStockCodesAndRefresh();
    }

    /**
     * 加载股票代码并启动数据刷新及估值阈值加载流程。
     * <p>
     * 此方法通过解析预定义的字符串数组资源来初始化股票代码列表，并启动数据的定期刷新。
     * 主要步骤包括解析股票代码、启动刷新任务以及加载估值阈值。
     */
    public final void loadStockCodesAndRefresh() {

        // 解析字符串数组资源以获取股票代码列表
        stockCodes = getResources().getStringArray(R.array.stock_codes);

        // 启动 RefreshTask 以定期更新股票数据等
        swipeRefresh.post(refreshTask);

        // 从服务器加载估值阈值
        loadValuationThresholds();
    }

    /**
     * 绑定UI事件监听器。
     * <p>
     * 此方法负责设置各种UI组件的事件监听器，确保用户交互可以触发相应的操作。
     * 主要包括：
     * - 估值级别点击监听器
     * - 下拉刷新监听器
     * - 标签选择监听器
     * - 页面滑动监听器
     * - 全局布局变化监听器
     */
    public final void bindListeners() {
        // 估值级别点击监听器
        valuationLevelView.setOnClickListener(v -> showValuationDialog(v));
        // 下拉刷新监听器
        swipeRefresh.setOnRefreshListener(() -> refreshAll());
        // 标签选择监听器
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Reselecting or unselecting a tab needs no action; only a new selection moves the
            // pager.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab text is trimmed before matching; the stock code maps to page 1 and every
                // other code to page 0, matching the fragments list order.
                selectedTabCode = tabCodeFor(tab.getText().toString().trim());
                int pagePosition = TAB_STOCK == selectedTabCode ? 1 : 0;
                // 平滑滚动到对应页面
                viewPager.setCurrentItem(pagePosition, true);
            }
        });


// 页面滑动监听器
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the tab strip in step when the user swipes pages; tabs shares its index
                // order with fragments.
                tabLayout.selectTab(tabs.get(position), true);

                // 获取当前页面的View
                View currentView = fragments.get(position).getView();
                // A page whose view is not yet created cannot be measured, so resizing waits for
                // the global layout listener.
                if (currentView == null) return;
                // 调整 ViewPager2 的高度
                postAdjustPagerHeight(currentView, viewPager);
            }
        });

// 全局布局变化监听器
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 布局变化时重新调整 ViewPager2 的高度
                View currentView = fragments.get(viewPager.getCurrentItem()).getView();

                // Runs after every layout of the pager, so the height follows content changes
                // inside the current page, not just page switches.
                postAdjustPagerHeight(currentView, viewPager);
            }
        });
    }


    /**
     * Loads the six row names and the rise and fall colours, and binds the three views of each
     * row; the name strings must match the names in quote responses.
     */
    public final void bindTextViews(View root) {
        firstStockName = getResources().getString(R.string.text_stock_shanghai50);
        secondStockName = getResources().getString(R.string.text_stock_shenzhen300);
        thirdStockName = getResources().getString(R.string.text_stock_hsbci);
        fourthStockName = getResources().getString(R.string.text_stock_wendt);
        fifthStockName = getResources().getString(R.string.text_stock_goldman);
        sixthStockName = getResources().getString(R.string.text_stock_eastmoney);
        riseColor = getResources().getColor(R.color.lightRed);
        fallColor = getResources().getColor(R.color.fall_stock_color);

        firstPriceView = root.findViewById(R.id.index_price1);
        firstChangeView = root.findViewById(R.id.index_pricechange1);
        firstRiseView = root.findViewById(R.id.index_risefall1);

        secondPriceView = root.findViewById(R.id.index_price2);
        secondChangeView = root.findViewById(R.id.index_pricechange2);
        secondRiseView = root.findViewById(R.id.index_risefall2);

        thirdPriceView = root.findViewById(R.id.index_price3);
        thirdChangeView = root.findViewById(R.id.index_pricechange3);
        thirdRiseView = root.findViewById(R.id.index_risefall3);

        fourthPriceView = root.findViewById(R.id.index_price4);
        fourthChangeView = root.findViewById(R.id.index_pricechange4);
        fourthRiseView = root.findViewById(R.id.index_risefall4);

        fifthPriceView = root.findViewById(R.id.index_price5);
        fifthChangeView = root.findViewById(R.id.index_pricechange5);
        fifthRiseView = root.findViewById(R.id.index_risefall5);

        sixthPriceView = root.findViewById(R.id.index_price6);
        sixthChangeView = root.findViewById(R.id.index_pricechange6);
        sixthRiseView = root.findViewById(R.id.index_risefall6);
    }

    public final void bindValuationViews(View root) {
        valuationLevelView = root.findViewById(R.id.valuation_level);
        totalValueView = root.findViewById(R.id.total_value);
        turnoverView = root.findViewById(R.id.turnover);
        turnoverIcon = root.findViewById(R.id.turnover_icon);
        peRatioView = root.findViewById(R.id.pe_ratio);
        changeRatioView = root.findViewById(R.id.change_ratio);
        // These percentages are fixed text and are not updated by any refresh.
        peRatioView.setText(2.88 + "%");
        changeRatioView.setText(5.76 + "%");

        peTextView = root.findViewById(R.id.index_pe);
        // 12.5 / 0.36 ≈ 34.72, truncated by the int cast, so the label reads "PE: 34".
        String t = String.format("PE: %s", (int) (12.5 / 0.36));
        peTextView.setText(t);

        //  添加Tabs...
        tabLayout = root.findViewById(R.id.tabLayout);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.text_tab_index);
        // The index tab is added already selected and the stock tab after it, giving tab positions
        // 0 and 1 in the same order as the pager pages.
        tabLayout.addTab(tab, true);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(R.string.text_tab_stock);
        tabLayout.addTab(tab2);

        tabs.add(tab);
        tabs.add(tab2);

        highLevelColor = getResources().getColor(R.color.large_risk_level);
        midLevelColor = getResources().getColor(R.color.middle_risk_level);
        lowLevelColor = getResources().getColor(R.color.small_risk_level);

    }

    public final void initSwipeRefresh(View view) {
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // 设置下拉时的小圈的颜色，可多个，交替显示
        swipeRefresh.setColorSchemeResources(R.color.lightRed, R.color.fall_stock_color);
        // The spinner is shown from startup until the first totals runnable or a failure callback
        // turns it off.
        swipeRefresh.setRefreshing(true);
    }

    public final void initRecyclerView(View root) {

        recyclerView = root.findViewById(R.id.recyclerView);
        // Vertical scrolling is disabled on the layout manager and nested scrolling is turned off,
        // so a surrounding scroll container handles scrolling instead of the list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            // 禁止滑动冲突
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        // The adapter starts with null data; nothing in this file supplies rows to it.
        stockAdapter = new StockListAdapter(getContext(), null);
        recyclerView.setAdapter(stockAdapter);
    }

    public final void initViewPager(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        indexsFragment = IndexsFragment.newInstance("", "");
        stocksFragment = StocksFragment.newInstance("", "");
        fragments.add(indexsFragment);
        fragments.add(stocksFragment);
        // Child fragments are hosted through the child fragment manager and this fragment's
        // lifecycle, so they are tied to this fragment rather than the activity.
        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager(), getLifecycle(), fragments);

        viewPager.setAdapter(tabFragmentAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * The swipe layout and tab layout are assigned here before bindListeners and the refresh task
     * use them, and initViewPager must run before the threshold callback reads indexsFragment.
     */
    public final void initAllViews(View view) {
        initSwipeRefresh(view);
        bindValuationViews(view);
        bindTextViews(view);
        initRecyclerView(view);
        initViewPager(view);
    }


    public final void requestStockPrices() {
        // Arrays.toString yields "[A, B, C]"; removing every space and both brackets leaves
        // "A,B,C". Spaces inside a code would also be removed.
        loadStockPrices(Arrays.toString(stockCodes).replace(" ", "").replace("[", "").replace("]", ""));
    }


    public final void loadValuationThresholds() {
        IndexApiWrapper.getInstance().getValuationThresholds(new IndexApiWrapper.IndexCallback<List<IndexValuationThresholdInfo>>() {
            @Override
            public void onSuccess(List<IndexValuationThresholdInfo> list) {
                // Thresholds go only to the index fragment; if this response never arrives, that
                // fragment keeps whatever list it already has.
                indexsFragment.setThresholdList(list);
            }

            @Override
            public void onFail(Throwable t) {
                // 请求失败，记录日志
                Log.e("FutureComingFragment", "onFail: " + t.getMessage());
            }
        });
    }
}
