package app.util;

import android.view.View;

public abstract class DebounceClickListener implements View.OnClickListener {

    /**
     * Starts at 0, so the first click only records a time. Clicks that fire leave it unchanged, so
     * the 300 ms window runs from the last recorded click.
     */
    public long lastClickTime = 0;
    public abstract void onSafeClick(View v);

    // onSafeClick fires only when a click follows the recorded one within 300 ms
    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if(currentTimeMillis - lastClickTime > 300){
            lastClickTime = currentTimeMillis;
        }else{
            onSafeClick(v);
        }
    }
}
