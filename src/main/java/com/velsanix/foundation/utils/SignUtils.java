package com.velsanix.foundation.utils;

import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing with the key pair of SignConfig: the signature is the HMAC-SHA256, as lower-case
 * hex, of "METHOD\nurl\nbody\ntime" keyed with the app secret. A signed URL carries appKey, t
 * (milliseconds) and sign. Without a configured key the URL is left unsigned.
 */
public class SignUtils {

    /** Signs with SignConfig's key pair and the current time. */
    public static String signRequest(String url, String method, String body) {
        SignConfig config = SignConfig.getInstance();
        return signUrl(url, method, body, config.appKey, config.appSecret, System.currentTimeMillis());
    }

    public static String signUrl(String url, String method, String body, String appKey, String appSecret, long timeMillis) {
        if (appKey == null || appKey.length() == 0 || appSecret == null || appSecret.length() == 0) {
            return url;
        }
        String query = "appKey=" + encode(appKey) + "&t=" + timeMillis;
        String signed = url.indexOf('?') < 0 ? url + "?" + query
                : (url.endsWith("?") || url.endsWith("&") ? url + query : url + "&" + query);
        return signed + "&sign=" + hmac(appSecret, method.toUpperCase() + "\n" + signed + "\n" + (body == null ? "" : body));
    }

    /** Signature of a page request: method, data and the device id diu, with SignConfig's secret. */
    public static String signByMethod(String method, String data, String diu) {
        return hmac(SignConfig.getInstance().appSecret, method.toUpperCase() + "\n" + data + "\n" + diu);
    }

    private static String hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // An empty secret is not a valid key, so it is signed with one zero byte instead.
            byte[] key = secret == null || secret.length() == 0 ? new byte[1] : secret.getBytes("UTF-8");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
