/*
 * Shows a popup with a quote and its author over one of eleven background drawables, picked at
 * random each time the views are bound. The quote object comes in through setProverbsInfo.
 * onSaveInstanceState writes it to the bundle, and onCreate reads it back before onViewCreated
 * uses it in bindViews. onCreateView strips the title, padding and background from the dialog
 * window, and onStart sizes the window as a fraction of the screen.
 */
package com.dallelix.wealthfreedom.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dallelix.wealthfreedom.R;
import com.dallelix.wealthfreedom.model.InvestProverbsInfo;

import java.util.Locale;
import java.util.Random;

/**
 * Shows one proverb over a randomly chosen background image. setProverbsInfo must be called before
 * the view is created; the saved state carries proverbsInfo when the system re-creates the dialog.
 */
public class InvestProverbsDialog extends DialogFragment {

    public InvestProverbsInfo proverbsInfo;

    public TextView contentText;
    public TextView ownerText;
    public ImageView imageView;

    /**
     * Static, so one generator is shared by every instance of this dialog.
     */
    public static Random random = new Random();

    // 定义11张图片的资源ID数组
    public int[] imageResIds = new int[] {
            R.drawable.proverb_bg_01,
            R.drawable.proverb_bg_02,
            R.drawable.proverb_bg_03,
            R.drawable.proverb_bg_04,
            R.drawable.proverb_bg_05,
            R.drawable.proverb_bg_06,
            R.drawable.proverb_bg_07,
            R.drawable.proverb_bg_08,
            R.drawable.proverb_bg_09,
            R.drawable.proverb_bg_10,
            R.drawable.proverb_bg_11
    };


    public InvestProverbsDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the quote before onViewCreated reads it. The chosen background index is not
            // saved, so a re-created dialog may show a different image.
            proverbsInfo = (InvestProverbsInfo) savedInstanceState.getSerializable("proverbsInfo");
        }

        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before the dialog's content view is set, which DialogFragment does only after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the window do not close it, but back still can because setCancelable is
        // not called here.
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.fragment_dialog_invest_proverbs, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 设置宽度和高度：宽80%，高58%
            int width = (int) (dm.widthPixels * 0.8);
            // Example: a 1080 x 2400 pixel display gives an 864 x 1392 window, and the casts drop
            // any fraction.
            int height = (int) (dm.heightPixels * 0.58);
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    public final void initViews(View view) {
        bindViews(view);
    }

    public final void bindViews(View view) {
        contentText = view.findViewById(R.id.dialog_content_tv);
        ownerText = view.findViewById(R.id.prove_dialog_owner_tv);
        imageView = view.findViewById(R.id.prize_dialog_content_iv);

        // 生成随机索引并设置图片
        int randomIndex = random.nextInt(imageResIds.length);
        // The bound passed to nextInt is the array length, so the index runs from 0 to 10 and
        // adding or removing drawables needs no other change.
        int selectedResId = imageResIds[randomIndex];
        imageView.setImageResource(selectedResId);
        imageView.setAlpha(0.7f); // 设置图片透明度

        String content = proverbsInfo.getContent();
        // The content is parsed as HTML, so any markup in it renders as styling rather than as
        // literal text.
        contentText.setText(Html.fromHtml(content));

        // A null owner prints as the text null between the two dash runs.
        String owner = String.format(Locale.getDefault(), "————  %s  ————", proverbsInfo.getOwner());
        ownerText.setText(owner);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("proverbsInfo", proverbsInfo);
    }

    public void setProverbsInfo(InvestProverbsInfo proverbsInfo) {
        this.proverbsInfo = proverbsInfo;
    }
}
