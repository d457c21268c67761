/*
 * Shows a hint before navigation: the action button returns RESULT_OK and the back button returns
 * RESULT_CANCELED. The two views check_false and check_true work as one toggle with one visible at
 * a time. Tapping either one swaps their visibility and writes "ShowNaviHint" in the "Setting"
 * preferences: 0 when check_false is tapped, 1 when check_true is tapped.
 */
package com.torreren.volunteer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

public class NaviHintActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi_hint);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.action).setOnClickListener(this);
        findViewById(R.id.check_true).setOnClickListener(this);
        findViewById(R.id.check_false).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.back_img) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (resId == R.id.action) {
            setResult(RESULT_OK);
            finish();
        } else if (resId == R.id.check_false) {
            // Tapping check_false hides it and shows check_true, so the next tap on check_true
            // reverses both the views and the stored flag.
            CheckBox checkBox = (CheckBox) findViewById(R.id.check_true);
            findViewById(R.id.check_false).setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            SharedPreferencesUtils.putValue(NaviHintActivity.this, "Setting", "ShowNaviHint", 0);
        } else if (resId == R.id.check_true) {
            CheckBox checkBox = (CheckBox) findViewById(R.id.check_true);
            findViewById(R.id.check_false).setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            SharedPreferencesUtils.putValue(NaviHintActivity.this, "Setting", "ShowNaviHint", 1);
        }
    }
}
