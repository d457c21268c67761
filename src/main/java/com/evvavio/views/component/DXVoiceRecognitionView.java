/*
 * Shows a rounded panel for speech input, with a close button, a prompt and example phrase, a
 * one-line result text and an image below, and ties the IatManager recognizer to it. show makes
 * the panel visible, registers this view as the recognizer's callback and starts listening;
 * dismiss hides it, restores full alpha, stops the recognizer and clears the callback. Partial
 * results replace the prompt with the recognized text. A final result or a failure notifies the
 * VoiceCallback and fades the panel out over 500 ms, handing the end of the fade to
 * ResultHideListener or FailureHideListener.
 */
package com.evvavio.views.component;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.UiUtils;
import com.evvavio.utlis.IatManager;
import com.evvavio.utlis.RecognitionCallback;

public class DXVoiceRecognitionView extends RelativeLayout implements RecognitionCallback {
    TextView promptLabel;
    TextView exampleText;
    TextView resultText;

    ImageView closeButton;
    ImageView flashImage;

    protected VoiceCallback listener;

    protected int containerId = 251723779;
    protected int closeId = 251789313;
    protected int textId = 251789314;
    protected int contentId = 251789316;

    private static final String EXAMPLE_PREFIX = "你可以对我说:";
    public DXVoiceRecognitionView(Context con) {
        super(con);
        initViews();
    }

    public void initViews() {
        //绘制界面
        //1__ 语音识别类
        Context con = getContext();
        // Initializes the shared recognizer each time this view is built, before show can start
        // it.
        IatManager.getInstance().init(con, "");
        RelativeLayout container = new RelativeLayout(con);
        // Clickable so taps on the panel are consumed by it instead of reaching views underneath.
        container.setClickable(true);
        container.setId(containerId);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((float) UiUtils.dpToPx(10));
        gradientDrawable.setColor(Color.parseColor("#004fA2"));
        container.setBackground(gradientDrawable);
        // Here -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the panel is full width and 150 dp
        // tall.
        LayoutParams containerParams = new LayoutParams(-1, UiUtils.dpToPx(150));
        containerParams.setMargins(UiUtils.dpToPx(10), UiUtils.dpToPx(5), UiUtils.dpToPx(10), UiUtils.dpToPx(10));
        container.setLayoutParams(containerParams);
        int padding = UiUtils.dpToPx(10);
        int closeBtnSize  = UiUtils.dpToPx(18);
        closeButton = new ImageView(con);
        closeButton.setId(closeId);
        closeButton.setImageBitmap(BitmapManager.getInstance().getBitmap("voice_close_3x.png"));
        closeButton.setOnClickListener(new VoiceButtonClickListener(this));
        LayoutParams closeButtonParams = new LayoutParams(closeBtnSize, closeBtnSize);
        closeButtonParams.setMargins(padding, padding, padding, padding);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(closeButton, closeButtonParams);

        LinearLayout content = new LinearLayout(con);
        content.setId(contentId);
        content.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentParams = new LayoutParams(-1, -2);
        // Placed below the close button, so the text begins under its 18 dp height plus 10 dp
        // margins.
        contentParams.addRule(RelativeLayout.BELOW, closeId);
        container.addView(content, contentParams);

        promptLabel = new TextView(con);
        promptLabel.setTextSize(16);
        // The value -1 is the ARGB colour of opaque white.
        promptLabel.setTextColor(-1);
        promptLabel.setText(EXAMPLE_PREFIX);
        promptLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(-1, -2);
        promptParams.gravity = Gravity.CENTER_HORIZONTAL;
        promptParams.setMargins( 0, 0, 0, 0);
        content.addView(promptLabel, promptParams);

        exampleText = new TextView(con);
        exampleText.setTextSize(20);
        exampleText.setTextColor(-1);
        exampleText.setText("\"北京天安门\"");
        exampleText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams exTvParams = new LinearLayout.LayoutParams(-1, -2);
        exTvParams.gravity = Gravity.CENTER_HORIZONTAL;
        exTvParams.setMargins( 0, 0, 0, 0);
        content.addView(exampleText, exTvParams);

        resultText = new TextView(con);
        resultText.setTextSize(20);
        resultText.setSingleLine(true);
        resultText.setEllipsize(TextUtils.TruncateAt.END);
        resultText.setTextColor(-1);
        resultText.setGravity(Gravity.CENTER_HORIZONTAL);
        // The MATCH_PARENT height lets the result text take the space left in the column.
        LinearLayout.LayoutParams resultTvParams = new LinearLayout.LayoutParams(-1, -1);
        resultTvParams.gravity = Gravity.CENTER_HORIZONTAL;
        resultTvParams.setMargins( 0, 0, 0, 0);
        content.addView(resultText, resultTvParams);

        flashImage = new ImageView(con);
        flashImage.setImageBitmap(BitmapManager.getInstance().
                getBitmap("flash_line_3x.png"));
        LayoutParams flashImageParams = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(150));
        flashImageParams.addRule(RelativeLayout.BELOW, contentId);
        flashImageParams.setMargins(UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10), UiUtils.dpToPx(10));
        container.addView(flashImage, flashImageParams);
        addView(container);
    }

    /**
     * Hides the prompt and example; only show makes them visible again.
     */
    public void showRecognizedText(String message) {
        resultText.setText(message);
        promptLabel.setVisibility(View.GONE);
        exampleText.setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        promptLabel.setVisibility(View.VISIBLE);
        exampleText.setVisibility(View.VISIBLE);
        bringToFront();

        // The callback is registered before start so the earliest results reach this view.
        IatManager.getInstance().setCallback(this);
        IatManager.getInstance().start();
    }

    public void dismiss() {
        setVisibility(GONE);
        // Alpha is reset because hideWithAnimation leaves it at 0 and show does not restore it;
        // without this a later show would be invisible.
        setAlpha(1.0f);

        IatManager.getInstance().stop();
        IatManager.getInstance().setCallback((RecognitionCallback) null);
    }

    public void hideWithAnimation(AnimatorListenerAdapter animatorListenerAdapter) {
        // Clears the result text and hides the prompt, then fades to alpha 0 over 500 ms; this
        // method neither hides the view nor stops the recognizer, leaving the end of the fade to
        // the listener passed in.
        showRecognizedText("");
        animate().alpha(0.0f).setDuration(500).setListener(animatorListenerAdapter);
    }

    public void setListener2(VoiceCallback listener) {
        this.listener = listener;
    }

    /**
     * Initialization errors are not acted on.
     */
    @Override
    public void onInit(int errorCode, String error) {

    }

    @Override
    public void onPartialResult(String partialResult) {
        // Each partial result replaces the previous one and hides the prompt.
        showRecognizedText(partialResult);
    }

    @Override
    public void onFinalResult(String finalResult) {
        // The VoiceCallback gets the result before the fade starts.
        if (listener != null) {
            listener.onResult(finalResult);
        }
        hideWithAnimation(new ResultHideListener(this));
    }

    @Override
    public void onFailure() {
        if (listener != null) {
            listener.onVoiceStart();
        }
        hideWithAnimation(new FailureHideListener(this));
    }
}
