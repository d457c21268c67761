/*
 * Abstract base for HTTP callbacks that reads, at construction, the concrete type argument T that
 * the subclass supplied and stores it in mtype. A subclass must fix T directly, e.g. new
 * BaseCallback<User>(){...}, and provide onSuccess and onFailure. The onResponse, onRequestBefore
 * and onError hooks have empty default bodies.
 */
package com.torreren.volunteer.utils;

import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseCallback<T>
{
	public abstract void onSuccess(Response response, T t);
	public abstract void onFailure(Request request, IOException e);

	public Type mtype;

	static Type getSuperClassTypeParamter(Class<?> subClass)
	{
		Type superClass = subClass.getGenericSuperclass();
		// A raw subclass has a plain Class as its generic superclass and is rejected here; only
		// the direct superclass is checked, so a subclass of a subclass fails the same way.
		if (superClass instanceof Class)
		{
			throw new RuntimeException("Missing type parameter .");
		}
		ParameterizedType parameterized = (ParameterizedType) superClass;
		// canonicalize gives Gson's own Type implementation, so a parameterized argument such as
		// List<User> stays fully described.
		return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
	}

	/**
	 * 请求成功时调用此方法
	 * 
	 * @param response
	 */
	public void onResponse(String response)
	{

	}

	/**
	 * 请求之前的事件
	 * 
	 * @param request
	 */
	public void onRequestBefore(Request request)
	{

	}

	/**
	 * 请求失败时调用此方法
	 * 
	 * @param response
	 * @param code
	 * @param exception
	 */
	public void onError(Response response, int code, Exception exception)
	{

	}

	public BaseCallback()
	{
		// getClass() returns the runtime subclass, which makes this work for anonymous classes
		// too.
		mtype = getSuperClassTypeParamter(getClass());
	}
}
