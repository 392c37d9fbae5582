/*
 * Fetches index valuations, valuation thresholds, the latest valuation date, the stock list and a
 * yearly low valuation from the backend, turning each JSON reply into model objects or strings. A
 * lazily created shared instance holds one Retrofit client. Each public method enqueues one call
 * and, in onResponse, parses the body with fastjson, reads the "data" member and walks it field by
 * field. Results reach the caller through onSuccess. Transport errors and replies without "data"
 * go to onFail, the latter as an IOException naming the HTTP status.
 */
package app.network;

import android.util.Log;

import com.dallelix.wealthfreedom.model.IndexValuationInfo;
import com.dallelix.wealthfreedom.model.IndexValuationThresholdInfo;
import com.dallelix.wealthfreedom.model.StockValuationInfo;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 标的估值相关api封装
 */
public class IndexApiWrapper {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    public static IndexApiWrapper instance;

    /**
     * Proxy for ApiService bound to the Retrofit client below; every request method goes through
     * it.
     */
    public ApiService service;
    public Retrofit retrofit;

    /**
     * Returns the shared instance, building it on first use under the class lock so concurrent
     * first calls construct only one.
     */
    public static IndexApiWrapper getInstance() {
        if (instance == null) {
            synchronized (IndexApiWrapper.class) {
                if (instance == null)
                    instance = new IndexApiWrapper();
            }
        }
        return instance;
    }

    /**
     * Retrofit consults converter factories in the order they are added, so the fastjson factory
     * is asked before the scalars one for each String reply.
     */
    public IndexApiWrapper() {
        String baseUrl = getBaseUrl();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    /**
     * queryDate fills the path segment after "valuation/"; each element of "data" becomes one
     * IndexValuationInfo, in reply order.
     */
    public void getIndexValuations(String queryDate, final IndexCallback<List<IndexValuationInfo>> callback) {
        // enqueue runs the request off the calling thread and returns immediately.
        Call<String> call = service.getIndexValuation(queryDate);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("IndexApiWrapper", "onResponse: body: " + body);

                JSONObject joRoot = JSON.parseObject(body);
                // Every element of "data" must be a JSON object, because each one is cast to
                // JSONObject below.
                // A null body (HTTP error status) or a reply without "data" is reported as a failure.
                JSONArray jaData = joRoot == null ? null : joRoot.getJSONArray("data");
                if (jaData == null) {
                    if (callback != null) callback.onFail(new IOException("no data in reply, HTTP " + response.code()));
                    return;
                }
                List<IndexValuationInfo> datas = new ArrayList<>();
                for (Object objData : jaData) {
                    JSONObject joData = (JSONObject) objData;
                    IndexValuationInfo jsonData = new IndexValuationInfo();
                    // getIntValue yields 0 when "id" is absent or null.
                    int id = joData.getIntValue("id");
                    jsonData.setId(id);
                    String name = joData.getString("name");
                    jsonData.setName(name);
                    String code = joData.getString("code");
                    jsonData.setCode(code);
                    // The valuation time is stored unchanged as the record's date.
                    String valuationTime = joData.getString("valuation_time");
                    jsonData.setDate(valuationTime);
                    // current_valuate must be present and, after dropping any percent sign, parse
                    // as a double: "12.5%" becomes 12.5, while a missing field or other text makes
                    // the parsing throw before any callback is called.
                    String valuationStr = joData.getString("current_valuate");
                    if (valuationStr.contains("%")) {
                        valuationStr = valuationStr.replace("%", "");
                    }

                    double valuation = Double.parseDouble(valuationStr);
                    jsonData.setValuationValue(valuation);
                    // ROE is passed on as text, unparsed, and absent valuation_type becomes 0.
                    String roe = joData.getString("ROE");
                    jsonData.setROE(roe);
                    int valuationType = joData.getIntValue("valuation_type");
                    jsonData.setValuationType(valuationType);

                    datas.add(jsonData);
                }

                // An empty "data" array still succeeds, with an empty list.
                if (callback != null) {
                    callback.onSuccess(datas);
                }
            }

            // Reached for transport failures; HTTP error statuses arrive in onResponse instead.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * Result sink for this class's requests; each request calls at most one of these, once, and
     * only when a callback was given.
     */
    public interface IndexCallback<T> {
        void onSuccess(T data);

        void onFail(Throwable tr);
    }

    /**
     * startDate and endDate fill the valuationTime and valuationTimeRange path segments; records
     * are parsed as in getIndexValuations, so current_valuate must again be numeric apart from a
     * percent sign.
     */
    public void getDailyDetails(String indexCode, String startDate, String endDate, final IndexCallback<List<IndexValuationInfo>> callback) {
        Call<String> call = service.getDailyIvDetails(indexCode, startDate, endDate);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("IndexApiWrapper", "onResponse: body: " + body);

                JSONObject joRoot = JSON.parseObject(body);
                JSONArray jaData = joRoot == null ? null : joRoot.getJSONArray("data");
                // As in getIndexValuations, a missing "data" array ends the call with onFail and
                // no list.
                if (jaData == null) {
                    if (callback != null) callback.onFail(new IOException("no data in reply, HTTP " + response.code()));
                    return;
                }
                List<IndexValuationInfo> datas = new ArrayList<>();
                for (Object objData : jaData) {
                    // Each array element must be a JSON object, or this cast throws
                    // ClassCastException.
                    JSONObject joData = (JSONObject) objData;
                    IndexValuationInfo jsonData = new IndexValuationInfo();
                    int id = joData.getIntValue("id");
                    jsonData.setId(id);
                    String name = joData.getString("name");
                    jsonData.setName(name);
                    String code = joData.getString("code");
                    jsonData.setCode(code);
                    String valuationTime = joData.getString("valuation_time");
                    jsonData.setDate(valuationTime);
                    String valuationStr = joData.getString("current_valuate");
                    if (valuationStr.contains("%")) {
                        valuationStr = valuationStr.replace("%", "");
                    }

                    double valuation = Double.parseDouble(valuationStr);
                    jsonData.setValuationValue(valuation);
                    String roe = joData.getString("ROE");
                    jsonData.setROE(roe);
                    int valuationType = joData.getIntValue("valuation_type");
                    jsonData.setValuationType(valuationType);

                    datas.add(jsonData);
                }

                if (callback != null) {
                    callback.onSuccess(datas);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * Takes no arguments and returns every threshold record of the reply, in order.
     */
    public void getValuationThresholds(final IndexCallback<List<IndexValuationThresholdInfo>> callback) {
        Call<String> call = service.getDailyIhtList();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("IndexApiWrapper", "onResponse: body: " + body);

                JSONObject joRoot = JSON.parseObject(body);
                JSONArray jaData = joRoot == null ? null : joRoot.getJSONArray("data");
                if (jaData == null) {
                    if (callback != null) callback.onFail(new IOException("no data in reply, HTTP " + response.code()));
                    return;
                }
                List<IndexValuationThresholdInfo> datas = new ArrayList<>();
                for (Object objData : jaData) {
                    JSONObject jsonData = (JSONObject) objData;
                    IndexValuationThresholdInfo ivtInfo = new IndexValuationThresholdInfo();
                    // A missing id becomes 0; name and code are null when absent.
                    int id = jsonData.getIntValue("id");
                    ivtInfo.setId(id);
                    String name = jsonData.getString("name");
                    ivtInfo.setName(name);
                    String code = jsonData.getString("code");
                    ivtInfo.setCode(code);
                    // inner_code and outer_code are optional: an absent key leaves an empty
                    // string, while a key present with a null value yields null.
                    String innerCode = "";
                    if (jsonData.containsKey("inner_code")) {
                        innerCode = jsonData.getString("inner_code");
                    }
                    ivtInfo.setInnerCode(innerCode);
                    String outerCode = "";
                    if (jsonData.containsKey("outer_code")) {
                        outerCode = jsonData.getString("outer_code");
                    }
                    ivtInfo.setOuterCode(outerCode);
                    // The threshold and history bounds are kept as strings, so callers do any
                    // numeric parsing.
                    String lowThreshold = jsonData.getString("low_threshold");
                    ivtInfo.setLowThreshold(lowThreshold);
                    String highThreshold = jsonData.getString("high_threshold");
                    ivtInfo.setHighThreshold(highThreshold);
                    String lowestHistory = jsonData.getString("lowest_history");
                    ivtInfo.setLowestHistory(lowestHistory);
                    String highestHistory = jsonData.getString("highest_history");
                    ivtInfo.setHighestHistory(highestHistory);

                    datas.add(ivtInfo);
                }

                if (callback != null) {
                    callback.onSuccess(datas);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * Reads "data" as a single scalar; getString turns a number such as 42 into "42", and absent
     * or null data is a failure.
     */
    public void getLatestValuationDate(final IndexCallback<String> callback) {
        Call<String> call = service.getLatestValuationDate();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String info = response.body();
                JSONObject joRoot = JSON.parseObject(info);
                String queryDate = joRoot == null ? null : joRoot.getString("data");
                if (queryDate == null) {
                    if (callback != null) callback.onFail(new IOException("no data in reply, HTTP " + response.code()));
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(queryDate);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * Uses QuoteCallback rather than IndexCallback; both declare the same two methods.
     */
    public void getStockList(final StockQuoteApiWrapper.QuoteCallback<List<StockValuationInfo>> callback) {
        Call<String> call = service.getStockList();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d("IndexApiWrapper", "onResponse: body: " + body);

                // Same data-array check as the other list requests, failing with the HTTP status
                // when "data" is absent.
                JSONObject joRoot = JSON.parseObject(body);
                JSONArray jaData = joRoot == null ? null : joRoot.getJSONArray("data");
                if (jaData == null) {
                    if (callback != null) callback.onFail(new IOException("no data in reply, HTTP " + response.code()));
                    return;
                }
                List<StockValuationInfo> datas = new ArrayList<>();
                for (Object objData : jaData) {
                    JSONObject joData = (JSONObject) objData;
                    int id = joData.getIntValue("id");
                    String name = joData.getString("name");
                    String code = joData.getString("code");
                    String codeAlias = joData.getString("code_alias");
                    // buy_point and sell_point are whole numbers, 0 when absent; exchange_rate
                    // stays text.
                    int buyPoint = joData.getIntValue("buy_point");
                    int sellPoint = joData.getIntValue("sell_point");
                    String exchangeRate = joData.getString("exchange_rate");

                    StockValuationInfo jsonData = new StockValuationInfo();
                    jsonData.setId(id);
                    jsonData.setName(name);
                    jsonData.setCode(code);
                    jsonData.setCodeAlias(codeAlias);
                    jsonData.setBuyPoint(buyPoint);
                    jsonData.setSellPoint(sellPoint);
                    jsonData.setExchangeRate(exchangeRate);

                    datas.add(jsonData);
                }

                if (callback != null) {
                    callback.onSuccess(datas);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Logs the requested URL so a failure can be matched to its call.
                Log.d("IndexApiWrapper", "onFailure: call url:" + call.request().url().toString());

                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * refDate fills the last path segment of the request.
     */
    public void getYearLowValuation(String refDate, final IndexCallback<String> callback) {
        Call<String> call = service.getZzqzYearLowValuation(refDate);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String info = response.body();
                JSONObject joRoot = JSON.parseObject(info);

                JSONObject dataMap = joRoot == null ? null : joRoot.getJSONObject("data");
                if (dataMap == null) {
                    if (callback != null) callback.onFail(new IOException("no data in reply, HTTP " + response.code()));
                    return;
                }
                // "data" must be an object; its valuation_value is passed on as text, or as null
                // if that key is absent.
                String lowValuation = dataMap.getString("valuation_value");

                if (callback != null) {
                    callback.onSuccess(lowValuation);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * Same property key and default as AppApiWrapper.getBaseUrl, so both backend clients point at
     * one server.
     */
    public static String getBaseUrl() {
        return System.getProperty("wealthfreedom.api.baseUrl", "http://203.0.113.10:1006/invest/");
    }
}
