/*
 * Custom View that plays a GIF from the app assets by decoding it into an android.graphics.Movie
 * and drawing it again on every frame. The constructor loads a default file. onDraw picks the
 * frame from the uptime elapsed since the first draw and calls invalidate to request the next one.
 * setGifName only records a name, so loadGif must be called to change the image.
 */
package com.velsanix.foundation.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class DXGifView extends View {

	private Movie movie;
	private long startTime;
	private String gifName = "initialize_loading_2x.gif";
	private int frameWidth = 280;
	private int frameHeight = 200;

	public String getGifName() {
		return this.gifName;
	}

	public void setGifName(String gifName) {
		this.gifName = gifName;
	}

	public int getFrameWidth() {
		return this.frameWidth;
	}

	public void setFrameWidth(int width) {
		this.frameWidth = width;
	}

	public int getFrameHeight() {
		return this.frameHeight;
	}

	public void setFrameHeight(int height) {
		this.frameHeight = height;
	}



	public DXGifView(Context context, AttributeSet attrs) {
		super(context, attrs);

		loadGif(context, "initialize_loading_2x.gif");
	}

	public void loadGif(Context context, String gifName) {
		AssetManager am = context.getAssets();
		try {
			// Names are resolved under a fixed asset folder; if opening or decoding throws, the
			// exception is printed and the previous movie is kept.
			try (InputStream is = am.open("EvvaVio.bundle/location_switch_android/" + gifName)) {
				//解码

				movie = Movie.decodeStream(is);
			}


		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long endTime = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = endTime;
		}
		if (movie != null) {
			int duration = movie.duration();
			//计算出播放时长
			int relTime = duration > 0 ? (int) ((endTime - startTime) % duration) : 0;
			movie.setTime(relTime);
			//绘制图片
			movie.draw(canvas, frameWidth, frameHeight);
			invalidate();
		}
		super.onDraw(canvas);
	}
}
