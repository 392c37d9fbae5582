/*
 * Decides when to show the investment-quote dialog and fetches the quote. shouldShowDialog keeps
 * the last date and a show count in the "InvestProver" preferences. It compares the stored date
 * with today's text from TimeUtils.getFullDate and writes every change with one apply before
 * returning. fetchInvestProverb hands its callback to AppApiWrapper unchanged, and callers reach
 * both methods through the lazily created shared instance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.network.AppApiWrapper;

import com.dallelix.wealthfreedom.model.DataCallback;
import com.dallelix.wealthfreedom.model.InvestProverbsInfo;

import java.util.Random;

/**
 * 投资名言
 */
public class InvestProverbsUtil {

    /**
     * Created on first use by getInstance; the object holds no other state, since the decision
     * data lives in preferences.
     */
    public static InvestProverbsUtil instance;

    public static InvestProverbsUtil getInstance(){
        if(instance == null){
            synchronized (InvestProverbsUtil.class){
                if(instance == null){
                    instance = new InvestProverbsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only its length matters: nextInt(3) below picks 0 to 2, which is then shifted to 1 to 3.
     */
    public static final int[] randomChoices = new int[]{1, 2, 3};

    public static Random random = new Random();

    /**
     * 投资名言显示策略如下
     * 首次打开或与上次不同日时显示；
     * 同日再次打开时以1/3的概率显示，且当日计数不超过30时才显示
     * @param activity
     * @return true - 可以显示，false - 不可显示
     */
    public boolean shouldShowDialog(Context activity) {
        // Year-month-day text in local time; "same day" means this string equals the stored one.
        String fullDate = TimeUtils.getFullDate();
        boolean flag = false;
        SharedPreferences sp = activity.getSharedPreferences("InvestProver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String lastDate = sp.getString("date", "--");
        // No stored date means a first run. The date is saved, but showCount is set and the dialog
        // shown only if the count is also absent; a count left without a date shows nothing.
        if("--".equals(lastDate)){
            editor.putString("date", fullDate);
            int showCount = sp.getInt("showCount", -1);
            if(showCount == -1){
                editor.putInt("showCount", 1);//第一次安装只显示一次投资名言
                flag = true;
            }
        }else{
            if(fullDate.equals(lastDate)){//相同日
                int showCount = sp.getInt("showCount", -1);
                if(showCount == -1){
                    editor.putInt("showCount", 1);
                    flag = true;
                }else{//这种情况下则有1/3的概率显示投资名言
                    // Trace: only index 1 gives num 2, the one value that shows, so the chance is
                    // one in three.
                    int index = random.nextInt(randomChoices.length);
                    int num = index + 1;
                    Log.d("InvestProverbsUtil", "enableInvestProverbsDialog: num=" + num);
                    if(2 == num){//随机数取值为1到3，为2时满足显示概率
                        // Counting from 1, each random showing at counts 1 through 30 raises the
                        // count, so a day has at most 31 showings in all.
                        if(showCount <= 30){//不超过30次
                            editor.putInt("showCount", showCount + 1);
                            flag = true;
                        }
                    }
                }
            }else{//不同日则总能展示
                // A new day resets the count to 1 and always shows.
                editor.putString("date", fullDate);
                editor.putInt("showCount", 1);
                flag = true;
            }
        }
        // apply writes to disk in the background but updates the in-memory values at once, so an
        // immediate second call already sees them.
        editor.apply();

        return flag;
    }

    public void fetchInvestProverb(DataCallback<InvestProverbsInfo> dataCallback) {
        AppApiWrapper.getInstance().getInvestProverbs(dataCallback);
    }
}
