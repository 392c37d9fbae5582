// Stand-in for the app's own API server ("http://<host>/invest/", the paths of
// app.network.ApiService used by AppApiWrapper and IndexApiWrapper). Answers UTF-8 JSON objects
// of the form {"data": ...}, computed per request from StubData.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves only GET and HEAD under BASE_PATH. It splits the rest of the path into segments and lets
 * route match them against fixed patterns in order. A null answer becomes 404, a BadRequest
 * becomes 400, and anything else is wrapped as {"data": answer} with 200. A RuntimeException
 * thrown while answering becomes a 500 whose message is the exception text.
 */
final class ApiHandler implements HttpHandler {

    static final String BASE_PATH = "/invest/";

    /** History ranges of get/daily/details/iv: calendar days back from the end date. */
    private static final Map<String, Integer> RANGE_DAYS = Map.of(
            "week", 7, "month", 30, "threeMonth", 90, "halfYear", 182, "oneYear", 365);

    /** Keeps the data's key order in the replies. */
    private static final int JSON_FEATURES = JSON.DEFAULT_GENERATE_FEATURE & ~SerializerFeature.SortField.mask;

    private final StubData data;
    /**
     * Counter shared by all words requests; being atomic, concurrent requests each take their own
     * value.
     */
    private final AtomicInteger nextProverb = new AtomicInteger();

    ApiHandler(StubData data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                reply(ex, 405, error("method not allowed"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(BASE_PATH)) {
                reply(ex, 404, error("not found: " + path));
                return;
            }
            // For example, "/invest/get/daily/list/iht" gives ["get","daily","list","iht"].
            // String.split drops trailing empty strings, so a trailing slash still matches. A bare
            // "/invest/" gives [""], which is() rejects, so it ends as 404.
            String[] p = path.substring(BASE_PATH.length()).split("/");
            Object answer = route(p);
            if (answer == null) {
                reply(ex, 404, error("not found: " + path));
            } else if (answer instanceof BadRequest) {
                reply(ex, 400, error(((BadRequest) answer).message));
            } else {
                // Ordered, so "data" comes out in insertion order like the rest of the reply.
                JSONObject body = new JSONObject(true);
                body.put("data", answer);
                reply(ex, 200, body);
            }
        } catch (RuntimeException e) {
            reply(ex, 500, error(e.toString()));
        }
    }

    /** The "data" of the reply, a BadRequest, or null for an unknown path. */
    private Object route(String[] p) {
        // This literal must be tested before the wildcard pattern below; otherwise "lastest_date"
        // would be taken as a date and answered with 400.
        if (is(p, "get", "daily", "index", "valuation", "lastest_date")) {
            return data.latestDate().toString();
        }
        if (is(p, "get", "daily", "index", "valuation", null)) {
            LocalDate day = date(p[4]);
            return day == null ? new BadRequest("bad date " + p[4]) : valuations(day);
        }
        if (is(p, "get", "daily", "list", "iht")) {
            JSONArray rows = new JSONArray();
            for (StubData.IndexSeries s : data.indices) rows.add(s.thresholdRow());
            return rows;
        }
        // For example, get/daily/details/iv/000300/2024-05-10/month asks for index 000300 over the
        // 30 days ending 2024-05-10.
        if (is(p, "get", "daily", "details", "iv", null, null, null)) {
            LocalDate end = date(p[5]);
            Integer days = RANGE_DAYS.get(p[6]);
            if (end == null) return new BadRequest("bad date " + p[5]);
            if (days == null) return new BadRequest("bad range " + p[6] + ", one of " + RANGE_DAYS.keySet());
            return history(p[4], end, days);
        }
        if (is(p, "get", "stock", "list")) {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < data.stocks.size(); i++) {
                JSONObject s = data.stocks.getJSONObject(i);
                JSONObject r = new JSONObject(true);
                r.put("id", s.getIntValue("id"));
                r.put("name", s.getString("name"));
                r.put("code", s.getString("code"));
                r.put("code_alias", s.getString("code_alias"));
                r.put("buy_point", s.getIntValue("buy_point"));
                r.put("sell_point", s.getIntValue("sell_point"));
                // A missing exchange_rate is sent as an empty string rather than null.
                r.put("exchange_rate", s.getString("exchange_rate") == null ? "" : s.getString("exchange_rate"));
                rows.add(r);
            }
            return rows;
        }
        if (is(p, "get", "invest", "zzqz_year_low_valuation_level", null)) {
            YearMonth month = StubData.parseYearMonth(p[3]);
            if (month == null) return new BadRequest("bad month " + p[3] + ", expected yyyy-M");
            String value = data.yearLowValuation(month);
            // yearLowValuation falls back to earlier or first months, so null here means the table
            // is empty.
            if (value == null) return new BadRequest("no year-low valuation data");
            JSONObject r = new JSONObject(true);
            r.put("valuation_value", value);
            return r;
        }
        if (is(p, "get", "invest", "words")) {
            // With no proverbs the answer is an empty object rather than 404.
            if (data.proverbs.isEmpty()) return new JSONObject();
            // Handed out in turn, the first one first.
            int i = Math.floorMod(nextProverb.getAndIncrement(), data.proverbs.size());
            JSONObject w = data.proverbs.getJSONObject(i);
            JSONObject r = new JSONObject(true);
            r.put("id", w.getIntValue("id"));
            r.put("content", w.getString("content"));
            r.put("owner", w.getString("owner"));
            return r;
        }
        if (is(p, "app", "upgrade")) {
            JSONObject r = new JSONObject(true);
            // Answers with a new object holding the upgrade entries instead of the data's own
            // object.
            r.putAll(data.upgrade);
            return r;
        }
        return null;
    }

    /** All indices' rows of that day, in data order; empty when the day has none. */
    private JSONArray valuations(LocalDate day) {
        JSONArray rows = new JSONArray();
        for (StubData.IndexSeries s : data.indices) {
            JSONObject r = s.row(day);
            if (r != null) rows.add(r);
        }
        return rows;
    }

    /** Rows of one index for the days in (end - days, end], newest first; empty for an unknown code. */
    private JSONArray history(String code, LocalDate end, int days) {
        JSONArray rows = new JSONArray();
        StubData.IndexSeries s = data.index(code);
        if (s == null) return rows;
        // With days 7 and end 2024-05-10, back runs 0..6, so days 05-10 down to 05-04 are visited.
        // Days without a row (weekends when weekdaysOnly, or days outside the anchors) are
        // skipped, so fewer than 7 rows can come back.
        for (int back = 0; back < days; back++) {
            JSONObject r = s.row(end.minusDays(back));
            if (r != null) rows.add(r);
        }
        return rows;
    }

    /** Path segments equal to the pattern; a null pattern element matches any non-empty segment. */
    private static boolean is(String[] p, String... pattern) {
        // Lengths must match exactly, so a path with extra or missing segments never matches.
        if (p.length != pattern.length) return false;
        for (int i = 0; i < p.length; i++) {
            // Rejecting empty segments makes a null wildcard demand real text, so "a//b" never
            // matches.
            if (p[i].isEmpty()) return false;
            if (pattern[i] != null && !pattern[i].equals(p[i])) return false;
        }
        return true;
    }

    private static LocalDate date(String text) {
        try {
            // Only ISO yyyy-MM-dd parses; "2024-5-1" gives null and thus a 400.
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static JSONObject error(String message) {
        JSONObject o = new JSONObject(true);
        o.put("data", null);
        o.put("message", message);
        return o;
    }

    private static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
        // JSON_FEATURES drops SortField, so keys are written in insertion order.
        StubServers.send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(body, JSON_FEATURES));
    }

    /**
     * Marks a route answer that should become a 400 with this message, rather than data.
     */
    private static final class BadRequest {
        final String message;

        BadRequest(String message) {
            this.message = message;
        }
    }
}
