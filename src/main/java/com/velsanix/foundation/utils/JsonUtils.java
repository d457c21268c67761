/*
 * Static helpers that read values from org.json text or objects, mostly turning arrays of JSON
 * objects into lists of HashMaps keyed by chosen field names. The methods catch parsing errors
 * themselves, print the stack trace and return whatever was built so far, which can be partial,
 * empty or null depending on where the result is created. Map values are the raw org.json values,
 * so nested objects and arrays stay as JSONObject or JSONArray.
 */
package com.velsanix.foundation.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据解析工具类
 *
 */
public class JsonUtils {

    /**
     * A missing key or empty text gives ifNullValue; otherwise the text form is parsed, so 2.5 and
     * "2.5" both yield 2.5, and non-numeric text throws NumberFormatException to the caller.
     */
    public static double parseDoubleOr(JSONObject object, String key, double ifNullValue){
        double strategyString = ifNullValue;
        if (object.optString(key).length() > 0) {
            strategyString = Double.parseDouble(object.optString(key));
        }
        return strategyString;
    }
    public static int parseIntOr(JSONObject object, String key, int ifNullValue){
        int strategyString = ifNullValue;
        // isNull covers both a missing key and an explicit JSON null; a non-integer string such as
        // "3.5" makes parseInt throw to the caller.
        if (!object.isNull(key) && object.optString(key).length() > 0) {
            strategyString = Integer.parseInt(object.optString(key));
        }
        return strategyString;
    }
    public static String extractJsonString(String jsonString, String field){
        // Stays null when jsonString is not a JSON object; a missing field yields "" from
        // optString.
        String extractedString = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            extractedString = jsonObj.optString(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extractedString;
    }
    public static String extractJsonStringOr(String jsonString, String field, String nullValue){
        // Returns nullValue for a missing field, but null when jsonString cannot be parsed.
        String extractedString = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            extractedString = jsonObj.optString(field, nullValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extractedString;
    }

    /**
     * 从json中提取值
     *
     */
    public static String getStringField(JSONObject jsonObject, String key) {
        String str = jsonObject.optString(key, "");
        return str;
    }
    public static String getStringFieldOr(JSONObject jsonObject, String key, String defaultValue) {
        String str = jsonObject.optString(key, defaultValue);
        return str;
    }


    /**
     * 解析json类型的对象
     *
     * @param json
     *            json中的对象
     * @param key
     *            存储数据的key
     */
    public static List<Map<String, Object>> jsonArrayToMaps(String json, String[] key) {
        JSONArray jsonAry;
        List<Map<String, Object>> aryMap = new ArrayList<Map<String, Object>>();

        // Each array element must be an object, and only the listed keys present in it are copied.
        // A JSONException, such as a non-object element, ends the loop, and the maps already added
        // are returned.
        try {
            jsonAry = new JSONArray(json);
            int len = jsonAry.length();
            for (int i = 0; i < len; i++) {
                Map<String, Object> myMap = new HashMap<String, Object>();
                int keyLen = key.length;
                //遍历传入的关键字 取到对应的值 组成新的list
                JSONObject jsonObj = jsonAry.getJSONObject(i);
                for (int j = 0; j < keyLen; j++) {
                    if (jsonObj.has(key[j])) {
                        // With keys {"id", "name"} and element {"id":7}, the map holds only id
                        // mapped to 7.
                        myMap.put(key[j], jsonObj.get(key[j]));
                    }
                }
                aryMap.add(myMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("jsonArraytoList", "==jsonArraytoList_erro");
        }
        return aryMap;
    }

    /**
     * 从json数组中提取所有指定key的值
     *
     */
    public static List<String> extractField(List<Map<String, Object>> jsonAry, String key) {
        // Maps that lack the key or hold null for it are skipped, so the result can be shorter
        // than jsonAry; values are turned into text with toString.
        Iterator<Map<String, Object>> iterator = jsonAry.iterator();
        List<String> list = new ArrayList<String>();
        while (iterator.hasNext()) {
            Object value = iterator.next().get(key);
            if (value != null) {
                list.add(value.toString());
            }
        }

        return list;
    }

    public static Map<String, Object> jsonObjectToMap(String jsonString) {
        JSONObject jsonObject;
        // Remains null when parsing fails, so callers must check for null; only top-level keys are
        // copied.
        Map<String, Object> jsonMap = null;
        try {
            jsonObject = new JSONObject(jsonString);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            jsonMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                jsonMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonMap;
    }

    public static Map<String, Object> jsonObjectFieldsToMap(String jsonString, String[] keys, String rootName) {
        JSONObject jsonObject;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // rootName, when given, selects a nested object. Every key must exist, because get
            // throws on a missing one and ends the loop, leaving the map with only the keys before
            // it.
            if (rootName == null) {
                jsonObject = new JSONObject(jsonString);
            } else {
                jsonObject = new JSONObject(jsonString).getJSONObject(rootName);
            }

            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                map.put(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static List<Map<String, Object>> jsonArrayToMapList(String jsonString) {
        JSONArray jsonAry;
        // Null when jsonString is not an array; a non-object element fails the cast, leaving the
        // list with the elements before it. Each object is written back to text and re-parsed by
        // jsonObjectToMap.
        List<Map<String, Object>> listMap = null;
        try {
            jsonAry = new JSONArray(jsonString);
            listMap = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < jsonAry.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonAry.get(i);
                Map<String, Object> map = jsonObjectToMap(jsonObject.toString());
                listMap.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listMap;
    }

    public static List<Map<String, Object>> filterHotPushItems(String json, String[] key) {
        JSONArray jsonAry;
        List<Map<String, Object>> aryMap = new ArrayList<Map<String, Object>>();

        try {
            jsonAry = new JSONArray(json);
            int len = jsonAry.length();
            for (int i = 0; i < len; i++) {
                // Items whose MsgImg text is empty are skipped; an item with no MsgImg key throws,
                // which stops processing and returns the items kept so far.
                Object msgImgValue = jsonAry.getJSONObject(i).get("MsgImg");
                String msgImg = msgImgValue.toString();
                if (msgImg.equals("") || msgImg == null) {
                    continue;
                }

                Map<String, Object> myMap = new HashMap<String, Object>();
                int keyLen = key.length;
                //遍历传入的关键字 取到对应的值 组成新的list
                for (int j = 0; j < keyLen; j++) {
                    if (jsonAry.getJSONObject(i).has(key[j])) {
                        myMap.put(key[j], jsonAry.getJSONObject(i).get(key[j]));
                    }
                }
                aryMap.add(myMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("getHotPushInfo", "==getHotPushInfo_erro");
        }
        return aryMap;
    }

    public static List<Map<String, Object>> jsonArrayFieldsToMaps(String jsonAryString, String[] keys, String root) {
        JSONArray jsonArray;
        List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
        try {
            // root, when given, names an array inside a top-level object. As in
            // jsonObjectFieldsToMap, every key must be present; a missing one aborts at that
            // element and keeps the earlier elements.
            if (root == null) {
                jsonArray = new JSONArray(jsonAryString);
            } else {
                JSONObject jsonObject = new JSONObject(jsonAryString);
                jsonArray = jsonObject.getJSONArray(root);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                for (int j = 0; j < keys.length; j++) {
                    String key = keys[j];
                    map.put(key, jsonObject.get(key));
                }
                listMap.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return listMap;
    }

    // 把json数组转换为字符串数组，根据jsonAryString、root列名，取出数据到返回字符串数组
    public static String[] jsonArrayToStrings(String jsonAryString, String root) {
        JSONArray jsonArray;
        String[] strAry = null;
        try {
            if (root == null) {
                jsonArray = new JSONArray(jsonAryString);
            } else {
                JSONObject jsonObject = new JSONObject(jsonAryString);
                jsonArray = jsonObject.getJSONArray(root);
            }

            // Sized before filling, so a failure part-way returns the array with its later slots
            // still null; a failure before this point returns null.
            strAry = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                strAry[i] = jsonArray.getString(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAry;
    }

    public static List<List<Map<String, Object>>> nestedJsonArrayToMaps(
            String jsonString, String[] key) {
        JSONArray jsonAry;
        List<List<Map<String, Object>>> aryAryMap = new ArrayList<List<Map<String, Object>>>();
        List<Map<String, Object>> aryMap = null;
        try {
            // Input is an array of arrays of objects, and each inner array becomes one list;
            // values equal to "" are left out. Every key must exist, since get throws otherwise,
            // and the inner list being built at that moment is dropped because it is only added
            // after its loop finishes.
            jsonAry = new JSONArray(jsonString);
            int len = jsonAry.length();
            for (int i = 0; i < len; i++) {
                JSONArray jsonArray2 = jsonAry.getJSONArray(i);
                aryMap = new ArrayList<Map<String, Object>>();
                for (int j = 0; j < jsonArray2.length(); j++) {
                    Map<String, Object> myMap = new HashMap<String, Object>();
                    int keyLen = key.length;

                    for (int k = 0; k < keyLen; k++) {
                        if (!jsonArray2.getJSONObject(j).get(key[k])
                                .equals("")
                                && jsonArray2.getJSONObject(j).get(key[k]) != null) {
                            myMap.put(key[k], jsonArray2.getJSONObject(j).get(
                                    key[k]));
                        }
                    }
                    aryMap.add(myMap);
                }
                aryAryMap.add(aryMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("jsonArraytoList", "==jsonArraytoList_erro");
        }
        return aryAryMap;
    }
}
