/*
 * Shows a consent popup that the user can leave only through its agree or disagree buttons, with
 * two clickable ranges inside the layout's body text. Click events go out through the
 * PrivacyProtocolListener set with setListener. The two links call it through getListener and
 * leave the dialog open, while the buttons call it and then dismiss. setupPrivacyText fills the
 * view fields, so it must run before bindClickListeners, which reads them.
 */
package com.dallelix.wealthfreedom.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dallelix.wealthfreedom.R;

public class UserPrivacyProtocolDialog extends DialogFragment {

    public TextView contentText;
    public TextView disagreeButton;
    public TextView agreeButton;

    public UserPrivacyProtocolDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog is called directly, so this fragment must be shown as a dialog; when it is
        // used as a plain embedded fragment, getDialog is null.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        // Together with the line above, this means neither outside touches nor the back key
        // dismiss the dialog.
        getDialog().setCancelable(false);

        View view = inflater.inflate(R.layout.fragment_dialog_user_privacy_protocol, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 设置宽度和高度：宽80%，高35%
            int width = (int) (dm.widthPixels * 0.8);
            // Example: a 1080 x 2400 pixel display gives an 864 x 840 window.
            int height = (int) (dm.heightPixels * 0.35);
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }


    public final void initViews(View view) {
        setupPrivacyText(view);
        bindClickListeners();
    }

    public final void setupPrivacyText(View view) {
        contentText = view.findViewById(R.id.dialog_content_tv);
        disagreeButton = view.findViewById(R.id.privacy_dialog_disagree_tv);
        agreeButton = view.findViewById(R.id.privacy_dialog_agree_tv);

        // The span offsets below index this trimmed text. It must have at least 30 characters, or
        // setSpan throws IndexOutOfBoundsException, and editing the layout text changes which
        // words the links cover.
        String rawText = contentText.getText().toString().trim();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(rawText);

        // 设置用户协议链接（字符位置16-22）
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 16, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), 16, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The listener is looked up at click time, so calling setListener after the view is built
        // still takes effect.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (getListener(UserPrivacyProtocolDialog.this) != null) {
                    getListener(UserPrivacyProtocolDialog.this).onUserAgreementClick();
                }
            }
        }, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置隐私政策链接（字符位置24-30）
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 24, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), 24, 30, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (getListener(UserPrivacyProtocolDialog.this) != null) {
                    getListener(UserPrivacyProtocolDialog.this).onPrivacyPolicyClick();
                }
            }
        }, 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Setting the builder keeps its spans, and the movement method on the next line is what
        // routes taps to the ClickableSpan onClick calls.
        contentText.setText(spannableStringBuilder);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void bindClickListeners() {
        // disagreeButton and agreeButton must already be set by setupPrivacyText, or this throws
        // NullPointerException.
        disagreeButton.setOnClickListener(this::onDisagreeClick);
        agreeButton.setOnClickListener(this::onAgreeClick);
    }

    private void onDisagreeClick(View v) {
        // With no listener set, the tap does nothing, not even dismiss, and because the dialog
        // cannot be cancelled it then stays on screen.
        if (listener != null) {
            listener.onDisagree();
            // Dismisses only after the listener returns, so the callback runs while the dialog is
            // still attached.
            dismiss();
        }
    }

    private void onAgreeClick(View v) {
        if (listener != null) {
            listener.onAgree();
            dismiss();
        }
    }

    /**
     * This field is not written in onSaveInstanceState, so a dialog that the system re-creates has
     * no listener until setListener is called again.
     */
    public PrivacyProtocolListener listener;

    /**
     * Static accessor used by the two span callbacks; a null dialog argument throws
     * NullPointerException.
     */
    public static PrivacyProtocolListener getListener(UserPrivacyProtocolDialog dialog) {
        return dialog.listener;
    }

    public void setListener(PrivacyProtocolListener listener) {
        this.listener = listener;
    }

    /**
     * onAgree and onDisagree come from the buttons and are followed by dismiss. The other two come
     * from the text links and leave the dialog open.
     */
    public interface PrivacyProtocolListener {
        void onDisagree();
        void onAgree();
        void onPrivacyPolicyClick();
        void onUserAgreementClick();
    }
}
