/*
 * Turns an object into a map from field name to field value using reflection over its own class
 * and its direct superclass only. A superclass field with the same name as a subclass field
 * overwrites the subclass value, because the parent loop runs second. Static fields are included
 * as well.
 */
package com.torreren.volunteer.utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BeanUtil
{

	@SuppressWarnings("rawtypes")
	public static Map<String, Object> beanToMap(Object object)
	{

		// A null object throws NullPointerException at the getClass call that follows.
		Map<String, Object> map = new HashMap<String, Object>();
		// 得到类对象
		Class userCla = (Class) object.getClass();
		/* 得到类中的所有属性集合 */
		Class userCla1 = (Class) userCla.getSuperclass();/* 得到父类 */
		Field[] fs = userCla.getDeclaredFields();
		Field[] fs1 = null;
		// For an ordinary class the superclass is at least Object, which declares no fields, so
		// the second loop adds nothing then.
		if (userCla1 != null)
		{
			fs1 = userCla1.getDeclaredFields();
		}
		try
		{
			for (int i = 0; i < fs.length; i++)
			{
				Field f = fs[i];
				// setAccessible lets private fields be read as well.
				f.setAccessible(true); // 设置些属性是可以访问的
				Object val = f.get(object);// 得到此属性的值
				// 设置键值
				map.put(f.getName(), val);
			}
			// 设置父类键值
			if (fs1 != null)
			{
				for (int j = 0; j < fs1.length; j++)
				{
					Field f1 = fs1[j];
					f1.setAccessible(true); // 设置些属性是可以访问的
					Object val1 = f1.get(object);
					map.put(f1.getName(), val1);
				}
			}
		}
		catch (IllegalAccessException e)
		{
			// An access failure ends both loops, and the partly filled map is still returned.
			e.printStackTrace();
		}
		return map;
	}
}
