/*
 * Shows the stored phone number and starts the phone-change flow by opening
 * ModifyphoneNumSecondActivity for a result. If that flow returns RESULT_OK, this screen closes
 * too, so the user lands back where they started.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

public class ModifyPhoneNumActivity extends BaseActivity implements View.OnClickListener {

	private TextView modify_btn;
	/**
	 * Request code for the second step. onActivityResult matches it before closing this screen.
	 */
	private final static int FINISH = 11;
	private ImageView back_img;
	private TextView phone;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phonenumber);
		context = this;
		findviewByid();
		init();
	}

	private void findviewByid() {

		back_img = (ImageView) findViewById(R.id.back_img);
		modify_btn = (TextView) findViewById(R.id.modify_btn);
		phone = (TextView) findViewById(R.id.phone);

		back_img.setOnClickListener(this);
		modify_btn.setOnClickListener(this);
	}

	private void init() {
		phone.setText(SharedPreferencesUtils.getValue(context,"user","phone",""));

	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_img) {
			finish();
		} else if (id == R.id.modify_btn) {
			startActivityForResult(new Intent(this,ModifyphoneNumSecondActivity.class),FINISH);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    //startActivity调用后的返回数据
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the second step closes this screen. Backing out of it
		// leaves the user here.
		if (requestCode == FINISH && resultCode == RESULT_OK) {
			finish();
		}
	}
}
