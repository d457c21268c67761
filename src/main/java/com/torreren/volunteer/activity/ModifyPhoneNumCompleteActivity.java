/*
 * Final confirmation screen of the phone change, showing the phone number stored in
 * SharedPreferences. Confirming returns RESULT_OK to the caller, while the back icon closes
 * without setting a result.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

public class ModifyPhoneNumCompleteActivity extends Activity implements View.OnClickListener {

	private Context context ;
	private TextView sure_btn;
	private ImageView back_img;
	private TextView phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phonenumber_complete);
		context = this;
		findviewByid();
		init();
	}
	
	private void findviewByid(){
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(this);
		phone = (TextView) findViewById(R.id.phone);
		sure_btn = (TextView) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);
	}
	
	private void init(){
		phone.setText(SharedPreferencesUtils.getValue(context,"user","phone",""));
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		if (id == R.id.back_img) {
			finish();
		} else if (id == R.id.sure_btn) {
			// Lets the calling screen see success in its onActivityResult and close in turn.
			setResult(RESULT_OK);
			finish();
		}
		
	}
}
