/*
 * Provides a bridge object that a WebView's JavaScript uses to show error toasts and to share
 * text, images or links to WeChat through the Tencent open SDK. Each share method builds a
 * WXMediaMessage around one media object, wraps it in a SendMessageToWX.Req with a time-based
 * transaction id, picks the chat (1) or timeline (2) scene and hands the request to the IWXAPI
 * created in the constructor. Image and link shares also attach a 100×100 thumbnail that is
 * scaled, PNG-encoded and recycled through the static bitmap helpers. Script can call only the
 * methods marked @JavascriptInterface.
 */
package com.torreren.volunteer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.torreren.volunteer.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;

public class AndroidtoJs {
    private static final String shareTextFriend = "volunteer://shareTextFriend?text=";
    private static final String shareTextTimeline = "volunteer://shareTextTimeline?text=";
    /**
     * Scene codes selected by the script's scene argument: 1 maps to this field and 2 to the
     * timeline field below.
     */
    private int mTargetScene1 = SendMessageToWX.Req.WXSceneSession;
    private int mTargetScene2 = SendMessageToWX.Req.WXSceneTimeline;
    private IWXAPI api;
    private Context context;

    public AndroidtoJs(Context context1) {
        this.context = context1;
        // APP_ID is declared further down, but static fields are initialised before any instance
        // exists, so its later position does not matter.
        this.api = WXAPIFactory.createWXAPI(context1, APP_ID, false);

    }

    //定义JS需要调用的方法
    @JavascriptInterface
    public void toast(String str) {
        // Every message uses Toasty's error style, whatever it says.
        Toasty.error(context, str, Toast.LENGTH_LONG).show();
    }

    //分享文字
    @JavascriptInterface
    public void wxShareText(String text, int scene) {
        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;

        //摘要
        msg.title = "";
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Example: "text" followed by the current millisecond time, such as text12345.
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // A scene other than 1 or 2 leaves req.scene at whatever the Req object starts with, since
        // nothing here sets it.
        if (scene == 1) {
            req.scene = mTargetScene1;
        } else if (scene == 2) {
            req.scene = mTargetScene2;
        }

        // 调用 api 接口，发送数据到微信
        api.sendReq(req);
    }

    // base64转Bitmap
    public static Bitmap base64ToBitmap(String base64) {
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a supported image.
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    //Bitmap转ByteArray
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument (THUMB_SIZE, i.e. 100) is ignored by compress.
        bmp.compress(Bitmap.CompressFormat.PNG, THUMB_SIZE, output);
        // When needRecycle is true the caller must not use bmp afterwards; its bytes have already
        // been written to output.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //分享图片
    @JavascriptInterface
    public void wxShareImage(String base64String, int scene) {
        if (base64String == null || base64String.isEmpty()) return;
        //base64转Bitmap
        String base64 = base64String.indexOf("base64,") < 0 ? base64String : base64String.substring(base64String.indexOf("base64,") + 7);
        Bitmap bitmap = base64ToBitmap(base64);
        //获取Bitmap内存，并转成byte[]
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Re-encodes the image as JPEG at quality 100 and decodes it again, so WeChat gets a JPEG
        // round trip of the original and any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        //初始化WXImageObject
        Bitmap bitmap1 = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        WXImageObject imgObj = new WXImageObject(bitmap1);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap1, THUMB_SIZE, THUMB_SIZE, true);
        // Only the first decoded bitmap is recycled; bitmap1 is left alone because imgObj was
        // built from it.
        bitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (scene == 1) {
            req.scene = mTargetScene1;
        } else if (scene == 2) {
            req.scene = mTargetScene2;
        }
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static final int THUMB_SIZE = 100;


    //分享链接
    @JavascriptInterface
    public void wxShareLink(String shareUrl, String title, String desc, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The link thumbnail is always the app's login_logo drawable, not an image taken from the
        // shared page.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.login_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (scene == 1) {
            req.scene = mTargetScene1;
        } else if (scene == 2) {
            req.scene = mTargetScene2;
        }
        api.sendReq(req);
    }

    private String buildTransaction(String type) {
        // A null type gives the bare millisecond time; two calls with the same type in the same
        // millisecond produce the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
