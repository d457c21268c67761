/*
 * Polls a server for the next and last train at one stop and reports the result to a single
 * listener. startUpdateNextTrainInfos records the stop and posts a NextTrainCheckTask on the
 * handler. The task sends a form request, and its reply handler builds the arrival sentences,
 * calls the listener and reposts the task through doNextCheck after a delay taken from the next
 * arrival time. mStopId, lastTime, the listener and the task reference are state shared by these
 * steps. stop() clears the last two, so queued runs are cancelled and replies still in flight
 * reach no one.
 */
package com.evvavio.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.MapConfigManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 下一班列车车次信息管理类
public class DXNextTrainManager {

    /**
     * Public and non-final, so other code can read or replace it directly; getInstance only fills
     * it while it is null.
     */
    public static DXNextTrainManager __instance;

    /**
     * The first caller creates the instance, and with it the handler field, so that caller's
     * thread decides which Looper all polling runs on.
     */
    public static DXNextTrainManager getInstance() {
        if (__instance == null) {
            __instance = new DXNextTrainManager();
        }
        return __instance;
    }


    /**
     * One polling round. The reply Handler is created inside run, so it binds to the Looper of the
     * thread running the task, which is the manager's handler thread.
     */
    class NextTrainCheckTask implements Runnable {
        @Override
        public void run() {
            Map<String, String> reqmap = new HashMap<String, String>();
            // mStopId is read at run time, so the request always names the stop that is current
            // when the task runs.
            reqmap.put("stopId", mStopId);

            // Stamps this request. The copy captured below lets the reply handler see whether a
            // later run has replaced it.
            lastTime = System.currentTimeMillis();
            final long currentTime = lastTime;
            DownloadUtils.postForm(new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // a newer request has been started, discard this response
                    if (currentTime != lastTime) return;

                    // Only this status is read for a result bundle. Any other status counts as a
                    // failed request and is retried after 10 seconds without calling the listener.
                    if (msg.what == AppConfig.STATUS_LOADING) {
                        List<String> lines = new ArrayList<String>();
                        Bundle data = msg.getData();
                        if (data != null) {
                            String ret = data.getString("result");
                            if (ret != null) {
                                try {
                                    JSONObject json = new JSONObject(ret);
                                    String isSuccess = json.optString("ret", "");
                                    // Any ret other than OK, including a missing one read as
                                    // empty, reports null, and this reply schedules no further
                                    // check.
                                    if (isSuccess.equals("OK")) {
                                        JSONObject module = json.optJSONObject("data");
                                        if (module != null) {
                                            String stopId = module.optString("stopId", "");
                                            // A reply for a stop other than the current one is
                                            // dropped with no listener call and no reschedule.
                                            if (!stopId.equals(mStopId)) {
                                                return;
                                            }
                                            JSONObject nextObj = module.optJSONObject("next");
                                            JSONObject finalObj = module.optJSONObject("final");
                                            // With neither train present, the listener gets null
                                            // and no further check is scheduled for this stop.
                                            if (nextObj == null && finalObj == null) {
                                                if (mNextTrainCheckListener != null) {
                                                    mNextTrainCheckListener.onNextTrainCheckNull();
                                                }
                                                return;
                                            }
                                            // Milliseconds until the next train. It stays 0 when
                                            // there is no next object, so a reply with only a last
                                            // train still counts as success.
                                            long time = 0;
                                            if (nextObj != null) {
                                                lines.add("下一班列车将于" + nextObj.optString("time", "") + "到达");
                                                //计算两个时间的时间差值
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                                // Formatting now and parsing it back strips the
                                                // date, so both times fall on the same base day and
                                                // their difference is only the clock-time gap. For
                                                // example, 08:10:00 now and 08:15:30 next give
                                                // 330000 ms.
                                                String currentTimeString = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                                                try {
                                                    Date currentTime = simpleDateFormat.parse(currentTimeString);
                                                    Date nextTime = simpleDateFormat.parse(nextObj.optString("time", ""));
                                                    time = nextTime.getTime() - currentTime.getTime();
                                                    // A time more than half a day behind is after
                                                    // midnight: 23:58 now and 00:03 next give 5 minutes.
                                                    if (time < -12 * 3600 * 1000L) {
                                                        time += 24 * 3600 * 1000L;
                                                    }
                                                    Log.i("NextTrainCheckListener", "time"+time);
                                                    // A negative gap smaller than half a day means the
                                                    // listed train has passed. For example, 08:20:00 now
                                                    // and 08:15:00 next give -300000 ms, so the next
                                                    // check runs in 30 seconds and the listener gets
                                                    // null below. Otherwise the check waits until the
                                                    // arrival time.
                                                    if(time<0){
                                                        doNextCheck(30*1000);
                                                    }else {
                                                        doNextCheck(time);
                                                    }



                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                            // This line is added after the next-train line, so
                                            // when both trains are present the next-train sentence
                                            // comes first.
                                            if (finalObj != null) {
                                                lines.add("最后一班列车将于" + finalObj.optString("time", "") + "到达");
                                            }
                                            Log.i("NextTrainCheckListener", "onNextTrainCheckSuccess: "+mStopId);
                                            // time can only be negative in the passed-train case
                                            // above.
                                            if(time>=0) {
                                                if (mNextTrainCheckListener != null) {
                                                    mNextTrainCheckListener.onNextTrainCheckSuccess(lines);
                                                }
                                            }else {
                                                if (mNextTrainCheckListener != null) {
                                                    mNextTrainCheckListener.onNextTrainCheckNull();
                                                }
                                            }
                                        } else {
                                            if (mNextTrainCheckListener != null) {
                                                mNextTrainCheckListener.onNextTrainCheckNull();
                                            }
                                        }
                                    } else {
                                        if (mNextTrainCheckListener != null) {
                                            mNextTrainCheckListener.onNextTrainCheckNull();
                                        }
                                    }
                                    // Every parsed reply returns here, so the fallback null call
                                    // below fires only when the bundle or its result string is
                                    // missing.
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if(mNextTrainCheckListener!=null){
                                        mNextTrainCheckListener.onNextTrainCheckNull();
                                    }
                                    return;
                                }
                            }
                        }

                        //接口出错
                        if(mNextTrainCheckListener!=null){
                            mNextTrainCheckListener.onNextTrainCheckNull();
                        }







                    }else{//请求出错
                        doNextCheck(10*1000);
                        return;
                    }

                }
            }, REQUEST_NEXT_TRAIN_URL, reqmap, "UTF-8");
        }

    }

    //下一班车次信息回调函数的借口类
    public interface NextTrainCheckListener {
        /**
         * Receives one or two arrival sentences, with the next train first when present.
         */
        void onNextTrainCheckSuccess(List<String> data);

        /**
         * Called when a reply is empty, not OK, unparsable or names a train that has passed. It is
         * not called for other message statuses, which are retried instead.
         */
        void onNextTrainCheckNull();
    }


    /**
     * @brief 查询下一班次的URL
     */
    String REQUEST_NEXT_TRAIN_URL = MapConfigManager.getInstance().getServerUrl() + "trainSchedule/getNextTrainInfo";

    /**
     * The stop being polled. Reply handlers compare the returned stopId against it.
     */
    String mStopId = "";

    /**
     * removeCallbacks matches by instance, so the old task's pending post has to be removed before
     * the field is replaced. Otherwise that post could no longer be cancelled and would still run.
     */
    public void startUpdateNextTrainInfos(String stopId) {
        mStopId = stopId;
        if (mNextTrainCheckTask != null) {
            handler.removeCallbacks(mNextTrainCheckTask);
            mNextTrainCheckTask = new NextTrainCheckTask();
        } else {
            mNextTrainCheckTask = new NextTrainCheckTask();
        }
        // Posted with no delay, so the first request goes out on the handler queue's next turn.
        handler.post(mNextTrainCheckTask);
    }

    /**
     * Clearing the task makes doNextCheck a no-op, and clearing the listener silences replies
     * still in flight. A later restart therefore needs setNextTrainCheckListener again.
     */
    public void stop() {
        if (mNextTrainCheckTask != null) {
            handler.removeCallbacks(mNextTrainCheckTask);
        }
        mNextTrainCheckTask = null;
        mNextTrainCheckListener = null;
    }

    NextTrainCheckListener mNextTrainCheckListener = null;
    /**
     * Start time in milliseconds of the latest request, shared by the task and its reply handler.
     */
    long lastTime = 0;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * the instance.
     */
    private Handler handler = new Handler();
    private NextTrainCheckTask mNextTrainCheckTask = null;

    public void setNextTrainCheckListener(NextTrainCheckListener mNextTrainCheckListener) {
        this.mNextTrainCheckListener = mNextTrainCheckListener;
    }

    /**
     * Reposts whatever task is current rather than the one whose reply called it, so after a
     * restart the delay applies to the new stop's task.
     */
    public void doNextCheck(long sleepTime) {
        if (mNextTrainCheckTask != null) {
            handler.postDelayed(mNextTrainCheckTask, sleepTime);
        }
    }


}
