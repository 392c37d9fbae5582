/*
 * Exercises the stock list inside the market tab and the daily study screens of MainActivity under
 * Robolectric. openStocksTab and openDaily bring a fresh MainActivity to the state each test
 * needs. next follows the most recently started intent into a built activity, and openLetters and
 * openLetter chain it through the study list and detail screens. Article scroll positions are read
 * from ValueCache under the article's title text, and setUp clears it so no test starts with a
 * saved position. drawFrame draws the window once, so scroll changes waiting for a frame take
 * effect before they are read.
 */
package com.dallelix.wealthfreedom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.wealthfreedom.activity.DailyStudyDetailActivity;
import com.dallelix.wealthfreedom.activity.DailyStudyListActivity;
import com.dallelix.wealthfreedom.activity.MainActivity;
import com.dallelix.wealthfreedom.fragment.FutureComingFragment;
import com.dallelix.wealthfreedom.fragment.StocksFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.util.DebounceClickListener;
import app.util.ValueCache;
import app.valuation.ui.StockListAdapter;

/**
 * Each test builds its own MainActivity; the stub data decides the four stocks, their values and
 * their order.
 */
@RunWith(RobolectricTestRunner.class)
public class StocksAndStudyTest {

    @Before
    public void setUp() {
        // Stubs answer the quote requests. ValueCache is cleared through a static call, so its
        // contents outlive any one activity.
        Host.stubs();
        ValueCache.clear();
    }

    private static StocksFragment openStocksTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FutureComingFragment market = main.futureFragment;
        // Waits for both tabs and opens the second. It then waits until the adapter holds four
        // stocks and all four rows are laid out, so row() finds a holder for every position.
        Host.until(() -> market.tabs.size() == 2);
        market.tabs.get(1).view.performClick();
        Host.until(() -> market.stocksFragment.adapter != null && market.stocksFragment.adapter.getItemCount() == 4
                && market.stocksFragment.recyclerView.getChildCount() == 4);
        return market.stocksFragment;
    }

    private static StockListAdapter.StockViewHolder row(StocksFragment f, int i) {
        // Returns null for a position that is not laid out.
        return (StockListAdapter.StockViewHolder) f.recyclerView.findViewHolderForAdapterPosition(i);
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private static int color(int res) {
        return org.robolectric.RuntimeEnvironment.getApplication().getColor(res);
    }

    /** Stock list -> quotes by alias -> rows by deviation from the buy point; 15 s refresh. */
    @Test
    public void stocksTabShowsValuedRowsAndRefreshes() throws Exception {
        StocksFragment stocks = openStocksTab();
        // deviations: 五粮液 -7.9 %, 招商银行 21.1 %, 贵州茅台 23.3 %, 腾讯控股 (56043.8 x 0.92) 71.9 %
        String[][] want = {
                {"五粮液", "低估", "4604亿", "0.00", "5000~0亿"},
                {"招商银行", "正常", "1.09万亿", "0.00", "9000~0亿"},
                {"贵州茅台", "正常", "1.85万亿", "30.83", "1.50~1.80万亿"},
                {"腾讯控股", "高估", "5.16万亿", "42.97", "3.00~3.60万亿"}};
        // The tag background follows the zone: good for 低估, default for 正常, bad for 高估.
        int[] bg = {R.color.bggood, R.color.bgdefault, R.color.bgdefault, R.color.bgbad};
        for (int i = 0; i < 4; i++) {
            StockListAdapter.StockViewHolder h = row(stocks, i);
            assertEquals(want[i][0], text(h.nameText));
            assertEquals(want[i][1], text(h.tagText));
            assertEquals(color(bg[i]), ((ColorDrawable) h.tagText.getBackground()).getColor());
            assertEquals(want[i][2], text(h.marketValueText));
            assertEquals(want[i][3], text(h.ratioText));
            assertEquals(want[i][4], text(h.rangeText));
        }
        // Row 2 serves as the sample for the ratio's colour and percent text.
        assertEquals(color(R.color.textdefault), row(stocks, 2).ratioText.getCurrentTextColor());
        assertEquals("3.24%", text(row(stocks, 2).ratioPercentText));
        assertEquals("当前估值日期: 2026-12-15", text(stocks.dateText));

        // 五粮液 grows past its sell point: the next round, 15 s later, moves it to the end as 高估
        try (AutoCloseable edited = Host.stubsWith(dir -> Host.replace(dir.resolve("quotes.json"),
                "\"market_value\": \"4604.30\"", "\"market_value\": \"12000.00\""))) {
            // 12 s into the edited stubs no refresh has run yet, so the old order holds. By 16 s a
            // 15 s round has fetched the raised value.
            Host.run(12_000);
            assertEquals("五粮液", text(row(stocks, 0).nameText));
            Host.run(4_000);
            // At 12000 the stock is past its sell point of 10000, so it sorts last as 高估, and
            // 12000亿 shows as 1.20万亿.
            Host.until(() -> "五粮液".equals(text(row(stocks, 3).nameText)));
            assertEquals("高估", text(row(stocks, 3).tagText));
            assertEquals("1.20万亿", text(row(stocks, 3).marketValueText));
        }
    }

    /** The zones, their hints and the deviation the order uses, on a row the app has bound. */
    @Test
    public void stockZonesAtTheirBoundsAndDeviation() {
        StocksFragment stocks = openStocksTab();
        StockListAdapter adapter = stocks.adapter;
        // One holder is rebound for every case, and each call overwrites all the labels checked.
        StockListAdapter.StockViewHolder h = row(stocks, 0);
        // 五粮液: buy point 5000, sell point 10000
        Object[][] cases = {
                {5000.0, "低估", "已低估", "0.00%", "离高估", "50.00%", 41, R.color.seekbargood},
                {5001.0, "正常", "离低估", "0.02%", "离高估", "99.96%", 41, R.color.seekbardefault},
                {10000.0, "高估", "离低估", "50.00%", "进正常", "0.00%", 83, R.color.seakbarbad}};
        // The cases sit on the bounds: 5000, equal to the buy point, is already 低估; 5001 is 正常;
        // 10000, equal to the sell point, is 高估. applyValuation returns the bar progress and
        // colour: 41 on the low side and 83 at the sell point.
        for (Object[] c : cases) {
            int[] bar = adapter.applyValuation(h, "五粮液", (double) c[0], adapter.getValuationMap().get("000858"));
            assertEquals(c[1], text(h.tagText));
            assertEquals(c[2], text(h.lowLabel));
            assertEquals(c[3], text(h.lowValue));
            assertEquals(c[4], text(h.highLabel));
            assertEquals(c[5], text(h.highValue));
            assertEquals(c[6], bar[0]);
            assertEquals(color((int) c[7]), bar[1]);
        }
        // Deviation from the buy point, in percent. For 000858, (6000 - 5000) / 5000 gives 20. For
        // 600036, whose range starts at 9000, (8100 - 9000) / 9000 gives -10.
        assertEquals(20.0, adapter.calcDeviation(6000, "000858"), 1e-9);
        assertEquals(-10.0, adapter.calcDeviation(8100, "600036"), 1e-9);
    }

    private static MainActivity openDaily() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the daily tab through its bottom navigation item; the wait needs the fragment and
        // its first card.
        main.findViewById(R.id.navigation_daily).performClick();
        Host.until(() -> main.dailyFragment != null && main.dailyFragment.buffettCard != null);
        return main;
    }

    private static <T extends android.app.Activity> ActivityController<T> next(android.app.Activity from, Class<T> type) {
        // Takes the intent the activity last queued, checks its target and builds that activity
        // from it. It then runs 100 ms of host time so posted work has run.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        Host.run(100);
        return c;
    }

    private static DailyStudyListActivity openLetters(MainActivity main) {
        main.dailyFragment.buffettCard.performClick();
        return next(main, DailyStudyListActivity.class).get();
    }

    private static ActivityController<DailyStudyDetailActivity> openLetter(DailyStudyListActivity list, int i) {
        // Child index equals adapter position only while every item is on screen; the grid here
        // lays out all six.
        list.recyclerView.getChildAt(i).performClick();
        return next(list, DailyStudyDetailActivity.class);
    }

    /** The host draws a frame, as a device does after each change: smooth scrolls move on here. */
    private static void drawFrame(android.app.Activity a) {
        // The decor must already be laid out, since createBitmap throws on a zero width or height.
        View d = a.getWindow().getDecorView();
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Buffett card -> letter grid -> article; scroll kept, double tap to top; Munger; coming soon. */
    @Test
    public void dailyStudyOpensLettersArticlesAndCards() {
        MainActivity main = openDaily();
        assertEquals("学习卡片", text(main.toolbarTitle));
        DailyStudyListActivity list = openLetters(main);
        assertEquals("巴菲特致股东的信", text(list.titleText));
        RecyclerView grid = list.recyclerView;
        // Six letters from 1977 to 2015, all laid out as children.
        assertEquals(6, grid.getChildCount());
        assertEquals("1977", text((TextView) grid.getChildAt(0)));
        assertEquals("2015", text((TextView) grid.getChildAt(5)));

        ActivityController<DailyStudyDetailActivity> first = openLetter(list, 0);
        DailyStudyDetailActivity letter = first.get();
        assertEquals("1977年", text(letter.titleBarText));
        assertEquals("1977年\n致股东的信", text(letter.titleText));
        String article = text(letter.contentText);
        assertTrue(article, article.startsWith("1977年 学习笔记") && article.contains("净资产收益率"));
        // Rendering removes the markdown markers.
        assertTrue(!article.contains("**") && !article.contains("##"));
        letter.scrollView.scrollTo(0, 120);
        // Scrolling saves the position at once, under the article's two-line title.
        assertEquals(120, ValueCache.get("1977年\n致股东的信"));
        // The first detail is destroyed before reopening, so the second reads the saved position
        // rather than a live one.
        first.pause().stop().destroy();

        DailyStudyDetailActivity again = openLetter(list, 0).get();
        // Reopening an article that has a saved position shows the hint; the next test sees no
        // hint for an article without one.
        assertEquals("双击标题栏，可以回到文章顶部！", ShadowToast.getTextOfLatestToast());
        // After a second and a drawn frame, the saved 120 is restored.
        Host.run(1_000);
        drawFrame(again);
        assertEquals(120, again.scrollView.getScrollY());
        // Two quick clicks on the root count as a double tap: the view scrolls to the top and the
        // saved position resets to 0.
        again.rootLayout.performClick();
        again.rootLayout.performClick();
        Host.run(500);
        drawFrame(again);
        assertEquals(0, again.scrollView.getScrollY());
        assertEquals(0, ValueCache.get("1977年\n致股东的信"));

        // The sixth letter has no content and shows the placeholder.
        assertEquals("无内容\n敬请期待", text(openLetter(list, 5).get().contentText));

        main.dailyFragment.mungerCard.performClick();
        DailyStudyListActivity munger = next(main, DailyStudyListActivity.class).get();
        assertEquals("芒格演讲", text(munger.titleText));
        // The second card opens the same list screen with no items; the third only shows a toast
        // and starts nothing.
        assertEquals(0, munger.listAdapter.getItemCount());
        main.dailyFragment.comingSoonCard.performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Scroll is kept per article and restored only after 800 ms; the two-tap rule; the placeholder; setItems. */
    @Test
    public void detailScrollTapRulePlaceholderAndListItems() {
        DailyStudyListActivity list = openLetters(openDaily());
        DailyStudyDetailActivity a = openLetter(list, 0).get();
        // Scrolling letter 0 saves 150. Toasts are reset so the next open can be checked for none.
        a.scrollView.scrollTo(0, 150);
        ShadowToast.reset();
        openLetter(list, 1);
        // Letter 1 has no saved position, so it shows no hint and its saved value reads 0.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, ValueCache.get("1984年\n致股东的信"));

        DailyStudyDetailActivity c = openLetter(list, 0).get();
        // The restore is delayed: at 400 ms the view is still at the top, and by 1200 ms it is at
        // 150.
        Host.run(400);
        drawFrame(c);
        assertEquals(0, c.scrollView.getScrollY());
        Host.run(800);
        drawFrame(c);
        assertEquals(150, c.scrollView.getScrollY());

        // one tap only records; a second 400 ms later only records again; one within 300 ms fires
        DebounceClickListener tap = (DebounceClickListener) shadowOf(c.rootLayout).getOnClickListener();
        c.rootLayout.performClick();
        assertEquals(150, ValueCache.get("1977年\n致股东的信"));
        // Moving lastClickTime 400 ms back puts the next click outside the 300 ms window, so that
        // click only records again.
        tap.lastClickTime -= 400;
        c.rootLayout.performClick();
        assertEquals(150, ValueCache.get("1977年\n致股东的信"));
        // This click follows the previous one within the window, so it resets the saved position
        // and scrolls to the top.
        c.rootLayout.performClick();
        assertEquals(0, ValueCache.get("1977年\n致股东的信"));
        Host.run(500);
        drawFrame(c);
        assertEquals(0, c.scrollView.getScrollY());

        DailyStudyDetailActivity missing = openLetter(list, 5).get();
        assertEquals("2015年", text(missing.titleBarText));
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) missing.contentText.getLayoutParams();
        // The placeholder is 350 dp high, converted with + 0.5 rounding: density 1.5 gives 525.5,
        // truncated to 525.
        assertEquals((int) (350 * missing.getResources().getDisplayMetrics().density + 0.5f), p.height);
        assertEquals(missing.getColor(R.color.color636363), missing.contentText.getCurrentTextColor());

        // Neither null nor an empty list replaces the six items already shown.
        list.listAdapter.setItems(null);
        list.listAdapter.setItems(Collections.emptyList());
        assertEquals(6, list.listAdapter.getItemCount());
        assertEquals("1977", list.listAdapter.items.get(0));
    }
}
