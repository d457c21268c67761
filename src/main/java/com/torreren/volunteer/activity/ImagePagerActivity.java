/*
 * Full-screen image viewer that pages through a string array of image URLs. It starts at the index
 * given in the intent, or at the index saved when the activity was recreated. The adapter inflates
 * one layout per URL up front and reuses those views as pages are added and removed. Glide loads
 * each image when its page is instantiated, and a single shared progress bar is hidden as soon as
 * any load finishes or fails. Tapping an image or its back button finishes the activity.
 */
package com.torreren.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torreren.volunteer.R;
import com.torreren.volunteer.widgets.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends Activity implements ViewPager.OnPageChangeListener {


    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Callers put the URL array under "list" and the starting index under "position".
     */
    public static final String EXTRA_IMAGE_URLS = "list";
    public static final String EXTRA_IMAGE_INDEX = "position";
    private final boolean flag = true;
    ViewPager pager;
    private AnimationDrawable animationDrawable;
    private ProgressBar progressBar;
    String[] imageUrls;
    private String mSaveMessage;
    private List<View> data;
    private Context context;


    /**
     * Shared by every page, so the one progress bar disappears when the first load ends, whether
     * it succeeded or failed. Returning false leaves Glide's normal handling of the result in
     * place.
     */
    private final RequestListener<Drawable> mylistener=new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            progressBar.setVisibility(View.INVISIBLE);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            progressBar.setVisibility(View.INVISIBLE);
            return false;
        }
    };

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_image_pager );
        context = this ;

        Bundle bundle = getIntent().getExtras();
        imageUrls = bundle.getStringArray( EXTRA_IMAGE_URLS );
        // Starts at page 0 when the intent gives no index.
        int pagerPosition = bundle.getInt( EXTRA_IMAGE_INDEX, 0 );

        if ( savedInstanceState != null )
        {
            // After recreation the saved page takes precedence over the intent's index.
            pagerPosition = savedInstanceState.getInt( STATE_POSITION );
        }
        progressBar=(ProgressBar) findViewById(R.id.progress);
        pager = (ViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(pager,imageUrls);
        pager.setAdapter( adapter );
        pager.setCurrentItem( pagerPosition );
        pager.setOnPageChangeListener( this );

        View top = findViewById( R.id.top );



    }



    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // Saves the current page so onCreate can reopen the same image.
        outState.putInt( STATE_POSITION, pager.getCurrentItem() );
    }

    @Override
    public void onPageScrollStateChanged( int state )
    {
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
    {
    }

    @Override
    public void onPageSelected( int position )
    {
    }

    @Override
    protected void onDestroy() {
        // data is created in the adapter's constructor, so onDestroy depends on onCreate having
        // built the adapter; Glide's memory cache is then cleared.
        data.clear();
        Glide.get(context).clearMemory();
        super.onDestroy();

    }

    private class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener
    {

        private final String[] images;
        private final View[] imageLayouts;
        private int position;


        /**
         * Inflates one layout per URL with attachToRoot false, so each page view has no parent
         * until instantiateItem adds it. The ViewPager is passed only as the parent for layout
         * parameters.
         */
        ImagePagerAdapter(ViewGroup pager, String[] imgs){
            data = new ArrayList<>();
            images = imgs;
            LayoutInflater inflater = getLayoutInflater();
            imageLayouts = new View[imgs.length];
            for(int i = 0;i<imgs.length;i++){
                imageLayouts[i] = inflater.inflate(R.layout.item_pager_image, pager, false);
            }


        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
             // Detaches the pre-inflated page view so the same view can be added again when the
             // page returns; a view cannot be added to a second parent.
             container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position )
        {
            // Records the page most recently instantiated, which clearAnimation uses; with
            // off-screen pages this is not necessarily the page on screen.
            this.position = position;
            TouchImageView imageView= (TouchImageView) imageLayouts[position].findViewById(R.id.image);
            imageView.setOnClickListener(this);
            ImageView left=(ImageView)imageLayouts[position].findViewById(R.id.nav_left_bt1);
            left.setOnClickListener(this);
            Glide.with(context)
                    .load(images[position])
                    .listener(mylistener)
                    .into(imageView);


            view.addView( imageLayouts[position], 0 );
            // Grows by one entry each time a page is instantiated, including repeat visits to the
            // same page.
            data.add(imageView);
            // The page key is the layout view itself, which is why isViewFromObject can compare by
            // identity.
            return imageLayouts[position];
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.image) {
                finish();
            } else if (id == R.id.nav_left_bt1) {
                finish();
            }
        }


        public void clearAnimation(){
            imageLayouts[position].clearAnimation();
        }
        public List<View> getData(){
            return data;
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; the current page is restored through the activity's own
            // saved state instead.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }
}
