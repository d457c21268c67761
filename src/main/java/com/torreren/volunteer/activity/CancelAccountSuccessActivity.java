/*
 * Shows a screen with a circular image and two buttons. The back image closes it without setting a
 * result. The next button sets RESULT_OK and closes it, so a caller that started it for a result
 * learns the user went forward.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.GlideCircleTransform;

public class CancelAccountSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_account_success);
		context = this;
		myFindViewById();
	}

	private void myFindViewById() {
		ImageView back_img = (ImageView) findViewById(R.id.back_img);
		TextView next_btn = (TextView) findViewById(R.id.next_btn);
		ImageView tux = (ImageView) findViewById(R.id.tux);

		back_img.setOnClickListener(this);
		next_btn.setOnClickListener(this);

		// Both the placeholder and the error fallback use default_bg. The request is sized to 400
		// by 400 pixels before GlideCircleTransform is added to the same options.
		RequestOptions options = new RequestOptions()
				.placeholder(R.drawable.default_bg)
				.error(R.drawable.default_bg)
				.override(400, 400);

		options = options.transform(new GlideCircleTransform(context));
		Glide.with(context).load("").apply(options).into(tux);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_img) {
			finish();
		} else if (id == R.id.next_btn) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
