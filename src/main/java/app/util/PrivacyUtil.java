/*
 * Stores whether the user agreed to the user agreement and privacy policy as one boolean in the
 * "UserPrivacyProtocol" preferences. isPrivacyAgreed reads false until setPrivacyAgreed has
 * written a value.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyUtil {

    /**
     * @param context
     * @return true-已同意用户协议及隐私政策  false-未同意
     */
    public static boolean isPrivacyAgreed(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserPrivacyProtocol", Context.MODE_PRIVATE);
        boolean isAgreed = sp.getBoolean("isAgreed", false);
        return isAgreed;
    }

    public static void setPrivacyAgreed(Context context, boolean agreed) {
        SharedPreferences sp = context.getSharedPreferences("UserPrivacyProtocol", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isAgreed", agreed);
        editor.apply();
    }
}
