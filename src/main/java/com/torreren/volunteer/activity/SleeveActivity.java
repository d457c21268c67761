/*
 * Shows one points event taken from the "integralBean" Serializable extra, with its score_value
 * and event_name in two text views. The back image closes the screen.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.IntegralBean;

public class SleeveActivity extends Activity {
    private IntegralBean.Events bean;
    private TextView integralNumber;
    private TextView pointData;
    private ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeve);
        getIntent();
        bean = (IntegralBean.Events) getIntent().getSerializableExtra("integralBean");
        uiInit();
    }

    private void uiInit() {
        backImg = (ImageView) findViewById(R.id.back_img);
        integralNumber = (TextView) findViewById(R.id.integralNumber);
        pointData = (TextView) findViewById(R.id.pointData);
        backImg.setOnClickListener((v) -> SleeveActivity.this.finish());
        // If the extra is missing, bean is null and the two text views keep whatever the layout
        // gives them.
        if (bean != null) {
            // String.valueOf turns the score into text first. Passing an int directly would call
            // setText(int), which treats the value as a resource id.
            integralNumber.setText(String.valueOf(bean.score_value));
            pointData.setText(bean.event_name);
        }
    }
}
