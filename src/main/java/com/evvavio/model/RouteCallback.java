package com.evvavio.model;

/**
 * 路径规划结果回调
 */
public interface RouteCallback {
	
	/**
	 * 路径返回结果解析
	 * @param obj 结果参数
	 */
	void onRouteResult(RouteResult obj);
	
	/**
	 * 路径规划错误回调
	 * @param message 错误信息
	 */
	void onRouteError(String message);
}
