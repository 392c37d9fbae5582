/*
 * Turns quote text into values. parseKeyValues splits a response of semicolon-separated
 * key="value" records and returns the values in record order with quotes removed. parseStockPrice
 * splits one quote on "~" and copies fields at fixed positions into a StockPriceInfo. A shorter
 * field list leaves the later fields unset.
 */
package app.util;

import android.text.TextUtils;

import com.dallelix.wealthfreedom.model.StockPriceInfo;

public class StockParser {

    //解析以";"分隔、形如 key="value" 的行情文本，返回各项的值
    public static String[] parseKeyValues(String source){
        // Null or empty input returns null, not an empty array, so callers must check for it.
        if(TextUtils.isEmpty(source)){
            return null;
        }
        final String[] items = source.split(";");
        // The item after the last ";" (a newline, or nothing, which split drops) holds no value;
        // a last item that holds one still gets its place.
        int count = items[items.length - 1].contains("=") ? items.length : items.length - 1;
        // Slots for records without "=" stay null in the returned array.
        String keyValues[] = new String[count];
        for (int i = 0; i < count; i++) {
            String item = items[i];
            if(item.contains("=")){
                // Only the part between the first and second "=" is kept, so a value containing
                // "=" is cut short; a record ending in "=" has no second part and throws
                // ArrayIndexOutOfBoundsException.
                String keyValue[] = item.split("=");
                String value = keyValue[1];
                // Every double quote is removed, e.g. a record name="v~1~2" yields v~1~2.
                value = value.replace("\"", "");
                value = value.replace(";", "");
                keyValues[i] = value;
            }
        }
        return keyValues;
    }


    //解析以"~"分隔的股票行情字段
    public static StockPriceInfo parseStockPrice(String stockPriceSource) {
        // split drops trailing empty strings, so a text ending in several "~" yields fewer items;
        // positions past the end are simply not set.
        String items[] = stockPriceSource.split("~");
        StockPriceInfo stockPriceInfo = new StockPriceInfo();
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if(i == 1){
                stockPriceInfo.setName(item);
            }

            if(i == 2){
                stockPriceInfo.setCode(item);
            }

            //当前价
            if(i == 3){
                // Numeric fields use Double.parseDouble, so an empty or non-numeric field throws
                // NumberFormatException out of the method; only position 46 is guarded.
                double currentPrice = Double.parseDouble(item);
                stockPriceInfo.setCurrentPrice(currentPrice);
            }

            //昨收
            if(i == 4){
                double yesterdayClosePrice = Double.parseDouble(item);
                stockPriceInfo.setYesterdayClosePrice(yesterdayClosePrice);
            }

            //今开
            if(i == 5){
                double todayOpenPrice = Double.parseDouble(item);
                stockPriceInfo.setTodayOpenPrice(todayOpenPrice);
            }

            //数据日期
            if(i == 30){
                stockPriceInfo.setDate(item);
            }

            //涨跌
            if(i == 31){
                double changePrice = Double.parseDouble(item);
                stockPriceInfo.setChangePrice(changePrice);
            }

            //涨跌百分比
            if(i == 32){
                double riseAndFallRate = Double.parseDouble(item);
                stockPriceInfo.setRiseAndFallRate(riseAndFallRate);
            }

            //成交额
            if(i == 35){
                // Expects three slash-separated parts and takes the third, e.g. "a/b/1234.5" gives
                // 1234.5; any other part count gives 0.
                String str[] = item.split("/");
                double turnover = Double.parseDouble((str.length == 3? str[2] : "0"));
                stockPriceInfo.setTurnover(turnover);
            }

            //市盈率
            if(i == 39){
                double PE = Double.parseDouble(item);
                stockPriceInfo.setPE(PE);
            }

            //总市值
            if(i == 45){
                double marketValue = Double.parseDouble(item);
                stockPriceInfo.setMarketValue(marketValue);
            }

            //PB
            if(i == 46){
                try{
                    double PB = Double.parseDouble(item);
                    stockPriceInfo.setPB(PB);
                }catch (NumberFormatException e){
                    // An unparseable PB falls back to 0.0 instead of failing the whole parse.
                    stockPriceInfo.setPB(0.0);
                }
            }

        }
        return stockPriceInfo;
    }
}
