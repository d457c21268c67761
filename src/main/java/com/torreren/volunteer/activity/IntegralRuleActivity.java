/*
 * Shows one bundled image in a zoomable LargeImageView, with a back button that closes the screen.
 * onCreate finds the views and attaches the listeners. It then opens the asset as a stream, hands
 * it to the view through a decoder factory and asks for a 0.5 scale. A scale hook object returns
 * fixed zoom bounds, and the click, long-click and double-click handlers read the view's fields.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.widgets.large.InputStreamBitmapDecoderFactory;
import com.torreren.volunteer.widgets.large.LargeImageView;

import java.io.IOException;
import java.io.InputStream;

public class IntegralRuleActivity extends Activity{

    //返回按钮
    private ImageView backImg;
    private LargeImageView largeImageView;



    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            LargeImageView largeImageView = IntegralRuleActivity.this.largeImageView;

        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {

            LargeImageView largeImageView = IntegralRuleActivity.this.largeImageView;
            // Returning true consumes the long press, so the view does not also fire its ordinary
            // click for the same touch.
            return true;
        }
    };

    private LargeImageView.CriticalScaleValueHook criticalScaleValueHook = new LargeImageView.CriticalScaleValueHook() {

        @Override
        public float getMaxScale(LargeImageView view, int imageWidth, int imageHeight, float scale) {

            // Both bounds are fixed and ignore the image size and current scale passed in.
            return 4.0f;
        }

        @Override
        public float getMinScale(LargeImageView view, int imageWidth, int imageHeight, float scale) {

            return 1.0f;
        }
    };

    private LargeImageView.OnDoubleClickListener onDoubleClickListener= (view, event) -> {


        float fitScale = view.getFitScale();
        float maxScale = view.getMaxScale();
        float minScale = view.getMinScale();
        return false;
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rule);

        backImg=findViewById(R.id.back_img);
        largeImageView=findViewById(R.id.imageView);

        backImg.setOnClickListener(view -> {
            finish();
        });
        largeImageView.setOnClickListener(onClickListener);
        largeImageView.setOnLongClickListener(onLongClickListener);
        largeImageView.setOnDoubleClickListener(onDoubleClickListener);
        largeImageView.setEnabled(true);

        try {
            // Throws IOException if the asset is absent; the catch below only logs it, so the
            // screen stays open with no image.
            InputStream inputStream = this.getAssets().open("integral_rule.png");
            largeImageView.setImage(new InputStreamBitmapDecoderFactory(inputStream));
            // onCreate runs on the UI thread, so runOnUiThread executes this lambda at once, right
            // after setImage.
            runOnUiThread(() -> largeImageView.setScale(0.5f));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
