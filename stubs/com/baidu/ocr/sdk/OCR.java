// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), which is not served here. There is no cloud
// recognizer: this stand-in answers from its input, only with the members the app calls.
//   initAccessTokenWithAkSk(listener, context, ak, sk): ak and sk must both be non-empty; the
//     token is then "aksk." + SHA-256 (hex) of "<ak>:<sk>", else onError(OCRError 1).
//   initWithToken(context, token): records the token. recognizeIDCard does not require one.
//   recognizeIDCard(params, listener): reads the image file of params and takes the card's text
//     from the image's own EXIF ImageDescription tag, written as "name=<name>;id=<number>"
//     (parts separated by ";", in any order, spaces around them ignored; EXIF text is ASCII, so
//     a value may be percent-encoded UTF-8, e.g. name=%E5%BC%A0%E4%B8%89 for 张三). Both parts
//     are needed. No file → OCRError 2; an unreadable file → OCRError 3; no tag, or a tag
//     without both parts (an image that is not such a card) → OCRError 4. The card side and
//     direction detection of the params are not used.
// Every answer reaches the listener on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class OCR {

    private static OCR instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String token;

    private OCR() {
    }

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        if (ak == null || ak.trim().isEmpty() || sk == null || sk.trim().isEmpty()) {
            OCRError error = new OCRError(OCRError.ACCESS_TOKEN_PARAM_ERROR, "API key or secret key is empty");
            handler.post(() -> listener.onError(error));
            return;
        }
        AccessToken accessToken = new AccessToken("aksk." + sha256(ak + ":" + sk));
        handler.post(() -> listener.onResult(accessToken));
    }

    public void initWithToken(Context context, String token) {
        this.token = token;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        File file = params.getImageFile();
        new Thread(() -> {
            try {
                IDCardResult result = readCard(file);
                handler.post(() -> listener.onResult(result));
            } catch (OCRError error) {
                handler.post(() -> listener.onError(error));
            }
        }).start();
    }

    private static IDCardResult readCard(File file) throws OCRError {
        if (file == null || !file.isFile()) {
            throw new OCRError(OCRError.IMAGE_NOT_FOUND, "image file not found: " + file);
        }
        String description;
        try {
            description = new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
        } catch (IOException e) {
            throw new OCRError(OCRError.IMAGE_UNREADABLE, "image file cannot be read: " + e.getMessage());
        }
        String name = null;
        String id = null;
        if (description != null) {
            for (String part : description.split(";")) {
                int equals = part.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String key = part.substring(0, equals).trim();
                String value = decode(part.substring(equals + 1).trim());
                if (key.equals("name")) {
                    name = value;
                } else if (key.equals("id")) {
                    id = value;
                }
            }
        }
        if (name == null || name.isEmpty() || id == null || id.isEmpty()) {
            throw new OCRError(OCRError.NO_CARD_TEXT, "no ID card name and number found in the image");
        }
        return new IDCardResult(new Word(name), new Word(id));
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            // Text that is not valid percent-encoding is taken as written.
            return value;
        }
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
