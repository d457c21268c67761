/*
 * Shows a single image full screen, loaded from the imageUrl extra of the launching intent, and
 * closes when the image is tapped.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torreren.volunteer.R;
import com.torreren.volunteer.widgets.MyImageView;

/**
 * 节日弹窗
 * HolidayActivity
 */
public class HolidayActivity extends Activity implements View.OnClickListener {
    String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras with an imageUrl string; getExtras() returns null
        // when the intent has no extras.
        imageUrl=getIntent().getExtras().getString("imageUrl");
        setContentView(R.layout.popup_image_fullscreen);
        MyImageView fullscreenImg=(MyImageView)findViewById(R.id.fullscreenImg);
        fullscreenImg.setImageURL(imageUrl);
        fullscreenImg.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
