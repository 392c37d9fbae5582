// Stand-in for the data behind the app's own API server (index valuations, thresholds, stock list,
// year-low valuation table, proverbs, upgrade record) and behind the public quote server. Loaded
// from a data directory (stubs/server/data by default); every reply is computed from it.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data files of one data directory:
 * indices.json, quotes.json, stocks.json, proverbs.json, upgrade.json, year_low_valuation.csv.
 */
public final class StubData {

    public final boolean weekdaysOnly;
    public final List<IndexSeries> indices = new ArrayList<>();
    /** Quote records by the code q= asks for, in file order. */
    public final Map<String, JSONObject> quotes = new LinkedHashMap<>();
    public final String quoteTime;
    public final JSONArray stocks;
    public final JSONArray proverbs;
    public final JSONObject upgrade;
    /** valuation_value text per month. */
    public final TreeMap<YearMonth, String> yearLow = new TreeMap<>();

    private StubData(Path dir) throws IOException {
        JSONObject indexFile = read(dir, "indices.json");
        weekdaysOnly = indexFile.getBooleanValue("weekdays_only");
        JSONArray rows = indexFile.getJSONArray("indices");
        for (int i = 0; i < rows.size(); i++) {
            indices.add(new IndexSeries(rows.getJSONObject(i)));
        }

        JSONObject quoteFile = read(dir, "quotes.json");
        quoteTime = quoteFile.getString("time");
        JSONArray quoteRows = quoteFile.getJSONArray("quotes");
        for (int i = 0; i < quoteRows.size(); i++) {
            JSONObject q = quoteRows.getJSONObject(i);
            for (String key : new String[]{"code", "name", "f2", "price", "prev_close"}) {
                if (q.getString(key) == null) throw new IOException("quotes.json: quote " + i + " lacks " + key);
            }
            for (String key : q.keySet()) {
                String v = q.getString(key);
                if (v != null && (v.contains("~") || v.contains(";") || v.contains("=") || v.contains("\"") || v.contains(","))) {
                    throw new IOException("quotes.json: " + q.getString("code") + "." + key + " holds one of ~ ; = \" ,");
                }
            }
            quotes.put(q.getString("code"), q);
        }

        stocks = read(dir, "stocks.json").getJSONArray("stocks");
        proverbs = read(dir, "proverbs.json").getJSONArray("proverbs");
        upgrade = read(dir, "upgrade.json").getJSONObject("upgrade");

        for (String line : Files.readAllLines(dir.resolve("year_low_valuation.csv"), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("month")) continue;
            String[] cells = line.split(",");
            YearMonth ym = parseYearMonth(cells[0].trim());
            if (ym == null || cells.length < 2) throw new IOException("year_low_valuation.csv: bad row " + line);
            yearLow.put(ym, cells[1].trim());
        }

        warnInconsistencies();
    }

    public static StubData load(Path dir) throws IOException {
        return new StubData(dir);
    }

    private static JSONObject read(Path dir, String name) throws IOException {
        // Ordered, so replies keep the data's key order.
        return JSON.parseObject(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    /** Data a run may choose on purpose is not refused, only reported. */
    private void warnInconsistencies() {
        for (int i = 0; i < stocks.size(); i++) {
            JSONObject s = stocks.getJSONObject(i);
            JSONObject q = quotes.get(s.getString("code_alias"));
            if (q == null) {
                System.err.println("stub data: stock " + s.getString("code") + " has no quote " + s.getString("code_alias"));
            } else if (!s.getString("code").equals(q.getString("f2"))) {
                System.err.println("stub data: quote " + s.getString("code_alias") + " f2 " + q.getString("f2")
                        + " differs from stock code " + s.getString("code"));
            }
        }
    }

    /** "2026-12", "2026-1"; null when not of that shape. */
    public static YearMonth parseYearMonth(String text) {
        String[] parts = text.split("-");
        if (parts.length != 2) return null;
        try {
            int month = Integer.parseInt(parts[1]);
            if (month < 1 || month > 12 || parts[0].length() != 4) return null;
            return YearMonth.of(Integer.parseInt(parts[0]), month);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The newest anchor date of all indices. */
    public LocalDate latestDate() {
        LocalDate latest = null;
        for (IndexSeries s : indices) {
            if (latest == null || s.last().isAfter(latest)) latest = s.last();
        }
        return latest;
    }

    public IndexSeries index(String code) {
        for (IndexSeries s : indices) {
            if (s.code.equals(code)) return s;
        }
        return null;
    }

    /** The month's value; else the latest month at or before it; else (before the table) the first month. */
    public String yearLowValuation(YearMonth month) {
        Map.Entry<YearMonth, String> e = yearLow.floorEntry(month);
        if (e == null) e = yearLow.firstEntry();
        return e == null ? null : e.getValue();
    }

    /** One index: its threshold row and its valuation series, anchored values with days between interpolated. */
    public final class IndexSeries {
        public final JSONObject source;
        public final int id;
        public final String code;
        public final String name;
        public final int type;
        public final String roe;
        private final double wiggle;
        private final TreeMap<LocalDate, BigDecimal> anchors = new TreeMap<>();
        private final int scale;

        IndexSeries(JSONObject o) throws IOException {
            source = o;
            id = o.getIntValue("id");
            code = o.getString("code");
            name = o.getString("name");
            type = o.getIntValue("valuation_type");
            roe = o.getString("roe") == null ? "" : o.getString("roe");
            wiggle = o.getDoubleValue("wiggle");
            JSONObject a = o.getJSONObject("anchors");
            if (a == null || a.isEmpty()) throw new IOException("indices.json: " + code + " has no anchors");
            int maxScale = 2;
            for (String date : a.keySet()) {
                BigDecimal v = a.getBigDecimal(date);
                anchors.put(LocalDate.parse(date), v);
                maxScale = Math.max(maxScale, v.scale());
            }
            scale = maxScale;
        }

        public LocalDate first() {
            return anchors.firstKey();
        }

        public LocalDate last() {
            return anchors.lastKey();
        }

        /** The value on that day, or null when the series has no row for it. */
        public BigDecimal valueOn(LocalDate day) {
            if (day.isBefore(first()) || day.isAfter(last())) return null;
            BigDecimal exact = anchors.get(day);
            if (exact != null) return exact;
            if (weekdaysOnly && (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY)) {
                return null;
            }
            Map.Entry<LocalDate, BigDecimal> lo = anchors.floorEntry(day);
            Map.Entry<LocalDate, BigDecimal> hi = anchors.ceilingEntry(day);
            double span = ChronoUnit.DAYS.between(lo.getKey(), hi.getKey());
            double f = ChronoUnit.DAYS.between(lo.getKey(), day) / span;
            double base = lo.getValue().doubleValue() + (hi.getValue().doubleValue() - lo.getValue().doubleValue()) * f;
            // Deterministic day-to-day movement, vanishing on anchor days.
            long n = day.toEpochDay();
            double noise = 0.6 * Math.sin(n * 0.9 + id) + 0.4 * Math.sin(n * 0.21 + 2.0 * id);
            double v = base * (1 + wiggle * Math.sin(Math.PI * f) * noise);
            return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP);
        }

        /** A valuation row as the API sends it, or null when there is no value that day. */
        public JSONObject row(LocalDate day) {
            BigDecimal v = valueOn(day);
            if (v == null) return null;
            String text = v.setScale(Math.max(scale, v.scale()), RoundingMode.HALF_UP).toPlainString();
            JSONObject r = new JSONObject(true);
            // Row ids are unique per index and day.
            r.put("id", (ChronoUnit.DAYS.between(first(), day) + 1) * 100 + id);
            r.put("name", name);
            r.put("code", code);
            r.put("valuation_time", day.toString());
            r.put("current_valuate", type == 1 ? text + "%" : text);
            r.put("ROE", roe);
            r.put("valuation_type", type);
            return r;
        }

        /** The iht row: thresholds as written in the data, inner/outer codes only where the data has them. */
        public JSONObject thresholdRow() {
            JSONObject r = new JSONObject(true);
            r.put("id", id);
            r.put("name", name);
            r.put("code", code);
            if (source.containsKey("inner_code")) r.put("inner_code", source.getString("inner_code"));
            if (source.containsKey("outer_code")) r.put("outer_code", source.getString("outer_code"));
            r.put("low_threshold", source.getString("low_threshold"));
            r.put("high_threshold", source.getString("high_threshold"));
            r.put("lowest_history", source.getString("lowest_history"));
            r.put("highest_history", source.getString("highest_history"));
            return r;
        }
    }
}
