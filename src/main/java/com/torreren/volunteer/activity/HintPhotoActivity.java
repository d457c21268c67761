/*
 * Shows a hint screen with an example image and text taken from the launching intent, plus two
 * buttons that close it. The image extra is a relative path joined to a fixed media base URL, and
 * the hint extra replaces the layout's text. The never button also writes 0 under the intent's key
 * in the Setting preferences before closing.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.MyImageView;

public class HintPhotoActivity extends Activity implements View.OnClickListener {
    /**
     * Preference key taken from the intent extra named key; the never button writes to it.
     */
    String key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hintphoto);
        MyImageView demoImage = findViewById(R.id.demoPhotoImage);
        TextView hintText = findViewById(R.id.hintPhotoText);
        Button never = findViewById(R.id.buttonNever);
        Button know = findViewById(R.id.buttonKnow);
        never.setOnClickListener(this);
        know.setOnClickListener(this);

        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("image");
        key = intent.getStringExtra("key");
        // Without an image extra, the example image is left as the layout defines it.
        if(imagePath != null){
            imagePath = "https://media.example/"+imagePath;
           demoImage.setImageURL(imagePath);
        }

        String hint = intent.getStringExtra("hint");
        if(hint != null){
            hintText.setText(hint);
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonNever) {
            SharedPreferencesUtils.putValue(this, "Setting", this.key, 0);
            finish();
        }
        else if (v.getId() == R.id.buttonKnow) {
            finish();
        }
    }



}
