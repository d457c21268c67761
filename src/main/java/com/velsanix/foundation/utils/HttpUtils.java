/*
 * Small HTTP helpers built on URLConnection: a POST that writes a raw body, a form POST layered on
 * it, and a GET that appends a URL-encoded query. They also cover URL encoding and decoding,
 * reading a stream into text, and turning a map into JSON text. buildQuery feeds both postForm and
 * getRequest, and readStream feeds getRequest. postForm turns failures into a handler message and
 * an empty string, whereas postBody and getRequest throw IOException to their caller.
 */
package com.velsanix.foundation.utils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {
    /**
     * setDoOutput makes the connection send a POST for HTTP URLs. The response is read line by
     * line and the lines are joined without their breaks, so a body of "a\nb" comes back as "ab".
     * For HttpURLConnection, getInputStream throws IOException on an error status.
     */
    public static String postBody(Handler handler, String urlString, String body,
                                  String charset, String contentType) throws IOException {
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        connection.setRequestProperty("Accept-Charset", charset);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        PrintWriter out = null;
        BufferedReader reader = null;
        try {
            out = new PrintWriter(connection.getOutputStream());
            out.print(body);
            out.flush();
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), charset));
            String response = "";
            String line;
            while ((line = reader.readLine()) != null) {
                response += line;
            }
            return response;
        } finally {
            if (out != null) {
                out.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body. Any failure is printed, reported
     * to the handler as LEVEL_N and returned as "", so the return value alone does not separate an
     * error from an empty response.
     */
    public static String postForm(Handler handler, String urlString,
                                  Map<String, String> params, String charset) {
        StringBuffer queryBuffer = buildQuery(params, charset);
        String requestBody = queryBuffer.toString();
        try {
            String response = postBody(handler, urlString, requestBody, charset, "application/x-www-form-urlencoded");
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(AppConfig.LEVEL_N);
            return "";
        }
    }

    /**
     * Copies the stream into memory in 1 KB chunks and decodes it with the platform default
     * charset. On a read error the bytes read so far are dropped and "" is returned. The stream is
     * left open; getRequest closes it.
     */
    public static String readStream(InputStream inputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead = -1;
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return new String(baos.toByteArray());
    }

    /**
     * Only UnsupportedEncodingException is caught, so a malformed escape such as a lone "%" throws
     * IllegalArgumentException to the caller.
     */
    public static String decodeUrl(String encodedString) {
        String decodedString = "";
        try {
            decodedString = URLDecoder.decode(encodedString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return decodedString;
    }

    /**
     * On any failure, such as an unknown charset name, the value is returned unencoded.
     */
    private static String encodeWithCharset(String input, String charset) {
        try {
            input = URLEncoder.encode(input, charset);
        } catch (Exception e) {
        }
        return input;
    }

    /**
     * Joins the entries as key=value pairs separated by "&" in the map's iteration order, encoding
     * only the values; keys are used as given. For example, {a: "x y"} with UTF-8 gives "a=x+y".
     */
    public static StringBuffer buildQuery(Map<String, String> params, String charset) {
        StringBuffer queryBuffer = new StringBuffer();
        try {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                queryBuffer.append(entry.getKey()).append("=")
                        .append(encodeWithCharset(entry.getValue(), charset))
                        .append("&");
            }
            // Drops the trailing "&". For an empty map the buffer has length 0, so this throws;
            // the catch prints the exception and an empty buffer is returned.
            queryBuffer.deleteCharAt(queryBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryBuffer;
    }

    public static void main(String[] args) {
    }

    /**
     * The query follows a "?" even when it is empty, so an empty map yields a URL ending in "?".
     * Only a 200 response is read; any other status returns "", and the connection is disconnected
     * in every case.
     */
    public static String getRequest(Handler handler, String urlString, Map<String, String> params,
                                    String charset) throws IOException {
        StringBuffer queryBuffer = buildQuery(params, charset);
        byte[] queryBytes = queryBuffer.toString().getBytes();
        String urlWithParams = urlString + "?" + new String(queryBytes);
        URL url = new URL(urlWithParams);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(3000);
        connection.setDoInput(true);
        connection.setRequestMethod("GET");
        connection.setUseCaches(false);
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream in = connection.getInputStream();
                try {
                    String response = readStream(in);
                    return response;
                } finally {
                    in.close();
                }
            }
            return "";
        } finally {
            connection.disconnect();
        }
    }

    public static String encodeUrl(String url) {
        String encodedUrl = "";
        try {
            encodedUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encodedUrl;
    }

    /**
     * Copies each entry into a JSONObject and returns its text. If any put fails, for example on a
     * null key, the error is printed and "" is returned rather than a partial object.
     */
    public static String toJson(Map<String, Object> params, String charset) {
        JSONObject jsonObject;
        String jsonString = "";
        try {
            jsonObject = new JSONObject();
            Iterator<Map.Entry<String, Object>> iterator = params.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
