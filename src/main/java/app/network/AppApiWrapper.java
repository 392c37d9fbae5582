/*
 * Fetches app upgrade information and an investment quote from the backend and hands the parsed
 * result to a caller's callback. A lazily created shared instance owns one Retrofit client and
 * ApiService proxy. Each method enqueues an asynchronous call and parses the reply body with
 * fastjson. It then calls onSuccess with the model object, or onFail with the transport error or
 * with an IOException carrying the HTTP status when the reply has no data.
 */
package app.network;

import android.util.Log;

import com.dallelix.wealthfreedom.model.AppUpgrade;
import com.dallelix.wealthfreedom.model.DataCallback;
import com.dallelix.wealthfreedom.model.InvestProverbsInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

/**
 * 应用升级及投资语录相关api封装
 */
public class AppApiWrapper {

    public static AppApiWrapper instance;

    public ApiService service;
    public Retrofit retrofit;

    /**
     * Returns the shared instance, creating it on first call; the second null check inside the
     * lock keeps two racing threads from both constructing one.
     */
    public static AppApiWrapper getInstance() {
        if (instance == null) {
            synchronized (AppApiWrapper.class) {
                if (instance == null)
                    instance = new AppApiWrapper();
            }
        }
        return instance;
    }

    public AppApiWrapper() {
        String baseUrl = getBaseUrl();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    /**
     * Returns at once; Retrofit on Android delivers onResponse or onFailure on the main thread by
     * default, and a null callback is allowed.
     */
    public void getAppUpgradeInfo(StockQuoteApiWrapper.QuoteCallback<AppUpgrade> callback) {
        Log.d("StockApiWrapper", "====> request getAppUpgradeInfo... ");
        Call<String> call = service.getAppUpgrade();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String info = response.body();
                Log.d("StockApiWrapper", "====> onResponse: appUpgrade=" + info);

                JSONObject joRoot = JSON.parseObject(info);
                // fastjson maps the "data" object onto AppUpgrade by its property names.
                AppUpgrade appUpgrade = joRoot == null ? null : joRoot.getObject("data", AppUpgrade.class);
                // A null body or a reply without "data" is reported as a failure.
                if (appUpgrade == null) {
                    // The status code lets the caller tell an HTTP error reply from a successful
                    // one that lacks data.
                    if (callback != null) callback.onFail(new IOException("no data in reply, HTTP " + response.code()));
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(appUpgrade);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("StockApiWrapper", "====> onFailure: " + t.getMessage());
                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * Builds the quote from the data object's id, content and owner fields; a missing id becomes 0
     * through getIntValue, and missing strings become null.
     */
    public void getInvestProverbs(DataCallback<InvestProverbsInfo> callback) {
        Call<String> call = service.getInvestWords();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String info = response.body();
                Log.d("StockApiWrapper", "====> onResponse: appUpgrade=" + info);

                JSONObject joRoot = JSON.parseObject(info);
                JSONObject joData = joRoot == null ? null : joRoot.getJSONObject("data");
                if (joData == null) {
                    if (callback != null) callback.onFail(new IOException("no data in reply, HTTP " + response.code()));
                    return;
                }

                if (callback != null) {
                    InvestProverbsInfo iInfo = new InvestProverbsInfo();
                    int id = joData.getIntValue("id");
                    String content = joData.getString("content");
                    String owner = joData.getString("owner");

                    iInfo.setId(id);
                    iInfo.setContent(content);
                    iInfo.setOwner(owner);

                    callback.onSuccess(iInfo);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("StockApiWrapper", "====> onFailure: " + t.getMessage());
                if (callback != null) {
                    callback.onFail(t);
                }
            }
        });
    }

    /**
     * A system property of this name overrides the built-in default; IndexApiWrapper reads the
     * same property, so both backend clients follow one setting.
     */
    public static String getBaseUrl() {
        return System.getProperty("wealthfreedom.api.baseUrl", "http://203.0.113.10:1006/invest/");
    }
}
