/*
 * Shows a hint screen with an example video and text from the launching intent, closed by either
 * of two buttons. The path extra is joined to a fixed media base URL and loaded into the
 * VideoView, which plays or pauses on touch. The never button writes 0 under the intent's key in
 * the Setting preferences before closing, as the image hint screen does.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

public class HintVideoActivity extends Activity implements View.OnClickListener {
    VideoView videoView;
    String videoPath;
    String key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hintvideo);
        videoView = findViewById(R.id.demoVideoView);
        TextView hintText = findViewById(R.id.hintPhotoText);
        Button buttonNever = findViewById(R.id.buttonNever);
        Button buttonKnow = findViewById(R.id.buttonKnow);
        buttonNever.setOnClickListener(this);
        buttonKnow.setOnClickListener(this);

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        key = intent.getStringExtra("key");
        // With no path extra, no video is loaded and no touch handler is set.
        if(path != null){
            videoPath = "https://media.example/"+path;

            videoView.setVideoPath(videoPath);
            // Seeks to 1 ms after the path is set; playback starts only on touch.
            videoView.seekTo( 1 );
            // Tapping the video toggles playback
            videoView.setOnTouchListener((v,e)->{
                if( videoView.isPlaying() ) videoView.pause();
                else videoView.start();
                // Returning false leaves the touch event unconsumed, so it still reaches the
                // view's other handling.
                return false;
            });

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
