/*
 * Requests quote records for one or more symbols from a quote service and turns its plain-text
 * reply into values for callers. The shared instance's Retrofit client uses only the scalars
 * converter, so each body arrives as raw text. StockParser.parseKeyValues splits it into records,
 * and each record is split on '~' into fields. fetchIndexValuations keeps a date and value per
 * symbol in a map, fetchStockPrices builds a list of StockPriceInfo through StockParser, and both
 * report through QuoteCallback.
 */
package app.network;

import android.text.TextUtils;
import android.util.Log;

import com.dallelix.wealthfreedom.model.StockPriceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.util.StockParser;

/**
 * 行情相关api封装
 */
public class StockQuoteApiWrapper {

    public static StockQuoteApiWrapper instance;

    public ApiService service;
    public Retrofit retrofit;

    public static StockQuoteApiWrapper getInstance() {
        if (instance == null) {
            synchronized (StockQuoteApiWrapper.class) {
                if (instance == null)
                    instance = new StockQuoteApiWrapper();
            }
        }
        return instance;
    }

    /**
     * The quote server comes from its own system property, separate from the backend URL the other
     * wrappers read.
     */
    public StockQuoteApiWrapper() {
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("wealthfreedom.quote.baseUrl", "http://qt.gtimg.cn"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    /**
     * param follows "q=" and the whole string fills the single path segment at the host root; the
     * resulting map holds one "date,value" string per symbol key.
     */
    public void fetchIndexValuations(String param, QuoteCallback<Map<String, String>> callback) {
        String p = "q=" + param;
        Call<String> call = service.getByPath(p);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("StockApiWrapper", "onResponse: " +
                        "infos=" + response.body());

                String[] infoStrArray = StockParser.parseKeyValues(response.body());
                final Map<String, String> values = new HashMap<>();

                // Unlike fetchStockPrices, a reply with no records still succeeds here, with an
                // empty map.
                if (infoStrArray != null) {
                    for (String indexInfoStr : infoStrArray) {
                        if (!TextUtils.isEmpty(indexInfoStr)) {
                            Log.d("StockApiWrapper", "onResponse: indexInfoStr=" + indexInfoStr);
                            // Records are '~'-separated. Field 2 is the key, 30 the date and 32
                            // the value. A shorter record, such as the one for an unknown symbol,
                            // carries no quote and is skipped.
                            String[] strArray = indexInfoStr.split("~");
                            if (strArray.length < 33) continue;
                            String key = strArray[2];
                            // Any key containing these tokens is reduced to the bare token; a key
                            // containing both ends as NDX because that check runs second.
                            if (key.contains("KWEB")) {
                                key = "KWEB";
                            }
                            if (key.contains("NDX")) {
                                key = "NDX";
                            }

                            String date = strArray[30];
                            // Dates with a space, dash or slash keep the part before the first
                            // space with separators removed, so "YYYY-MM-DD hh:mm:ss" becomes
                            // "YYYYMMDD"; other dates must be at least 8 characters, and their
                            // first 8 are kept.
                            if (date.contains(" ") || date.contains("-") || date.contains("/")) {
                                date = date.split(" ")[0].replaceAll("-", "").replaceAll("/", "");
                            } else {
                                date = date.substring(0, 8);
                            }

                            String value = strArray[32];
                            // A later record with the same key replaces the earlier one.
                            values.put(key, date + "," + value);
                        }
                    }
                }

                if (callback != null) {
                    callback.onSuccess(values);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("StockApiWrapper", "onFailure: call url:" + call.request().url().toString());

                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * Unlike fetchIndexValuations, having no records at all is a failure here, while records that
     * are all short give an empty list.
     */
    public void fetchStockPrices(String param, QuoteCallback<List<StockPriceInfo>> callback) {
        String p = "q=" + param;
        Call<String> call = service.getByPath(p);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String[] stockInfoStr = StockParser.parseKeyValues(response.body());
                // A null body (HTTP error status) or an empty one holds no records.
                if (stockInfoStr == null) {
                    if (callback != null) callback.onFail(new IOException("no quote records, HTTP " + response.code()));
                    return;
                }
                List<StockPriceInfo> stockPrices = new ArrayList<>();
                // Produces one StockPriceInfo per record, in response order. A short record, such
                // as the one for an unknown symbol, carries no quote and is skipped.
                for (String info : stockInfoStr) {
                    if (info.split("~").length < 33) continue;
                    // Only reached for records with at least 33 fields; StockParser reads the
                    // fields into one price object.
                    StockPriceInfo spInfo = StockParser.parseStockPrice(info);
                    stockPrices.add(spInfo);
                }

                if (callback != null) {
                    callback.onSuccess(stockPrices);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("StockApiWrapper", "onFailure: call url:" + call.request().url().toString());
                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * Callback pair shared by this class, AppApiWrapper.getAppUpgradeInfo and
     * IndexApiWrapper.getStockList; at most one method runs per request.
     */
    public interface QuoteCallback<T> {
        void onSuccess(T data);

        void onFail(Throwable tr);
    }
}
