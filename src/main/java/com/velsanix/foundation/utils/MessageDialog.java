/*
 * Builds a rounded white dialog in code: an image from BitmapManager, a title, a hidden divider,
 * and a row with an optional cancel button and a confirm button. Button taps and cancel() report
 * to the DialogClickCallback with 0 for confirm and 1 for cancel; the default callback only
 * dismisses. Title and labels are read in onCreate, so the setters affect only a dialog that has
 * not been shown yet. BitmapManager must be initialized for the image to load, and UiUtils for the
 * corner radii to be scaled.
 */
package com.velsanix.foundation.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog extends Dialog {
	/**
	 * Ids set on the built views; protected, so a subclass can change them before onCreate runs.
	 */
	protected int layoutId = 1;
	protected int titleViewId = 2;
	protected int imageViewId = 3;
	protected int lineViewId = 4;
	protected int confirmButtonId = 5;
	protected int cancelButtonId = 6;

	private Context context;
	/**
	 * Package-private so the click listeners in this package can read it; null turns off every
	 * callback.
	 */
	DialogClickCallback listener;
	
	private String title;
	private String confirmText;
	private String cancelText;

	private View.OnClickListener leftClickListener;
	private View.OnClickListener rightClickListener;
	
	/**
	 * A null or empty cancel label hides the cancel button; a null callback makes clicks do
	 * nothing.
	 */
	public MessageDialog(Context _context, String _title, String confirm, String cancel, DialogClickCallback _listener) {
		super(_context);
		this.context = _context;
		this.listener = _listener;
		this.title = _title;
		this.confirmText = confirm;
		this.cancelText = cancel;
	}

	public void notifyClick(int which) {
		if (listener != null)
			listener.OnClick(this, which);
	}

	public void setDialogTitle(String _title) {
		title = _title;
	}
	
	/**
	 * Same rounding as UiUtils.dpToPx, but the density comes from this dialog's Context, so it
	 * does not depend on UiUtils being initialized.
	 */
	public int dpToPx(int dp) {
		Resources r = context.getResources();
		float px = (dp * r.getDisplayMetrics().density) + 0.5f;
		return (int)px;
	}
	
	public void setConfirmText(String text) {
		confirmText = text;
	}
	
	public void setCancelText(String text) {
		cancelText = text;
	}
	
	/**
	 * Dialog.cancel also runs on the back key, so a back press reaches the callback with the same
	 * code 1 as the cancel button.
	 */
	public void cancel() {
		super.cancel();
		if (listener != null) {
			listener.OnClick(this, 1);
		}
	}
	
	public void dismiss() {
		super.dismiss();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// Touches outside the dialog never close it; only the buttons or the back key do.
		this.setCanceledOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		// A transparent window background lets the layout's rounded corners show instead of the
		// default frame.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setId(layoutId);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(layoutParams);
		
		GradientDrawable background = new GradientDrawable();
		// Uses UiUtils's density, which stays 1.0 until initDisplayDensity runs, unlike this
		// class's own dpToPx used below.
		int value = UiUtils.dpToPx(15);
		float radius = (float)value;
		// Eight values: an x and a y radius for each corner, starting at the top left.
		background.setCornerRadii(new float[]{radius, radius,radius, radius, radius, radius, radius, radius});
		background.setColor(Color.parseColor("#FFFFFF"));
		mainLayout.setBackground(background);
		
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		ImageView imageView = new ImageView(context);
		// Can be null when the asset is missing or BitmapManager has no Context; the view then
		// shows nothing.
		Bitmap bitmap = BitmapManager.getInstance().getBitmap("bulb_2x.png");
		imageView.setImageBitmap(bitmap);
		
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(80));
		imageViewParams.setMargins(0, dpToPx(20), 0, 0);
		imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		mainLayout.addView(imageView, imageViewParams);
		
		TextView titleView = new TextView(context);
		titleView.setId(titleViewId);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(title);
		titleView.setTextColor(Color.GRAY);
		titleView.setTextSize(14);
		
		LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleViewParams.setMargins(dpToPx(30), dpToPx(10), dpToPx(30), dpToPx(15));
		titleViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		mainLayout.addView(titleView, titleViewParams);
		
		View lineView = new View(context);
		// The height of 1 is raw pixels, not dp.
		ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(dpToPx(270), 1);
		
		lineView.setLayoutParams(lineParams);
		lineView.setBackgroundColor(Color.parseColor("#000000"));
		// INVISIBLE still takes its 1-pixel row, unlike GONE.
		lineView.setVisibility(View.INVISIBLE);
		mainLayout.addView(lineView);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(40));
		buttonLayoutParam.setMargins(0,0,0,dpToPx(10));
		buttonLayout.setLayoutParams(buttonLayoutParam);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.addView(buttonLayout);
		
		TextView cancelButton = new TextView(context);
		cancelButton.setId(cancelButtonId);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setText(cancelText);
		cancelButton.setTextSize(16);
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setOnClickListener(new CancelClickListener(this, this));
		
		GradientDrawable cbackground = new GradientDrawable();
		int cvalue = UiUtils.dpToPx(20);
		float cradius = (float)cvalue;
		cbackground.setCornerRadii(new float[]{cradius, cradius,cradius, cradius, cradius, cradius, cradius, cradius});
		cbackground.setStroke(2, Color.parseColor("#249DDD"));
		cancelButton.setBackground(cbackground);
		// Weight 1.0 on both buttons splits the row evenly; without a cancel button the confirm
		// button takes the whole width.
		LinearLayout.LayoutParams cbuttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
		cbuttonParams.setMargins(dpToPx(20), 0, dpToPx(5), 0);
		cancelButton.setLayoutParams(cbuttonParams);
		// The cancel button is only shown when it has a label
		if (cancelText != null && cancelText.length() > 0)
			buttonLayout.addView(cancelButton);
		
		TextView confirmButton = new TextView(context);
		confirmButton.setId(confirmButtonId);
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setText(confirmText);
		confirmButton.setTextColor(UiUtils.colorWhite);
		confirmButton.setTextSize(16);
		confirmButton.setOnClickListener(new ConfirmClickListener(this, this));
		
		GradientDrawable outlineDrawable = new GradientDrawable();
		outlineDrawable.setCornerRadii(new float[]{cradius, cradius, cradius, cradius, cradius, cradius, cradius, cradius});
		outlineDrawable.setColor(Color.parseColor("#249DDD"));
		confirmButton.setBackground(outlineDrawable);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		// With a cancel label the inner margins are 5 dp each, a 10 dp gap; without one the
		// confirm button gets 20 dp on both sides.
		buttonParams.setMargins((cancelText != null && cancelText.length() > 0) ? dpToPx(5):dpToPx(20), 0, dpToPx(20), 0);
		confirmButton.setLayoutParams(buttonParams);
		buttonLayout.addView(confirmButton);
		
		// requestWindowFeature must come before setContentView; Android throws if content has
		// already been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(mainLayout);
        
	}
}
