/*
 * Drives the index valuations tab and the index detail screen against the stub servers that Host
 * starts. It checks what they show against values worked out here from the same indices.json data.
 * setUp loads the indices into a list that the tests re-sort to build the expected order. Helpers
 * read anchors (date-to-value maps, newest last), compute a band status and find rows in the shown
 * RecyclerView. The tests cover rows, rate refresh and sorting, the detail chart's periods and
 * point selection, failed requests reaching onFail, and the band arithmetic of IndexValuationInfo
 * and ValuationUtil.
 */
package com.dallelix.wealthfreedom;

import static com.dallelix.wealthfreedom.MarketOverviewTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallelix.wealthfreedom.activity.IndexDetailActivity;
import com.dallelix.wealthfreedom.activity.MainActivity;
import com.dallelix.wealthfreedom.fragment.FutureComingFragment;
import com.dallelix.wealthfreedom.fragment.IndexsFragment;
import com.dallelix.wealthfreedom.model.IndexValuationInfo;
import com.dallelix.wealthfreedom.views.ValuationHistoryView;
import com.dallelix.wealthfreedom.views.ValuationMarker;
import com.github.mikephil.charting.highlight.Highlight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.*;

import app.network.IndexApiWrapper;
import app.util.ValuationUtil;

/** The index valuations tab, the index detail and the band rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class IndexValuationTest {

    /**
     * Indices in the stub file's order. Tests sort this list in place; JUnit makes a new instance
     * per test, so each test starts from setUp's order.
     */
    private final List<JSONObject> indices = new ArrayList<>();

    @Before
    public void setUp() {
        // Starts the stub servers once per JVM and points the app's API wrappers at them before
        // any activity is built.
        Host.stubs();
        // Parses indices.json as read through MarketOverviewTest's edit helper; each array element
        // is a fastjson JSONObject.
        for (Object o : JSON.parseObject(edit(DATA, "indices.json")).getJSONArray("indices")) indices.add((JSONObject) o);
    }

    JSONObject ix(String code) {
        // get throws when no index has the code, which fails the calling test.
        return indices.stream().filter(ix -> ix.getString("code").equals(code)).findFirst().get();
    }

    static TreeMap<String, Object> anchors(JSONObject ix) {
        // The TreeMap sorts the anchors by their ISO date keys, so text order is date order and
        // the last entry is the newest.
        return new TreeMap<>(ix.getJSONObject("anchors"));
    }

    /** Value on the latest date (newest anchor). */
    static double cur(JSONObject ix) {
        // fastjson parses decimal numbers as BigDecimal, hence the cast.
        return ((BigDecimal) anchors(ix).lastEntry().getValue()).doubleValue();
    }

    static double num(JSONObject ix, String key) {
        // An empty field counts as 0, and a trailing percent sign is dropped, so "12.5%" gives
        // 12.5.
        return ix.getString(key).isEmpty() ? 0 : Double.parseDouble(ix.getString(key).replace("%", ""));
    }

    /**
     * Type 1 is cheaper when higher, so its low threshold sits above its high one. With low 6 and
     * high 4, the value 7 is 低估, 5 is 正常 and 4 is 高估. Type 2 runs the other way: with 15 and 25,
     * the value 15 is 低估, 20 is 正常 and 25 is 高估.
     */
    static String status(int type, double v, double low, double high) {
        if (type == 1) return v >= low ? "低估" : v > high ? "正常" : "高估";
        return v <= low ? "低估" : v < high ? "正常" : "高估";
    }

    static IndexsFragment indexTab() {
        IndexsFragment f = Robolectric.buildActivity(MainActivity.class).setup().get().futureFragment.indexsFragment;
        // Waits for all 18 list items, and for the first row of the fifth group to carry a rise
        // rate, which shows the quotes have arrived as well as the valuations.
        Host.until(() -> f.isAdded() && f.adapter.getItemCount() == 18
                && f.adapter.getGroups().get(4).getChildren().get(0).getChildData().getRiseRate() != null);
        // A further 100 ms of looper time lets work posted by the last updates finish before views
        // are read.
        Host.run(100);
        return f;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Header texts and row codes, top to bottom, as the list shows them. */
    static List<String> shown(IndexsFragment f) {
        List<String> out = new ArrayList<>();
        for (int p = 0; p < f.adapter.getItemCount(); p++) {
            // findViewHolderForAdapterPosition returns null for positions not laid out, so this
            // relies on every item being on screen.
            View v = f.recyclerView.findViewHolderForAdapterPosition(p).itemView;
            // A view with tv_header is a group header; any other view is a row, read by its code.
            out.add(text(v, v.findViewById(R.id.tv_header) != null ? R.id.tv_header : R.id.tv_code));
        }
        return out;
    }

    static View row(IndexsFragment f, String code) {
        return f.recyclerView.findViewHolderForAdapterPosition(shown(f).indexOf(code)).itemView;
    }

    /** The five groups, each with its indices in the order of indices. */
    List<String> expected(IndexsFragment f) {
        // Group g takes the name at g - 1 and the indices whose valuation_type is g. They stay in
        // the current order of indices, which the tests sort to the order the app should show.
        String[] names = f.getResources().getStringArray(R.array.valuation_type_names);
        List<String> out = new ArrayList<>();
        for (int g = 1; g <= 5; g++) {
            out.add("---- " + names[g - 1] + " ----");
            for (JSONObject ix : indices) if (ix.getIntValue("valuation_type") == g) out.add(ix.getString("code"));
        }
        return out;
    }

    /** A tap re-sorts each group from its shown order. Arrows: the drawable shown, 0 if hidden. */
    void sort(IndexsFragment f, View control, Comparator<JSONObject> order, int lowArrow, int roeArrow) {
        // The model is sorted before the tap, so that expected() reflects the new order within
        // each group.
        indices.sort(order);
        control.performClick();
        Host.run(100);
        assertEquals(expected(f), shown(f));
        int[] arrows = {lowArrow, roeArrow};
        ImageView[] views = {f.lowPercentArrow, f.roeArrow};
        TextView[] labels = {f.lowPercentLabel, f.roeLabel};
        for (int k = 0; k < 2; k++) {
            // getCreatedFromResId gives the drawable resource the arrow shows; a hidden arrow
            // counts as 0.
            assertEquals(arrows[k], views[k].getVisibility() == View.VISIBLE ? shadowOf(views[k].getDrawable()).getCreatedFromResId() : 0);
            // The active sort label takes the theme colour and the other takes the inactive
            // colour.
            assertEquals(f.getResources().getColor(arrows[k] == 0 ? R.color.sort_label_inactive : R.color.main_theme_color), labels[k].getCurrentTextColor());
        }
        // The default icon is visible and the default control invisible exactly when neither arrow
        // is active.
        assertEquals(lowArrow + roeArrow == 0, f.defaultSortIcon.getVisibility() == View.VISIBLE && f.defaultSortView.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void indexTabShowsGroupedValuationsWithRatesAndSorts() throws Exception {
        IndexsFragment f = indexTab();
        var res = f.getResources();
        // The date shown is the newest anchor key over all indices.
        String latest = indices.stream().map(ix -> anchors(ix).lastKey()).max(String::compareTo).get();
        assertEquals("当前估值日期：" + latest, f.dateText.getText().toString());
        // Distance from the current value to the low threshold, as a fraction. For type 1 it is
        // (low - cur) / low, so low 6 with cur 5 gives 0.167. For type 2 it is (cur - low) / cur,
        // so cur 20 with low 15 gives 0.25.
        Comparator<JSONObject> low = Comparator.comparingDouble(ix -> ix.getIntValue("valuation_type") == 1
                ? (num(ix, "low_threshold") - cur(ix)) / num(ix, "low_threshold") : (cur(ix) - num(ix, "low_threshold")) / cur(ix));
        Comparator<JSONObject> roe = Comparator.comparingDouble(ix -> num(ix, "roe"));
        // Before any tap, the tab shows this low order ascending.
        indices.sort(low);
        assertEquals(expected(f), shown(f));
        for (JSONObject ix : indices) {
            View row = row(f, ix.getString("code"));
            int type = ix.getIntValue("valuation_type");
            // Each row shows the name, the current value (with % for type 1), the status, and the
            // quote's rise rate as pct formats it.
            assertEquals(Arrays.asList(ix.getString("name"), cur(ix) + (type == 1 ? "%" : ""),
                            status(type, cur(ix), num(ix, "low_threshold"), num(ix, "high_threshold")), pct(quote(ix.getString("code"))) + "%"),
                    Arrays.asList(text(row, R.id.tv_name), text(row, R.id.tv_current_index), text(row, R.id.tv_current_status), text(row, R.id.tv_rise_fall)));
        }
        // One row in full: 沪深300 (type 2, normal, falling), with its history bar.
        JSONObject hs = ix("000300");
        double c = cur(hs), lo = num(hs, "low_threshold"), hi = num(hs, "high_threshold");
        View row = row(f, "000300");
        ValuationHistoryView bar = row.findViewById(R.id.valuation_history);
        // The quote date is the first 8 characters of quotes.json's time. The distances are (c -
        // lo) / c and (hi - c) / c in percent. Progress puts c in the middle third: (1 + (c - lo)
        // / (hi - lo)) x 33.33, so c 20 with lo 15 and hi 25 gives 49. The bar labels follow:
        // history low, low, high, history high, then the value.
        assertEquals(String.format("涨跌幅(%s) 距离低估%.2f%% 距离高估%.2f%% %d %s %s %s %s %s", JSON.parseObject(edit(DATA, "quotes.json")).getString("time").substring(0, 8),
                        (c - lo) / c * 100, (hi - c) / c * 100, (int) ((1 + (c - lo) / (hi - lo)) * 100 * 0.3333), num(hs, "lowest_history"), lo, hi, num(hs, "highest_history"), c),
                String.join(" ", text(row, R.id.tv_rise_fall_label), text(row, R.id.tv_lowPercent_label) + text(row, R.id.tv_lowPercent_value),
                        text(row, R.id.tv_highPercent_label) + text(row, R.id.tv_highPercent_value), (int) bar.progress + "", bar.label0, bar.label1, bar.label2, bar.label3, bar.valueText));
        // A falling rate shows green, and a normal status colours both the badge background and
        // the bar's progress paint.
        assertArrayEquals(new int[]{res.getColor(R.color.falling_green), res.getColor(R.color.status_normal), res.getColor(R.color.valuation_band_normal)},
                new int[]{((TextView) row.findViewById(R.id.tv_rise_fall)).getCurrentTextColor(),
                        ((ColorDrawable) row.findViewById(R.id.tv_current_status).getBackground()).getColor(), bar.progressPaint.getColor()});

        // Rise rates are fetched again every 8 s.
        JSONObject q = quote("000300");
        // The expected quote gets the same price as the edited served copy, so pct(q) gives the
        // new rate.
        q.put("price", "4100.00");
        // Only the price string changes in the served copy. After close, the shared stubs serve
        // again.
        try (AutoCloseable edited = Host.stubsWith(dir -> edit(dir, "quotes.json", "\"4012.57\"", "\"4100.00\""))) {
            // 9 s of app time covers one 8 s refresh.
            Host.run(9000);
            assertEquals(pct(q) + "%", text(row(f, "000300"), R.id.tv_rise_fall));
        }

        // The first tap on low sorts descending with the down arrow and the second ascending with
        // the up arrow. Roe behaves the same way. The default control returns to the low order
        // with no arrows.
        sort(f, f.lowPercentSortLayout, low.reversed(), R.drawable.ic_sort_down, 0);
        sort(f, f.lowPercentSortLayout, low, R.drawable.ic_sort_up, 0);
        sort(f, f.roeSortLayout, roe.reversed(), 0, R.drawable.ic_sort_down);
        sort(f, f.roeSortLayout, roe, 0, R.drawable.ic_sort_up);
        sort(f, f.defaultSortView, low, 0, 0);

        // A pull reloads the valuations and keeps one 8 s rise-rate refresh, not one more per pull.
        Object shownGroups = f.adapter.getGroups();
        pull(((FutureComingFragment) f.requireParentFragment()).swipeRefresh);
        // A pull has reloaded once the adapter holds a new groups list rather than the one saved
        // before.
        Host.until(() -> f.adapter.getGroups() != shownGroups);
        int pending = 0;
        // Walks the main queue's private linked list of pending messages, counting those whose
        // callback is refreshTask.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() == f.refreshTask) pending++;
        }
        // Exactly one means the pull replaced the pending refresh instead of adding another.
        assertEquals(1, pending);
    }

    /** Days served in (end - days, end]: weekdays and anchor days, oldest first. */
    static List<LocalDate> history(JSONObject ix, LocalDate end, int days) {
        List<LocalDate> out = new ArrayList<>();
        // Walks back from days - 1 to 0, so the oldest day comes first. A weekend day counts only
        // when it is an anchor day, so 7 days ending on a Friday with no weekend anchors give 5
        // days.
        for (int back = days - 1; back >= 0; back--) {
            LocalDate d = end.minusDays(back);
            if (d.getDayOfWeek().getValue() < 6 || anchors(ix).containsKey(d.toString())) out.add(d);
        }
        return out;
    }

    @Test
    public void tapOnIndexRowOpensDetailWithChartTabsAndSelection() throws Exception {
        IndexsFragment f = indexTab();
        row(f, "000300").performClick();
        // The started intent is kept and used below to build the detail screen twice.
        Intent open = shadowOf(f.requireActivity()).getNextStartedActivity();
        // Every request is now answered 500 with an empty body, so the history load logs a null
        // body.
        try (AutoCloseable down = Host.replying(500, "")) {
            // A period tapped after the history request failed, on a chart still empty, asks again.
            IndexDetailActivity failed = Robolectric.buildActivity(IndexDetailActivity.class, open).setup().get();
            // The first null-body log is the initial history request. The tap on the 365-day tab
            // must then cause a second request while the chart has no data.
            Host.until(() -> ShadowLog.getLogsForTag("IndexApiWrapper").stream().filter(l -> l.msg.equals("onResponse: body: null")).count() == 1);
            failed.tabs.get(4).view.performClick();
            Host.until(() -> ShadowLog.getLogsForTag("IndexApiWrapper").stream().filter(l -> l.msg.equals("onResponse: body: null")).count() == 2);
        }
        // After close the shared stubs are back, and a fresh screen loads the default period.
        IndexDetailActivity a = Robolectric.buildActivity(IndexDetailActivity.class, open).setup().get();
        Host.until(() -> a.historyChart.getLineData() != null);
        JSONObject hs = ix("000300");
        String latest = anchors(hs).lastKey();
        double lo = num(hs, "low_threshold"), hi = num(hs, "high_threshold");
        View screen = a.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.text_name, R.id.text_date, R.id.text_value, R.id.text_status, R.id.text_valuation_label, R.id.text_pe, R.id.text_inner_code}) {
            shown.add(text(screen, id));
        }
        // 000300 is type 2, so status is computed with the type 2 rule.
        assertEquals(Arrays.asList(hs.getString("name"), latest, cur(hs) + "", status(2, cur(hs), lo, hi), "(市盈率)", cur(hs) + "", hs.getString("inner_code")), shown);
        assertEquals(a.getColor(R.color.colorStatusNormal), ((TextView) screen.findViewById(R.id.text_status)).getCurrentTextColor());

        LocalDate end = LocalDate.parse(latest);
        assertEquals(1, a.historyChart.getLineData().getDataSetCount());
        // The default period shows 30 days, the same as ranges[1].
        assertEquals(history(hs, end, 30).size(), a.historyChart.getLineData().getDataSetByIndex(0).getEntryCount());
        assertEquals(4, a.historyChart.getAxisLeft().getLimitLines().size());

        int[] ranges = {7, 30, 90, 182, 365};
        // Tab 1, the 30-day default, is already loaded and is skipped.
        for (int tab : new int[]{0, 2, 3, 4}) {
            a.tabs.get(tab).view.performClick();
            int n = history(hs, end, ranges[tab]).size();
            Host.until(() -> a.historyChart.getLineData().getDataSetByIndex(0).getEntryCount() == n);
        }

        // Selecting the previous anchor day's point shows that day in the header and marker.
        String day = anchors(hs).lowerKey(latest), status;
        double v = ((BigDecimal) anchors(hs).get(day)).doubleValue();
        // The highlight's x is that day's index in the 365-day list, the last period loaded above.
        a.historyChart.highlightValue(new Highlight(history(hs, end, 365).indexOf(LocalDate.parse(day)), (float) v, 0), true);
        assertEquals(Arrays.asList(day, v + "", status = status(2, v, lo, hi)),
                Arrays.asList(text(screen, R.id.text_date), text(screen, R.id.text_value), text(screen, R.id.text_status)));
        // The marker uses two decimals and the same distance formulas as the list row.
        assertEquals(String.format("日期: %s\n估值: %.2f\n状态: %s\n距离低估: %.2f%%\n距离高估: %.2f%%",
                day, v, status, (v - lo) / v * 100, (hi - v) / v * 100), ((ValuationMarker) a.historyChart.getMarker()).contentView.getText().toString());
    }

    /** Failed index requests reach onFail: an error status, and a server that cannot be reached. */
    @Test
    public void failedIndexRequestsReachOnFail() throws Exception {
        List<Throwable> fails = new ArrayList<>();
        // onSuccess throws, so any reply carrying data fails the test.
        IndexApiWrapper.IndexCallback<List<IndexValuationInfo>> callback = new IndexApiWrapper.IndexCallback<List<IndexValuationInfo>>() {
            public void onSuccess(List<IndexValuationInfo> data) {
                throw new AssertionError("no data expected");
            }

            public void onFail(Throwable tr) {
                fails.add(tr);
            }
        };
        IndexApiWrapper gone;
        try (AutoCloseable server = Host.replying(404, "")) {
            IndexApiWrapper.getInstance().getIndexValuations("2026-12-15", callback);
            Host.until(() -> fails.size() == 1);
            // A 404 with an empty body fails with this message.
            assertEquals("no data in reply, HTTP 404", fails.get(0).getMessage());
            // This wrapper is made while the 404 server is up. After close stops that server, its
            // request cannot connect and must still reach onFail.
            gone = new IndexApiWrapper();
        }
        gone.getDailyDetails("000300", "2026-12-15", "month", callback);
        Host.until(() -> fails.size() == 2);
    }

    /** Per band and at the thresholds: value, progress, low percent, distance texts, detail status. */
    @Test
    public void bandsGiveProgressLowPercentDistancesAndStatus() {
        // Built but not set up; only getValuationStatus is called on it.
        IndexDetailActivity a = Robolectric.buildActivity(IndexDetailActivity.class).get();
        // Type 1 (yield: higher is cheaper): history low 8, low 6, high 4, history high 2; type 2: 10, 15, 25, 40.
        String[] py = {"7 16 -16.67 -12.50% 16.67% 低估", "6 33 -0.00 -25.00% 0.00% 低估", "5 49 16.67 -16.67% 25.00% 正常",
                "4 66 33.33 0.00% 100.00% 高估", "3 83 50.00 -33.33% 50.00% 高估"};
        String[] pe = {"12 13 -25.00 20.00% -25.00% 低估", "15 33 0.00 50.00% 0.00% 低估", "20 49 25.00 25.00% -25.00% 正常",
                "25 66 40.00 0.00% -37.50% 高估", "30 77 50.00 16.67% -25.00% 高估"};
        for (int k = 0; k < 5; k++) {
            for (boolean yield : new boolean[]{true, false}) {
                String expected = yield ? py[k] : pe[k];
                IndexValuationInfo i = new IndexValuationInfo();
                i.setValuationType(yield ? 1 : 2);
                i.setValuationValue(Integer.parseInt(expected.split(" ")[0]));
                i.setLowestHistoryValuationValue(yield ? 8 : 10);
                i.setLowValuationValue(yield ? 6 : 15);
                i.setHighValuationValue(yield ? 4 : 25);
                i.setHighestHistoryValuationValue(yield ? 2 : 40);
                // The value is cast to int so that it matches the first token of the expected
                // string.
                assertEquals(expected, String.join(" ", (int) i.getValuationValue() + "", i.getValuationProgress() + "",
                        String.format("%.2f", i.getLowPercentValue()), String.join(" ", ValuationUtil.calcValuationPercents(i)),
                        a.getValuationStatus(i)));
            }
        }
    }
}
