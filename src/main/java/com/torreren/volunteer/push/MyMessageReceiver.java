/*
 * Handles Aliyun push callbacks as a broadcast receiver: an arriving notification shows an in-app
 * tip and pings a static listener, and opening or tapping a notification routes the user to a
 * screen. Both routing paths first read the saved login token from shared preferences; an empty
 * token sends the user to LoginActivity instead. The extras arrive as a JSON string with uuid,
 * type and id. Type 1 opens TaskDetailActivity, type 2 opens MyTaskDetailActivity, and any other
 * type opens MessageDetailActivity. The listener set through setNumeCallback is shared by all
 * instances because it is static.
 */
package com.torreren.volunteer.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.torreren.volunteer.activity.LoginActivity;
import com.torreren.volunteer.activity.MessageDetailActivity;
import com.torreren.volunteer.activity.MyTaskDetailActivity;
import com.torreren.volunteer.activity.TaskDetailActivity;
import com.torreren.volunteer.utils.AppManager;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.tip.Util;

import java.util.Map;

import org.json.JSONObject;

public class MyMessageReceiver extends MessageReceiver {
    /**
     * Static so that a screen can register once and be reached from whichever receiver instance
     * the system creates; it stays null until setNumeCallback runs and is never cleared here.
     */
    public static NumeCallback ncbk;
    public static final String REC_TAG = "push_receiver";

    /**
     * Replaces any earlier listener; passing null turns the callback in onNotification off.
     */
    public static void setNumeCallback(NumeCallback callback){
        ncbk=callback;
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 删除推送回调
     *
     * @param context   上下文
     * @param messageId 消息ID
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }

    // SDK的回调消息
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // 处理推送通知
        if (extraMap != null) {
            // Each custom key/value pair of the push is logged only; nothing is kept.
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.i("push_receiver", "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.i("push_receiver", "@收到通知 && 自定义消息为空");
        }
        Log.i("push_receiver", "收到一条推送通知 ： " + title + ", summary:" + summary);
        // The default is an empty string, so a missing token counts as no logged-in user, and then
        // neither the tip nor the callback runs.
        String user = SharedPreferencesUtils.getValue(context, "user", "token", "");
        if (user == null || user.equals("")) {
          
        }else {
            Util util = new Util();
            // The tip is shown over whatever AppManager.currentActivity() returns, so it relies on
            // an activity being in front.
            util.showTips(AppManager.currentActivity(),title,summary);
            if (ncbk!=null){
                // Runs after the tip, once for each notification received while a token is stored;
                // the listener receives no data about the notification.
                ncbk.numCallback();
            }
        }
    }


    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i("push_receiver", "onNotificationClickedWithNoAction ：  : " + title + " : " + summary + " : " + extraMap);
        // Same login check as onNotification, but here a missing token leads to the login screen.
        String user = SharedPreferencesUtils.getValue(context, "user", "token", "");
        if (user == null || user.equals("")) {
            Intent intent = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // These defaults hold when the extras are null, empty or not valid JSON: type 0 falls
            // through to the message detail screen with an empty uuid and id 0.
            String uuid="";
            long id=0;
            int type=0;
            try {
                // optString, optInt and optLong give "" or 0 for absent keys, so JSON without a
                // type also takes the default branch; a parse error is swallowed and leaves every
                // default in place.
                if (extraMap!=null&&!extraMap.equals("")){
                    JSONObject json=new JSONObject(extraMap);
                    uuid = json.optString("uuid");
                      type = json.optInt("type");//type 1 task , type 2 mytask ,type  default
                    id = json.optLong("id");
                }
            }catch (Exception e){

            }

            if (type==1) {
                Intent intent = new Intent(context, TaskDetailActivity.class);
                intent.putExtra("taskid", id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else  if (type==2) {
                Intent intent = new Intent(context, MyTaskDetailActivity.class);
                // The long id is turned into a string and parsed as an int, so an id above
                // 2147483647 throws NumberFormatException here, outside the try.
                intent.putExtra("scheduleId", Integer.parseInt(""+id));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else {
                // Example: extras {"uuid":"a1","type":3} reach this branch with uuid a1 and the
                // push's own title and summary.
                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("summary", summary);
                intent.putExtra("uuid", uuid);
                intent.putExtra("flag", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> map, int openType, String openActivity, String openUrl) {
        Log.i("push_receiver", "onNotificationReceivedInApp ：  : " + title + " : " + summary + "  " + map + " : " + openType + " : " + openActivity + " : " + openUrl);
    }


    /**
     * 消息打开推送的回调
     *
     * @param context 上下文
     * @param title   标题
     * @param summary 概述
     * @param extraMap  额外的
     */

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i("push_receiver", "onNotificationOpened ：  : " + title + " : " + summary + " : " + extraMap);
        // Routing is identical to onNotificationClickedWithNoAction, so a change to the type
        // mapping has to be made in both methods.
        String user = SharedPreferencesUtils.getValue(context, "user", "token", "");
        if (user == null || user.equals("")) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            String uuid="";
            long id=0;
            int type=0;
            try {
                if (extraMap!=null&&!extraMap.equals("")){
                    JSONObject json=new JSONObject(extraMap);
                    uuid = json.optString("uuid");
                    type = json.optInt("type");//type 1 task , type 2 mytask ,type  default
                    id = json.optLong("id");
                }
            }catch (Exception e){

            }
            if (type==1) {
                Intent intent = new Intent(context, TaskDetailActivity.class);
                intent.putExtra("taskid", id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else  if (type==2) {
                Intent intent = new Intent(context, MyTaskDetailActivity.class);
                // The same int conversion as the click path applies, with the same overflow limit
                // on id.
                intent.putExtra("scheduleId", Integer.parseInt(""+id));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else {
                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("summary", summary);
                intent.putExtra("uuid", uuid);
                intent.putExtra("flag", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
    /**
     * Implemented by whoever registers through setNumeCallback; its one method takes no arguments,
     * so the listener learns only that a notification arrived while logged in.
     */
    public interface NumeCallback{
        public void numCallback();
    }
}
