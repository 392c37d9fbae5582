/*
 * Builds two percentage strings describing where an index's current valuation sits against its low
 * and high marks and its historical extremes. The valuation type sets the direction of the zones.
 * The current value falls into one of three zones, and each zone formats two signed ratios to two
 * decimals in the default locale. The results return as a two-element array.
 */
package app.util;

import com.dallelix.wealthfreedom.model.IndexValuationInfo;

import java.util.Locale;

public class ValuationUtil {

    /**
     * 计算估值百分比文本
     *
     * @param valuationInfo
     *
     * @return
     * String[0]、String[1] - 格式化后的两个百分比文本
     */
    public static String[] calcValuationPercents(IndexValuationInfo valuationInfo) {
        // Each zone below overwrites both strings, so when the marks are not in the expected order
        // and two zones match, the later one wins.
        String indexPercentText = "";
        String aboveIndexPercentText = "";

        int valuationType = valuationInfo.getValuationType();

        //当前估值
        double currentValuationValue = valuationInfo.getValuationValue();
        //低估值数值
        double position25ValuationValue = valuationInfo.getLowValuationValue();
        //高估值数值
        double position50ValuationValue = valuationInfo.getHighValuationValue();
        //历史最低估值
        double historyMinValuationValue = valuationInfo.getLowestHistoryValuationValue();
        //历史最高估值
        double historyMaxValuationValue = valuationInfo.getHighestHistoryValuationValue();

        // For this type the zones are at or above the low mark, strictly between the marks, and at
        // or below the high mark, so the low mark is expected to be the larger number. A zero
        // divisor anywhere gives Infinity or NaN text rather than an exception, since this is
        // double arithmetic.
        if(valuationType == IndexValuationInfo.PY_VALUATION_TYPE){
            if(currentValuationValue >= position25ValuationValue){
                // Trace: min 10, low 20, current 25 gives (25-10)/10*100 = 150.00% and
                // (25-20)/20*100 = 25.00%.
                double aboveRate1 = ((currentValuationValue - historyMinValuationValue) / historyMinValuationValue) * 100;
                // Locale.getDefault can make the decimal separator a comma in some locales.
                indexPercentText = String.format(Locale.getDefault(),"%.2f", aboveRate1) + "%";
                double aboveRate2 = ((currentValuationValue - position25ValuationValue) / position25ValuationValue) * 100;
                aboveIndexPercentText = String.format(Locale.getDefault(),"%.2f", aboveRate2) + "%";
            }
            if(currentValuationValue < position25ValuationValue && currentValuationValue > position50ValuationValue){
                // Each rate is relative to the mark it is measured from: low 20, high 15, current
                // 18 gives -10.00% and 20.00%.
                double belowRate1 = ((currentValuationValue - position25ValuationValue) / position25ValuationValue) * 100;
                indexPercentText = String.format(Locale.getDefault(),"%.2f", belowRate1) + "%";
                double belowRate2 = ((currentValuationValue - position50ValuationValue) / position50ValuationValue) * 100;
                aboveIndexPercentText = String.format(Locale.getDefault(),"%.2f", belowRate2) + "%";
            }
            if(currentValuationValue <= position50ValuationValue){
                // Unlike its neighbours, this rate divides by the current value, e.g. high 15,
                // current 12 gives (12-15)/12*100 = -25.00%.
                double belowRate1 = ((currentValuationValue - position50ValuationValue) / currentValuationValue) * 100;
                indexPercentText = String.format(Locale.getDefault(),"%.2f", belowRate1) + "%";
                double belowRate2 = ((currentValuationValue - historyMaxValuationValue) / historyMaxValuationValue) * 100;
                aboveIndexPercentText = String.format(Locale.getDefault(),"%.2f", belowRate2) + "%";
            }

        }else{
            if(currentValuationValue <= position25ValuationValue){
                // Only this rate uses Math.abs, so it is never negative: low 10, min 5, current 8
                // gives |8-5|/5*100 = 60.00%.
                double belowRate1 = Math.abs(currentValuationValue - historyMinValuationValue) / historyMinValuationValue * 100;
                indexPercentText =  String.format(Locale.getDefault(),"%.2f", belowRate1) + "%";
                // This one divides by the current value: current 8, low 10 gives (8-10)/8*100 =
                // -25.00%.
                double belowRate2 = ((currentValuationValue - position25ValuationValue) / currentValuationValue) * 100;
                aboveIndexPercentText = String.format(Locale.getDefault(),"%.2f", belowRate2) + "%";
            }
            // Strict bounds mean a value equal to a mark falls into the zone above or below, not
            // this one.
            if(currentValuationValue > position25ValuationValue && currentValuationValue < position50ValuationValue){
                double belowRate1 = ((currentValuationValue - position25ValuationValue) / currentValuationValue) * 100;
                indexPercentText =  String.format(Locale.getDefault(),"%.2f", belowRate1) + "%";
                double belowRate2 = ((currentValuationValue - position50ValuationValue) / currentValuationValue) * 100;
                aboveIndexPercentText = String.format(Locale.getDefault(),"%.2f", belowRate2) + "%";
            }
            if(currentValuationValue >= position50ValuationValue){
                // Trace: high 30, max 50, current 40 gives (40-30)/40*100 = 25.00% and
                // (40-50)/50*100 = -20.00%.
                double belowRate1 = ((currentValuationValue - position50ValuationValue) / currentValuationValue) * 100;
                indexPercentText =  String.format(Locale.getDefault(),"%.2f", belowRate1) + "%";
                double belowRate2 = ((currentValuationValue - historyMaxValuationValue) / historyMaxValuationValue) * 100;
                aboveIndexPercentText = String.format(Locale.getDefault(),"%.2f", belowRate2) + "%";
            }
        }
        String[] percents = new String[2];
        percents[0] = indexPercentText;
        percents[1] = aboveIndexPercentText;
        return percents;
    }
}
