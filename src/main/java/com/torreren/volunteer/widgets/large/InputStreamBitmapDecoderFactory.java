package com.torreren.volunteer.widgets.large;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a region decoder for LargeImageView from an image stream. The stream is read once and
 * closed by made().
 */
public class InputStreamBitmapDecoderFactory {

    private final InputStream inputStream;

    public InputStreamBitmapDecoderFactory(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @SuppressWarnings("deprecation")
    public BitmapRegionDecoder made() throws IOException {
        try {
            return BitmapRegionDecoder.newInstance(inputStream, false);
        } finally {
            inputStream.close();
        }
    }
}
