// Stand-in for the public quote server (qt.gtimg.cn as used by StockQuoteApiWrapper): GET
// /q=<code>,<code>,... answers one line v_<code>="f0~f1~...~f46"; per known code, built per request
// from the quote data of StubData. Unknown codes are left out.
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads codes from the path after "/q=" and looks each one up in StubData.quotes. Each known code
 * gets one record whose 47 fields are derived by fields() and joined with '~'. Codes are answered
 * once each, in request order.
 */
final class QuoteHandler implements HttpHandler {

    private static final int FIELDS = 47;

    private final StubData data;

    QuoteHandler(StubData data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // UTF-8 rather than the real server's GBK, so the names survive the scalars converter.
        String type = "text/plain; charset=utf-8";
        try {
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                StubServers.send(ex, 405, type, "method not allowed\n");
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/q=")) {
                StubServers.send(ex, 404, type, "not found: " + path + "\n");
                return;
            }
            // The LinkedHashSet drops repeats but keeps request order; "/q=sh600000,,sh600000,
            // sz000001" yields two records.
            Set<String> codes = new LinkedHashSet<>();
            for (String c : path.substring(3).split(",")) {
                if (!c.trim().isEmpty()) codes.add(c.trim());
            }
            StringBuilder body = new StringBuilder();
            for (String code : codes) {
                JSONObject q = data.quotes.get(code);
                if (q == null) continue;
                // Each record ends with ';' and a newline, as the app's split on ';' reads it.
                body.append("v_").append(code).append("=\"").append(String.join("~", fields(q))).append("\";\n");
            }
            StubServers.send(ex, 200, type, body.toString());
        } catch (RuntimeException e) {
            // Errors such as a non-numeric quote value end here as a 500 with the exception text.
            StubServers.send(ex, 500, type, e + "\n");
        }
    }

    /** f0..f46 of one record. */
    private String[] fields(JSONObject q) {
        String code = q.getString("code");
        BigDecimal price = num(q, "price");
        BigDecimal prev = num(q, "prev_close");
        // A quote without "open" opens at the previous close.
        BigDecimal open = q.containsKey("open") ? num(q, "open") : prev;
        // High and low come only from price and open, so they bound just those two values.
        BigDecimal high = price.max(open);
        BigDecimal low = price.min(open);
        BigDecimal volume = num(q, "volume");
        BigDecimal turnover = num(q, "turnover");
        BigDecimal change = price.subtract(prev).setScale(2, RoundingMode.HALF_UP);
        // Example: price 10.50 and prev 10.00 give 0.50 * 100 / 10.00 = 5.00. A zero prev gives
        // 0.00 instead of dividing by zero.
        BigDecimal changePct = prev.signum() == 0 ? BigDecimal.ZERO.setScale(2)
                : price.subtract(prev).multiply(BigDecimal.valueOf(100)).divide(prev, 2, RoundingMode.HALF_UP);
        // Example: high 10.50, low 10.00 and prev 10.00 give 0.50 * 100 / 10.00 = 5.00.
        BigDecimal amplitude = prev.signum() == 0 ? BigDecimal.ZERO.setScale(2)
                : high.subtract(low).multiply(BigDecimal.valueOf(100)).divide(prev, 2, RoundingMode.HALF_UP);
        String time = q.getString("time") != null ? q.getString("time") : data.quoteTime;

        String[] f = new String[FIELDS];
        f[0] = market(code);
        f[1] = q.getString("name");
        f[2] = q.getString("f2");
        f[3] = plain(price);
        f[4] = plain(prev);
        f[5] = plain(open);
        f[6] = plain(volume);
        // Volume is split between f7 and f8: half rounded down, then the rest, so 1001 gives 500
        // and 501.
        BigDecimal outer = volume.divide(BigDecimal.valueOf(2), 0, RoundingMode.DOWN);
        f[7] = plain(outer);
        f[8] = plain(volume.subtract(outer));
        // Five bid and five ask levels around the price (filler).
        BigDecimal tick = new BigDecimal("0.01");
        // For k=1 this fills f9/f10 (bid 0.01 below, 100) and f19/f20 (ask 0.01 above, 500). For
        // k=5 it fills f17/f18 and f27/f28. This covers f9 to f28 with no gaps.
        for (int k = 1; k <= 5; k++) {
            f[7 + 2 * k] = plain(price.subtract(tick.multiply(BigDecimal.valueOf(k))));
            f[8 + 2 * k] = String.valueOf(100 * k);
            f[17 + 2 * k] = plain(price.add(tick.multiply(BigDecimal.valueOf(k))));
            f[18 + 2 * k] = String.valueOf(100 * (6 - k));
        }
        f[29] = "";
        f[30] = time;
        f[31] = plain(change);
        f[32] = plain(changePct);
        f[33] = plain(high);
        f[34] = plain(low);
        f[35] = plain(price) + "/" + plain(volume) + "/" + plain(turnover);
        f[36] = plain(volume);
        // Turnover divided by 10000, rounded half up to a whole number; 123456 gives 12.
        f[37] = plain(turnover.divide(BigDecimal.valueOf(10000), 0, RoundingMode.HALF_UP));
        f[38] = "0.00";
        f[39] = plain(num(q, "pe"));
        f[40] = "";
        f[41] = plain(high);
        f[42] = plain(low);
        f[43] = plain(amplitude);
        f[44] = plain(num(q, "market_value"));
        // f44 and f45 both carry market_value.
        f[45] = plain(num(q, "market_value"));
        f[46] = plain(num(q, "pb"));
        return f;
    }

    private static String market(String code) {
        // Market code comes from the code's prefix; any other prefix gives "0".
        if (code.startsWith("sh")) return "1";
        if (code.startsWith("sz")) return "51";
        if (code.startsWith("hk")) return "100";
        if (code.startsWith("us")) return "200";
        return "0";
    }

    private static BigDecimal num(JSONObject q, String key) {
        String v = q.getString(key);
        // A missing or blank value counts as 0. Other non-numeric text throws
        // NumberFormatException, which handle turns into a 500.
        return v == null || v.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.trim());
    }

    private static String plain(BigDecimal v) {
        // toPlainString avoids exponent notation; 1E+3 is written as "1000".
        return v.toPlainString();
    }
}
