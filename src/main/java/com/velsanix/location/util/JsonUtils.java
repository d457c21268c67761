/*
 * Converts JSON text or org.json objects into plain Java values, maps and lists, reading either
 * the whole input or a member under a locating key. Most methods catch errors, print the stack
 * trace and return what was built so far, an empty collection or null, so callers must check
 * results. jsonArrayToObjectList reuses jsonToMap for each element. Map values stay raw org.json
 * values, so nested objects remain JSONObject or JSONArray.
 */
package com.velsanix.location.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * A missing key gives an empty string from optString and so the default; present but
	 * non-numeric text makes parseDouble throw NumberFormatException, which is not caught.
	 */
	public static double getDouble(JSONObject jsonObj, String key,double defaultValue) {
		String str = jsonObj.optString(key);
		if(str != null && str.length() > 0) {
			return Double.parseDouble(str);
		}
		return defaultValue;
	}
	/**
	 * Same rule as getDouble: "12" gives 12, a missing key gives defaultValue, and "1.5" throws
	 * NumberFormatException.
	 */
	public static int getInt(JSONObject jsonObj, String key, int defaultValue) {
		String str = jsonObj.optString(key);
		if(str != null && str.length() > 0) {
			return Integer.parseInt(str);
		}
		return defaultValue;
	}

	//读取JSON对象中字段的值
	public static String getJsonString(String str, String key)
	{
		// Stays null only when str is not valid JSON; a missing key yields an empty string.
		String value=null;
		JSONObject mJsonObject;
		try {
			mJsonObject = new JSONObject(str);
			value=mJsonObject.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
	public static String getString(JSONObject jsonObj, String key){
		// Returned when getString throws for a missing key, so absent and empty values look the
		// same.
		String value="";
		
		try {
			value = jsonObj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	public static String optString2(JSONObject jsonObj, String key,String defaultValue) {
		return jsonObj.optString(key,defaultValue);
	}
	/**
	 * @param jArray 传入json JSONArray数据
	 * @param obj 传入想要获取的字段键值数组
	 * @return 返回一个数组包含多个Map，Map中包含用户想要的字段和它的键值
	 */
	public static List<Map<String,Object>> jsonArrayToMapList(String jArray,String[] obj)  {
		List<Map<String,Object>> mapList=new ArrayList<Map<String,Object>>();
		JSONArray mArray;
		try {
			mArray = new JSONArray(jArray);
			String tmp;
			for(int i=0;i<mArray.length();i++){  
				// A map is added for every element even when no key matches, so [{"a":1},{"b":3}]
				// with keys {"a"} gives [{a=1},{}]; a non-object element throws and ends the loop.
				Map<String, Object> map=new HashMap<String, Object>();
				int obj_nums=obj.length;
				for(int j=0;j<obj_nums;j++){
					if(mArray.getJSONObject(i).has(obj[j])){
						tmp=obj[j];
						map.put(obj[j], mArray.getJSONObject(i).get(tmp));
					}
				}
				mapList.add(map);
				}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("jsonArraytoList", "==jsonArraytoList_erro");
		}
		return mapList;
	}
	
	/**
	 * 获取指定key的值
	 */
	public static List<String> extractStrings(List<Map<String,Object>> list, String key) {
		List<String> res =new ArrayList<String>();
		for(Map<String, Object> map : list) {
			// Entries lacking the key or mapping it to null are skipped, so the result can be
			// shorter than list.
			Object value = map.get(key);
			if (value != null) {
				res.add(value.toString());
			}
		}
		return res;
	}
	
	
	
	/**
	 * @param jobj 传入json字符串
	 * @return 返回一个Map，包含所有的字段和它的键值
	 */
	public static  Map<String, Object> jsonToMap(String jobj){  
        try  
        {  
            // 把json字符串转换成json对象  
        	JSONObject mJSONObject=new JSONObject(jobj);
            @SuppressWarnings("unchecked")  
            // 根据json对象的keys()方法获得其对象的key值的迭代器  
            Iterator<String> iterator = mJSONObject.keys();  
            // Top-level keys only; a parse failure returns null rather than an empty map.
            Map<String, Object> map = new HashMap<String, Object>();  
            while (iterator.hasNext())  
            {  
                // 得到json对象的key值  
                String key = iterator.next();  
                // 得到json对象key的值  
                Object value = mJSONObject.get(key);  
                map.put(key, value);  
            }  
            return map;  
        }  
        catch (Exception e)  
        {  
            e.printStackTrace();  
        }  
        return null;  
    }
	
	
	
	/**
	 * @param  jobject   传入json字符串
	 * @param  obj     传入想要获取的字段键值数组
	 * @param  name        定位字段
	 * @return 返回一个Map，包含用户想要的字段和它的键值
	 */
	public static  Map<String, Object> jsonToMapWithKeys(String jobject,String obj[],String name){  
			Map<String, Object> map = new HashMap<String, Object>();  
        try  
        {  
        	JSONObject mJSONObject;
        	// With a name, fields are read from the nested object under that key.
        	if(name==null){
        		mJSONObject=new JSONObject(jobject);
        	}else{
        		JSONObject mJObject=new JSONObject(jobject);
        		mJSONObject=mJObject.getJSONObject(name);
        	}
            
            // get throws on the first missing key, so the returned map holds only the keys before
            // it in obj order.
            for(int i=0;i<obj.length;i++){
                map.put(obj[i], mJSONObject.get(obj[i]));
            }
    		return map;
        }  
        catch (Exception e)  
        {  
            e.printStackTrace();  
        }  
        return map;  
    }
	
	
	
	
	

	/**
	 * @param msg 传入json数组字符串
	 * @return 返回值包含多个Map，Map包含所有的字段键值
	 */
	public static List<Map<String, Object>> jsonArrayToObjectList(String msg){  
	    List<Map<String, Object>> list = null;  
	    try  
	    {  
	    	JSONArray jsonArray = new JSONArray(msg);  
	        list = new ArrayList<Map<String, Object>>();  
	        // Each element is serialised and reparsed through jsonToMap; a non-object element
	        // throws ClassCastException and stops the loop, and unparsable msg leaves list null.
	        for (int i = 0; i < jsonArray.length(); i++)  
	        {  
	            // 把json对象转换成字符串并转换成Map对象
	        	Map<String,Object> mMap=jsonToMap(((JSONObject)jsonArray.get(i)).toString());
	            list.add(mMap); 
	        }  
	    }  
	    catch (Exception e)  
	    {  
	            e.printStackTrace();  
	    }  
	      
	    return list;  
	}
	
	

	/**
	 * @param jArray          传入json JSONArray数据
	 * @param obj             传入想要获取的字段键值数组
	 * @return List<Map<String,Object>>，只包含MsgImg不为空的项的字段键值
	 */
	public static  List<Map<String, Object>> filterMsgImgItems(String jArray,String obj[]){
		List<Map<String,Object>> mapList=new ArrayList<Map<String,Object>>();
		JSONArray mArray;
		   try {
			   
				mArray = new JSONArray(jArray);
				for(int j=0;j<mArray.length();j++) {
					// Every element must hold MsgImg, or get throws and the loop ends; an empty
					// MsgImg skips the element, while a JSON null becomes the text "null" and is
					// kept.
					String msg =  mArray.getJSONObject(j).get("MsgImg").toString();
					if(!msg.equals("") && msg != null) {
						Map<String, Object> map=new HashMap<String, Object>();
						for(int i=0;i<obj.length;i++){
							if(mArray.getJSONObject(j).has(obj[i])) { 
								map.put(obj[i], mArray.getJSONObject(j).get(obj[i]));
							}
						} 
						mapList.add(map);
					}
				}
		
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("getHotPushInfo", "==getHotPushInfo_erro");
		}  
		   return mapList;    
	  }
	
	
	/**
	 * @param jArray          传入json JSONArray数据
	 * @param obj             传入想要获取的字段键值数组
	 * @param name            定位字段
	 * @return List<Map<String,Object>>包含字段键值
	 */
	public static  List<Map<String, Object>> jsonArrayToMapListWithKeys(String jArray,String obj[],String name){
		List<Map<String,Object>> mapList=new ArrayList<Map<String,Object>>();
		JSONArray mArray;
		   try {
			if(name==null){
				mArray = new JSONArray(jArray);
			}else{
				JSONObject mObject=new JSONObject(jArray);
				mArray=mObject.getJSONArray(name);
			}
			for(int i=0;i<mArray.length();i++){  
				// Every key is required here: a missing one drops the element in progress and ends
				// the loop.
				JSONObject jObject=mArray.getJSONObject(i);
				Map<String, Object> map=new HashMap<String, Object>();
				for(int k=0;k<obj.length;k++){
					map.put(obj[k], jObject.get(obj[k]));
				}
				mapList.add(map);
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}  
		   return mapList;    
	  }
	
	
	/**
	 * @param jObject     传入json JSONArray数据
	 * @param name        定位字段
	 * @return 返回String[]包含该数组的所有字符串
	 */
	public static  String[] getStringArray(String jObject,String name){
		JSONArray mArray;
		String[] tmpStrings=null;
		   try {
			   if(name==null){
					mArray = new JSONArray(jObject);
				}else{
					JSONObject mObject=new JSONObject(jObject);
					mArray=mObject.getJSONArray(name);
				}
			// Allocated before filling, so a failure partway leaves the remaining slots null.
			tmpStrings=new String[mArray.length()];
			for(int i=0;i<mArray.length();i++) {
				tmpStrings[i]=mArray.getString(i);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpStrings;
	}
	
	


	/**
	 * @param jArray          传入json JSONArray数据
	 * @param obj             传入想要获取的字段键值数组
	 * @return List<List<Map<String,Object>>>包含字段键值
	 */
	public static  List<List<Map<String, Object>>> jsonNestedArrayToMapLists(String jArray,String obj[]){
		List<List<Map<String,Object>>> nestedMapList=new ArrayList<List<Map<String,Object>>>();
		JSONArray jNestedArray;
		try {   
		   	jNestedArray = new JSONArray(jArray);
			 for(int ii=0;ii<jNestedArray.length();ii++){
				 List<Map<String,Object>> mapList=new ArrayList<Map<String,Object>>();
				 JSONArray mArray=jNestedArray.getJSONArray(ii);
				 for(int j=0;j<mArray.length();j++) {
					 	Map<String, Object> map=new HashMap<String, Object>();
						for(int i=0;i<obj.length;i++){
							// Each key must exist in every inner object or get throws and ends all
							// work; empty-string values are left out, so [[{"a":"","b":1}]] with
							// keys {a,b} gives [[{b=1}]].
							if(!mArray.getJSONObject(j).get(obj[i]).equals("") && mArray.getJSONObject(j).get(obj[i]) != null){
								map.put(obj[i], mArray.getJSONObject(j).get(obj[i]));
							}
						}
						mapList.add(map);
				 }
				 nestedMapList.add(mapList);
		 }
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("jsonArraytoList", "==jsonArraytoList_erro");
		}
		return nestedMapList;   
		}  
	

}
