/*
 * Draws one line of text at horizontal offset scrollX and scrolls it by animating toward the end
 * of the text. requestScroll only sets a flag and invalidates the view, and the next onDraw starts
 * the animation once a measured width exists. startScroll works out how far the text overflows,
 * and if the text fits it calls the listener's onAnimationFinished at once. Otherwise a linear 0
 * to 1 ValueAnimator drives a ScrollAnimUpdateListener given that distance. resetScroll puts the
 * text back at 0, and cancelScroll stops the animator.
 */
package com.evvavio.views.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class TextHorizontalView extends View {

	float scrollX;
	private Rect textBounds;
	private float baselineOffset;
	private String text;
	private int textSize;
	private int scrollSpeed;
	private TextPaint textPaint;
	TextHorizontalCallback scrollListener;
	private ValueAnimator scrollAnimator;
	private boolean pendingScroll;

	private int textColor = Color.parseColor("#7a95ea");

	private float measureTextWidth(String t) {
		if (TextUtils.isEmpty(t)) {
			return 0;
		}
		if (this.textBounds == null) {
			this.textBounds = new Rect();
		}
		textPaint.getTextBounds(t, 0, t.length(), this.textBounds);
		// baselineOffset is refreshed as a side effect, and empty text returns early and leaves it
		// unchanged.
		baselineOffset = getFontHalfHeight();
		return this.textBounds.width();
	}

	public TextHorizontalView(Context context) {
		this(context, null);
	}

	public TextHorizontalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scrollX = 0;
		textSize = 14;
		scrollSpeed = 1000;
		initPaint();
	}

	private void initPaint() {
		textBounds = new Rect();
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	private void startScroll() {
		if (this.scrollAnimator != null) {
			this.scrollAnimator.removeAllListeners();
			this.scrollAnimator.removeAllUpdateListeners();
			this.scrollAnimator.cancel();
		}
		// The overflow width is padded by textSize, so text 300 px wide in a 200 px view at size
		// 28 gives 128. Text 150 px wide in the same view gives -22, and the finish callback runs
		// at once.
		int distance = (int) (measureTextWidth(this.text) - this.getMeasuredWidth()) + textSize;
		if (distance <= 0) {
			// 直接回调结束
			if (this.scrollListener != null) {
				this.scrollListener.onAnimationFinished();
			}
		} else {
			this.scrollAnimator = ValueAnimator.ofFloat(0f, 1f);
			// The duration is scrollSpeed ms per textSize pixels in integer maths, so 600 * 128 /
			// 28 gives 2742 ms.
			this.scrollAnimator.setDuration(scrollSpeed * distance / textSize);
			this.scrollAnimator.setInterpolator(new LinearInterpolator());
			this.scrollAnimator.start();
			this.scrollAnimator.addUpdateListener(new ScrollAnimUpdateListener(this, distance));
			this.scrollAnimator.addListener(new TextHorizontalAnimationEndListener(this));
		}
	}

	private float getFontHalfHeight() {
		Paint.FontMetrics m = textPaint.getFontMetrics();
		float height = Math.abs(m.bottom - m.top);
		return height / 2f;
	}

	public void requestScroll() {
		pendingScroll = true;
		postInvalidate();
	}

	public void setTextColor(int color) {
		// A colour value of 0 is ignored, so the current colour stays.
		if (color != 0) {
			textColor = color;
			textPaint.setColor(textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The flag is cleared before starting, so each requestScroll starts at most one animation.
		if (pendingScroll) {
			pendingScroll = false;
			startScroll();
		}
		if (this.text != null) {
			// This refreshes baselineOffset for the y below. A 40 px view with a font 20 px tall
			// draws at 20 + 5 = 25.
			measureTextWidth(text);
			// 居中绘制
			canvas.drawText(text, scrollX, (getHeight() / 2) + (baselineOffset / 2), textPaint);
		}
	}

	public void setScrollListener(TextHorizontalCallback listener) {
		this.scrollListener = listener;
	}

	public void setText(String txt) {
		// Null or empty text is ignored, and the previous text is kept.
		if (TextUtils.isEmpty(txt)) {
			return;
		}
		this.text = txt;
	}

	public void cancelScroll() {
		if (this.scrollAnimator != null) {
			scrollAnimator.cancel();
		}
	}

	public void setTextSize(int sp) {
		// The value goes straight to TextPaint.setTextSize, which takes pixels, and values of 0 or
		// less are ignored.
		if (sp > 0) {
			this.textSize = sp;
			textPaint.setTextSize(sp);
		}
	}

	public void resetScroll() {
		scrollX = 0;
		postInvalidate();
	}

	public void setScrollSpeed(int milliSecondsPerPx) {
		scrollSpeed = milliSecondsPerPx;
	}

}
