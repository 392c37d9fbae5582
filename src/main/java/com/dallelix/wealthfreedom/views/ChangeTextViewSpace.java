/*
 * Text view that widens the gaps between characters. setText keeps the caller's text in the text
 * field, and applySpacing redisplays it with a no-break space inserted between neighbouring
 * characters, each space scaled by a ScaleXSpan. setSpacing changes the scale and redraws through
 * the same path, while getText hands back the stored text without the inserted spaces.
 */
package com.dallelix.wealthfreedom.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

// 用于修改文本字间距
public class ChangeTextViewSpace extends AppCompatTextView {

    // 字符间距
    public float letterSpacing = 0;
    // 设置文本内容 (no initialiser: it would run after the super constructor's setText and drop
    // the text given in the layout)
    public CharSequence text;

    public ChangeTextViewSpace(Context context) {
        super(context);
    }

    public ChangeTextViewSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeTextViewSpace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /************************ 动作方法 ***************************************************************************************************************************************************************/
    public float getSpacing() {
        return this.letterSpacing;
    }

    @Override
    public CharSequence getText() {
        // Returns the stored text, not the spaced string on screen, so it is shorter than the
        // displayed text wherever spaces were added.
        return this.text;
    }

    public void setSpacing(float pSpacing) {
        this.letterSpacing = pSpacing;
        this.applySpacing();
    }

    @Override
    public void setText(CharSequence pText, TextView.BufferType pType) {
        // pType is not used; applySpacing always shows the result as SPANNABLE.
        this.text = pText;
        this.applySpacing();
    }

    //是否字母
    public static boolean isAlphabetic(String s) {
        // matches tests the whole string, so a one-character string passes only for an ASCII
        // letter; digits, punctuation and Chinese characters fail, and an empty string passes.
        return s.matches("^[a-zA-Z]*");
    }

    public final void applySpacing() {
        if (this.text == null) {
            return;
        }

        // 监测字母之间的空格，当前后都为字母时，不添加空格
        StringBuilder spanCode = new StringBuilder();
        for (int index = 0; index < this.text.length(); index++) {
            spanCode.append(this.text.charAt(index));
            // 判断第一个之后的字母
            if (index + 1 < text.length()) {
                // No space goes between two ASCII letters, so words stay intact: "ab1" becomes
                // "ab", a no-break space, then "1".
                if (isAlphabetic("" + this.text.charAt(index)) && isAlphabetic("" + this.text.charAt(index + 1))) {
                } else {
                    spanCode.append('\u00A0');
                }
            }
        }
        SpannableString builder = new SpannableString(spanCode.toString());
        if (spanCode.toString().length() > 1) {
            for (int i = 1; i < spanCode.toString().length(); i++) {
                // Only the inserted no-break spaces are scaled. Scale is (1 + letterSpacing) / 10,
                // so the default 0 draws each of them at one tenth width.
                if (spanCode.charAt(i) != '\u00A0') continue;
                builder.setSpan(new ScaleXSpan((1 + this.letterSpacing) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        super.setText(builder, TextView.BufferType.SPANNABLE);
    }
}
