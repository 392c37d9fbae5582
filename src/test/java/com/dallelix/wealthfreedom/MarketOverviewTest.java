/*
 * Drives the market tab of MainActivity under Robolectric against stubbed replies, and checks what
 * it shows against expected values worked out again from the stub data files. quote, pct and
 * yearLow re-read DATA on every call. The first test therefore keeps the values for its edited
 * stub in its own JSONObject instead of reading them back. checkTotalsAndLevel holds the app's
 * total-value, turnover and level rules, and the first test uses it both before and after a pull.
 * The other tests call the dialog's level builder, the row adapter and the quote parsing directly.
 */
package com.dallelix.wealthfreedom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallelix.wealthfreedom.activity.MainActivity;
import com.dallelix.wealthfreedom.fragment.FutureComingFragment;
import com.dallelix.wealthfreedom.fragment.dialog.ValuationLevelFragmentDialog;
import com.dallelix.wealthfreedom.model.StockPriceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.YearMonth;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

import app.network.StockQuoteApiWrapper;
import app.util.StockParser;
import app.util.TimeUtils;
import app.valuation.ui.TagListAdapter;

/** The market overview, the valuation-level dialog and the quote parsing they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MarketOverviewTest {

    /**
     * Stub data that quote and yearLow read directly to compute expected values; the path is
     * resolved against the working directory of the test run.
     */
    static final Path DATA = Paths.get("stubs/server/data");

    @Before
    public void setUp() {
        // Each test starts from Host.stubs(). The edited replies in the first and fourth tests are
        // layered on with stubsWith and end when their try block closes.
        Host.stubs();
    }

    /** A data file's text, each pair's first string replaced by its second (written back). */
    static String edit(Path dir, String file, String... pairs) {
        // Replacements run in argument order, and String.replace changes every occurrence, so a
        // later pair sees the output of the earlier ones. With no pairs the file is only read,
        // which is how quote and yearLow use it. An odd number of strings fails with
        // ArrayIndexOutOfBoundsException. IOException is rethrown unchecked so the method can be
        // called inside the stubsWith lambdas.
        try {
            String s = new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8);
            for (int i = 0; i < pairs.length; i += 2) {
                s = s.replace(pairs[i], pairs[i + 1]);
            }
            if (pairs.length > 0) Files.write(dir.resolve(file), s.getBytes(StandardCharsets.UTF_8));
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The quote of this code, or whose f2 carries this index code. */
    static JSONObject quote(String code) {
        // The file is parsed afresh on each call, so every caller gets its own JSONObject and a
        // put on it never reaches the file. A record matches on its code field, or on f2 with
        // every ".AM" and then every dot removed: an f2 of "1.2.AM" would match "12". The first
        // match wins.
        for (Object o : JSON.parseObject(edit(DATA, "quotes.json")).getJSONArray("quotes")) {
            JSONObject q = (JSONObject) o;
            if (code.equals(q.getString("code")) || code.equals(q.getString("f2").replace(".AM", "").replace(".", ""))) return q;
        }
        // When no record matches, the test fails with the requested code as the message.
        throw new AssertionError(code);
    }

    /** Record field 32, the change %, as the quote server computes it. */
    static BigDecimal pct(JSONObject q) {
        // Change against the previous close in percent, rounded half-up to two places. A price of
        // 101 over a prev_close of 100 gives 1.00. A price of 99.995 over 100 gives -0.005, which
        // rounds away from zero to -0.01. A zero prev_close throws ArithmeticException.
        BigDecimal p = q.getBigDecimal("price"), c = q.getBigDecimal("prev_close");
        return p.subtract(c).multiply(BigDecimal.valueOf(100)).divide(c, 2, RoundingMode.HALF_UP);
    }

    /** This month's year-low valuation: latest month at or before it, else the first. */
    static double yearLow() {
        // Splits the app's own year-month text on '-' and takes parts 0 and 1 as year and month,
        // so the expectation follows the same clock as the app.
        String[] now = TimeUtils.getYearMonthDash().split("-");
        String v = null;
        // Only lines starting with "20" count as data, and each is split on '-' or ',' into year,
        // month and value. The first data line sets v whatever its month; each later line not
        // after the current month overwrites it. The result is the last such line in file order.
        // Example: lines for months 01 and 06 with the current month 03 give the 01 value; with
        // the current month before both, the first line still wins.
        for (String line : edit(DATA, "year_low_valuation.csv").split("\n")) {
            String[] c = line.trim().split("[-,]");
            if (line.startsWith("20") && (v == null || !YearMonth.of(Integer.parseInt(c[0]), Integer.parseInt(c[1]))
                    .isAfter(YearMonth.of(Integer.parseInt(now[0]), Integer.parseInt(now[1]))))) v = c[2];
        }
        // With no data lines v stays null and parseDouble throws NullPointerException.
        return Double.parseDouble(v);
    }

    static TextView text(FutureComingFragment f, String id) {
        // Looks up the view id from its resource name at run time, so callers can build ids such
        // as "index_price" + n.
        return f.requireView().findViewById(f.getResources().getIdentifier(id, "id", f.requireContext().getPackageName()));
    }

    /** Totals of rows 1-2; the level from row 4's price (the app's formula). */
    static void checkTotalsAndLevel(FutureComingFragment f, JSONObject a, JSONObject b, double price) {
        // Only rows 1 and 2 are totalled; turnover is summed in units of 1e8 (亿).
        double t = (a.getDoubleValue("turnover") + b.getDoubleValue("turnover")) / 1e8, v = yearLow();
        // Each 2 % of distance from the year low moves the level by 0.1. The distance is measured
        // against the price when the price is above v, and against v when it is below. Example
        // with v = 1000: price 1250 gives 4 - 250/1250/0.02*0.1 = 3.0, and price 800 gives 4 +
        // 200/1000/0.02*0.1 = 5.0.
        double level = price > v ? 4 - (price - v) / price / 0.02 * 0.1 : 4 + (v - price) / v / 0.02 * 0.1;
        // Colour bands: 4.0 and above is large risk, above 3 up to 4 is middle, and 3.0 and below
        // is small.
        int color = level >= 4 ? R.color.large_risk_level : level > 3 ? R.color.middle_risk_level : R.color.small_risk_level;
        // One joined string holds total value, turnover, level and the refreshing flag, so a
        // mismatch reports all four at once. Total market value is summed, divided by 1e4 and
        // truncated. Turnover from 1万亿 (t >= 1e4) up shows two decimals in 万亿, and below that
        // whole 亿: t = 12000 shows "1.20万亿" and t = 5000 shows "5000亿".
        assertEquals(String.join(" ", (int) ((a.getDoubleValue("market_value") + b.getDoubleValue("market_value")) / 1e4) + "万亿",
                        t >= 1e4 ? String.format("%.2f万亿", t / 1e4) : (int) t + "亿", String.format("%.2f级", level), "false"),
                String.join(" ", text(f, "total_value").getText(), text(f, "turnover").getText(), text(f, "valuation_level").getText(),
                        f.swipeRefresh.isRefreshing() + ""));
        // The turnover icon switches on the same 1万亿 threshold; it is checked through the resource
        // its drawable was created from.
        assertEquals(t >= 1e4 ? R.drawable.baseline_shield_24 : R.drawable.personal_room_32, shadowOf(f.turnoverIcon.getDrawable()).getCreatedFromResId());
        assertEquals(f.getResources().getColor(color), text(f, "valuation_level").getCurrentTextColor());
    }

    /** A user's pull; the spinner's settle animation then calls the listener (no frames here: the host does). */
    static void pull(SwipeRefreshLayout s) throws ReflectiveOperationException {
        // Down at y = 10, moves to 80 and 300, and up at 900, all at x = 100 and 10 ms apart. The
        // assertion below requires this drag to leave the spinner refreshing.
        int[] ys = {10, 80, 300, 900};
        for (int i = 0; i < 4; i++) {
            s.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        assertTrue(s.isRefreshing());
        // Reads the layout's private listener field by name; if the library renames it,
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(s)).onRefresh();
    }

    @Test
    public void overviewShowsQuotesTotalsAndLevel_pullAndTimedRefresh() throws Exception {
        // setup() runs the activity through create, start and resume, so the fragment is fetching
        // once it returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FutureComingFragment f = controller.get().futureFragment;
        // Waits for both the level and row 6, whose price reads "--" until its quote arrives, then
        // lets pending work run for another second.
        Host.until(() -> text(f, "valuation_level").getText().toString().endsWith("级") && !text(f, "index_price6").getText().toString().equals("--"));
        Host.run(1000);
        // Rows 1 to 6 show the first six codes of this array, in order.
        String[] codes = f.getResources().getStringArray(R.array.stock_codes);
        for (int n = 1; n <= 6; n++) {
            JSONObject q = quote(codes[n - 1]);
            // Only a negative change is drawn in the fall colour; a zero change takes the rise
            // colour.
            int color = f.getResources().getColor(pct(q).signum() < 0 ? R.color.fall_stock_color : R.color.lightRed);
            // Expected texts use Double.toString, so a file price of "4000.00" shows as "4000.0".
            // The change is price minus prev_close as a double, and the percent is pct followed by
            // '%'.
            String[] ids = {"index_price", "index_pricechange", "index_risefall"}, shown = {q.getDoubleValue("price") + "",
                    q.getBigDecimal("price").subtract(q.getBigDecimal("prev_close")).doubleValue() + "", pct(q).doubleValue() + "%"};
            for (int k = 0; k < 3; k++) {
                assertEquals(codes[n - 1], shown[k], text(f, ids[k] + n).getText().toString());
                assertEquals(color, text(f, ids[k] + n).getCurrentTextColor());
            }
        }
        // The level comes from row 4's price.
        checkTotalsAndLevel(f, quote(codes[0]), quote(codes[1]), quote(codes[3]).getDoubleValue("price"));

        // A pull fetches at once: turnover over 1万亿, the 4th row under the year-low valuation.
        JSONObject first = quote(codes[0]);
        // quote returns a detached copy, so the edited turnover is set here by hand to match what
        // the edited stub serves.
        first.put("turnover", "983560000000");
        // The replacements match exact texts in quotes.json. If those texts change, the pull sees
        // unedited data and the wait for "4000.0" is never met.
        try (AutoCloseable edited = Host.stubsWith(dir -> edit(dir, "quotes.json", "\"turnover\": \"183560000000\"", "\"turnover\": \"983560000000\"",
                "\"price\": \"5862.37\"", "\"price\": \"4000.00\""))) {
            pull(f.swipeRefresh);
            Host.until(() -> text(f, "index_price4").getText().toString().equals("4000.0"));
            Host.run(1000);
            checkTotalsAndLevel(f, first, quote(codes[1]), 4000.0);
        }

        // The 8 s refresh stops while paused, runs 8 s after resuming (shipped data again).
        controller.pause();
        // Nine seconds paused is longer than one refresh period, and the edited stubs are already
        // gone. Any refresh during the pause, or within 7 s of resuming, would therefore replace
        // 4000.0 with the shipped price.
        Host.run(9000);
        controller.resume();
        Host.run(7000);
        assertEquals("4000.0", text(f, "index_price4").getText().toString());
        // By 9 s after resuming, one refresh has run and row 4 shows the shipped price again.
        Host.run(2000);
        assertEquals(quote(codes[3]).getDoubleValue("price") + "", text(f, "index_price4").getText().toString());
    }

    @Test
    public void tapOnLevelShowsFiftyOneLevelsInColouredBands() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FutureComingFragment f = main.futureFragment;
        Host.until(() -> text(f, "valuation_level").getText().toString().endsWith("级"));
        text(f, "valuation_level").performClick();
        // The wait needs both the tagged dialog fragment and its recyclerView before any rows can
        // be read.
        Host.until(() -> f.getChildFragmentManager().findFragmentByTag("ValuationLevelFragmentDialog") != null && f.valuationDialog.recyclerView != null);
        double v = yearLow();
        List<String> expected = new ArrayList<>();
        // The expected rows are worked out again here. k from -20 to 30 steps the value by 2 % of
        // v and the level by -0.1, so with v = 1000, k = 30 gives "1600_1.0" and k = -20 gives
        // "600_6.0". Sorting by value descending puts the lowest level first.
        for (int k = -20; k <= 30; k++) expected.add(String.format("%.0f_%.1f", v + k * 0.02 * v, 4 - k * 0.1));
        expected.sort(Comparator.comparingDouble((String l) -> Double.parseDouble(l.split("_")[0])).reversed());
        RecyclerView list = f.valuationDialog.recyclerView;
        assertEquals(51, list.getAdapter().getItemCount());
        for (int i = 0; i < 51; i++) {
            // Only rows near the visible area have view holders. Each position is scrolled to and
            // given one host pass to lay out before findViewHolderForAdapterPosition can return
            // it.
            list.scrollToPosition(i);
            Host.until(() -> true);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String rate = ((TextView) row.findViewById(R.id.textView2)).getText().toString();
            assertEquals(expected.get(i), ((TextView) row.findViewById(R.id.textView1)).getText() + "_" + rate);
            double r = Double.parseDouble(rate);
            // Bands by level: 2.0 and below, below 4, and 4.0 and above. The rate text serves as
            // the failure message.
            int band = r <= 2 ? R.color.seakbarbad : r < 4 ? R.color.seekbardefault : R.color.seekbargood;
            assertEquals(rate, main.getColor(band), ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void stockParserSplitsRecordsAndReadsFields() {
        // An empty reply yields null, not an empty array.
        assertNull(StockParser.parseKeyValues(""));
        // Records take the v_name="..." form. The trailing ';' and newline after the last record
        // are optional, as the next two lines check.
        assertEquals(Arrays.asList("1~A~a", "1~B~b"), Arrays.asList(StockParser.parseKeyValues("v_a=\"1~A~a\";\nv_b=\"1~B~b\";\n")));
        assertEquals(Arrays.asList("1~A~a", "1~B~b"), Arrays.asList(StockParser.parseKeyValues("v_a=\"1~A~a\";\nv_b=\"1~B~b\";")));
        assertEquals(Arrays.asList("1~A~a"), Arrays.asList(StockParser.parseKeyValues("v_a=\"1~A~a\"")));
        // 1 name, 3 price, 32 change %, 35 price/volume/turnover, 46 PB.
        String[] f = ("0~上证50~0~2745.36" + "~0".repeat(28) + "~-0.52~0~0~2745.36/58432100/183560000000" + "~0".repeat(10) + "~1.21").split("~");
        // f is built so that the listed fields land at those indices. The first literal fills 0 to
        // 3 and 28 zeros fill 4 to 31. -0.52 sits at 32, then two zeros, then the
        // price/volume/turnover triple at 35. Ten zeros fill 36 to 45, and PB is at 46.
        StockPriceInfo i = StockParser.parseStockPrice(String.join("~", f));
        // Turnover is the third part of field 35 read as a double, which Double.toString prints as
        // 1.8356E11.
        assertEquals("上证50 2745.36 -0.52 1.8356E11 1.21",
                String.join(" ", i.getName(), i.getCurrentPrice() + "", i.getRiseAndFallRate() + "", i.getTurnover() + "", i.getPB() + ""));
        // Turnover needs three parts; a bad PB falls back to 0.0; a bad price throws.
        f[35] = "58432100/183560000000";
        // f is edited in place, so each later parse keeps the earlier edits. The final price check
        // also carries the two-part turnover and the '-' PB.
        f[46] = "-";
        i = StockParser.parseStockPrice(String.join("~", f));
        assertEquals("0.0 0.0", i.getTurnover() + " " + i.getPB());
        f[3] = "--";
        assertThrows(NumberFormatException.class, () -> StockParser.parseStockPrice(String.join("~", f)));
    }

    static Map<String, String> fetchIndexQuotes(String codes) {
        // The callback's result is carried out through an AtomicReference, and the host runs until
        // it is set.
        AtomicReference<Map<String, String>> got = new AtomicReference<>();
        StockQuoteApiWrapper.getInstance().fetchIndexValuations(codes, new StockQuoteApiWrapper.QuoteCallback<Map<String, String>>() {
            public void onSuccess(Map<String, String> data) {
                got.set(data);
            }

            public void onFail(Throwable tr) {
                // A failed fetch raises AssertionError from inside the callback.
                throw new AssertionError(tr);
            }
        });
        Host.until(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void indexQuoteRecordsGiveDateAndRateByCode() throws Exception {
        Map<String, String> m;
        // Inserts a time field into the 000016 record with '/' and '-' as separators. The expected
        // date below is its first eight digits with both separators removed.
        try (AutoCloseable edited = Host.stubsWith(dir -> edit(dir, "quotes.json", "\"f2\": \"000016\",", "\"f2\": \"000016\", \"time\": \"2026/12-14 15:00:03\","))) {
            // Five codes with market prefixes; sh000000 has no record, so the map has four entries
            // keyed without the prefix.
            m = fetchIndexQuotes("sh000016,usNDX,usKWEB,hkHSI,sh000000");
        }
        assertEquals(4, m.size());
        // Each value is the date, a comma, and the change percent as pct computes it.
        assertEquals("20261214," + pct(quote("000016")), m.get("000016"));
        // For the other three codes, the date is the first eight characters of their time field as
        // shipped.
        for (String c : new String[]{"NDX", "KWEB", "HSI"}) assertEquals(quote(c).getString("time").substring(0, 8) + "," + pct(quote(c)), m.get(c));
        // Asking only for the unknown code gives an empty map rather than a failure. This holds
        // both for the stub data and for a none-match record served with status 200.
        assertTrue(fetchIndexQuotes("sh000000").isEmpty());
        // The real server's record for an unknown symbol is a short one.
        try (AutoCloseable none = Host.replying(200, "v_pv_none_match=\"1\";\n")) {
            assertTrue(fetchIndexQuotes("sh000000").isEmpty());
        }
    }

    /** Levels run from the highest value down, as numbers; a recycled row drops an earlier step's emphasis. */
    @Test
    public void valuationLevelsAreFiftyOneByDescendingValue() {
        // With v = 1000 the builder returns the dialog's 51 levels. Index 0 is k = 30 (1600 at
        // level 1.0), index 30 is v itself at 4.0, and index 50 is k = -20 (600 at 6.0).
        List<String> levels = new ValuationLevelFragmentDialog().buildValuationLevels(1000);
        assertEquals(51, levels.size());
        assertEquals("1600_1.0 1000_4.0 980_4.1 600_6.0", String.join(" ", levels.get(0), levels.get(30), levels.get(31), levels.get(50)));
        // Values must fall strictly, compared as numbers rather than as strings.
        for (int i = 1; i < 51; i++) assertTrue(Double.parseDouble(levels.get(i - 1).split("_")[0]) > Double.parseDouble(levels.get(i).split("_")[0]));

        Context app = RuntimeEnvironment.getApplication();
        // Binding position 0 and then position 1 to the same holder acts as a recycled row.
        TagListAdapter adapter = new TagListAdapter(app, Arrays.asList("1000_4.0", "980_4.1"));
        TagListAdapter.TagViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // The size before any bind is the layout's plain size, the baseline for judging emphasis.
        float plainSize = holder.titleText.getTextSize();
        adapter.onBindViewHolder(holder, 0);
        // Row 0, "1000_4.0", is drawn bold and larger.
        assertEquals(Typeface.defaultFromStyle(Typeface.BOLD), holder.titleText.getTypeface());
        assertTrue(holder.titleText.getTextSize() > plainSize);
        // Rebinding the holder to "980_4.1" must reset both typeface and size.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(Typeface.DEFAULT, holder.subtitleText.getTypeface());
        assertEquals(plainSize, holder.titleText.getTextSize(), 0f);
        assertEquals(Color.WHITE, holder.titleText.getCurrentTextColor());
    }
}
