package com.velsanix.foundation.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Text encoding for the pages and device ids (AES of CryptoUtils, as upper-case hex), and MD5
 * digests of files and strings.
 */
public class CodecUtils {

    /** Encodes with the built-in key. null when encoding fails. */
    public static String encode(String text) {
        return CryptoUtils.encryptString(text);
    }

    /** An empty key means the built-in key; otherwise the key must be 16, 24 or 32 bytes. */
    public static String encode(String text, String key) {
        if (key == null || key.length() == 0) {
            return encode(text);
        }
        try {
            return CryptoUtils.toHexString(CryptoUtils.encrypt(text.getBytes("UTF-8"), key));
        } catch (Exception e) {
            return null;
        }
    }

    /** Reverses encode(text, key). null when the text or key does not fit. */
    public static String decode(String hexText, String key) {
        if (key == null || key.length() == 0) {
            return CryptoUtils.decryptString(hexText);
        }
        try {
            return new String(CryptoUtils.decrypt(CryptoUtils.fromHexString(hexText.getBytes()), key), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5 of the file's bytes written in the given radix; radix 16 gives 32 hex digits with
     * leading zeros. null when the file cannot be read.
     */
    public static String fileMd5(String path, int radix) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            return digestText(md.digest(), radix);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DownloadUtils.closeQuietly(in);
        }
    }

    /** MD5 of the UTF-8 bytes as 32 hex digits. */
    public static String hashString(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return digestText(md.digest(text.getBytes("UTF-8")), 16);
        } catch (Exception e) {
            return "";
        }
    }

    private static String digestText(byte[] digest, int radix) {
        String text = new BigInteger(1, digest).toString(radix);
        if (radix == 16) {
            while (text.length() < digest.length * 2) {
                text = "0" + text;
            }
        }
        return text;
    }
}
