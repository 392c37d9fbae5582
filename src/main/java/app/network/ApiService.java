/*
 * Declares the HTTP GET endpoints used by the network wrappers; each returns the raw reply body as
 * a String for the caller to parse, with path placeholders filled from the annotated arguments.
 */
package app.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * The leading slash makes Retrofit resolve this against the host root, dropping any path in
     * the base URL.
     */
    @GET("/{param}")
    Call<String> getByPath(@Path("param") String param);

    @GET("get/daily/index/valuation/lastest_date")
    Call<String> getLatestValuationDate();

    @GET("get/daily/index/valuation/{dateStr}")
    Call<String> getIndexValuation(@Path("dateStr") String dateStr);

    @GET("get/daily/list/iht")
    Call<String> getDailyIhtList();

    @GET("get/daily/details/iv/{indexCode}/{valuationTime}/{valuationTimeRange}")
    Call<String> getDailyIvDetails(@Path("indexCode") String indexCode,
                                   @Path("valuationTime") String valuationTime,
                                   @Path("valuationTimeRange") String valuationTimeRange);

    @GET("get/stock/list")
    Call<String> getStockList();

    @GET("get/invest/zzqz_year_low_valuation_level/{dateStr}")
    Call<String> getZzqzYearLowValuation(@Path("dateStr") String dateStr);

    @GET("get/invest/words")
    Call<String> getInvestWords();

    @GET("app/upgrade")
    Call<String> getAppUpgrade();
}
