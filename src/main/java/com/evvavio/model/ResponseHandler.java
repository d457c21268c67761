/*
 * Runs on the Handler's thread. It turns the downloaded result message into a RouteResult and
 * passes it to RouteService's current listener, while STATUS_FAILED sends onRouteError with a
 * fixed message instead.
 */
package com.evvavio.model;

import android.os.Handler;
import android.os.Message;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.JsonUtils;
import com.evvavio.utlis.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收消息的类
 *
 */
class ResponseHandler extends Handler{
	final RouteService owner;
	ResponseHandler(RouteService owner){
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == AppConfig.STATUS_LOADING){
			String result = msg.getData().getString("result");
			RouteResult routeResult = new RouteResult();
			if (result == null || result.equals("error")) {
				this.deliver(routeResult);
				return;
			}
			
			try {
				JSONObject json = new JSONObject(result);
				// A missing code defaults to 1, so only an explicit 0 counts as success and
				// attaches the whole JSON as payload: {"code":0} succeeds, while {"message":"x"}
				// fails with an empty payload.
				routeResult.errorCode = JsonUtils.parseIntOr(json, "code", 1);
				routeResult.errorMessage = JsonUtils.getStringFieldOr(json, "message", "");
				
				if (routeResult.errorCode == 0) {
					routeResult.payload = json;
				}
				this.deliver(routeResult);
			} catch (JSONException e) {
				e.printStackTrace();
				this.deliver(routeResult);
				return;
			}
		}
		else if(msg.what == AppConfig.STATUS_FAILED){
			if (RouteService.getInstance().listener != null){
				RouteService.getInstance().listener.onRouteError(MessageUtils.getMessage(20));
			}
		}
	}
	
	public void deliver(RouteResult result) {
		if (RouteService.getInstance().listener != null){
			RouteService.getInstance().listener.onRouteResult(result);
		}
	}
}
