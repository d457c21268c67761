/*
 * Keeps a per-building, per-radio (WiFi or BLE) cache of fingerprint download state and drives its
 * download as a chain of DownloadTask steps run on two HandlerThreads, one behind taskHandler and
 * one behind httpHandler. Callers queue tasks through downloadBuilding, downloadFinger,
 * downloadMacs or requestClearCache, and dispatchTask routes each task by its workType to
 * checkVersion, decodeVersionTask, downloadFingerTask, decodeFinger, checkDownloaded or
 * clearCache. Each step updates the BuildingFinger held in buildingFingers and then either
 * requeues the task with a new workType, posts it to httpHandler for a fetch, or reports to the
 * caller's Handler. init must run before the download entry points, because it creates the maps
 * and the threads. Teardown waits until both the download side and the location side have released
 * the singleton.
 */
package com.velsanix.location.download;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.velsanix.location.constant.Configuration;
import com.velsanix.location.constant.NetworkType;
import com.velsanix.location.constant.SegmentSize;
import com.velsanix.location.entity.BleDeviceRecord;
import com.velsanix.location.entity.MacInfoList;
import com.velsanix.location.locator.JNIWrapper;
import com.velsanix.foundation.utils.DebugLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DownloadManager
{
    /**
     * Each server response begins with one of these shorts. decodeVersion accepts only the VERSION
     * pair and decodeFingerData only the DOWNLOAD pair, and each also requires the action to match
     * the task's fingerType. For example, a BLE task that receives WIFI_DOWNLOAD_ACTION is marked
     * DownloadError.
     */
    static final short BLE_DOWNLOAD_ACTION    = 0x100;
    static final short WIFI_DOWNLOAD_ACTION   = 0x0;
    static final short BLE_VERSION_ACTION     = 0x101;
    static final short WIFI_VERSION_ACTION    = 0x01;

    /**
     * postTaskDelayed sends MSG_EXECUTE_TASK with the DownloadTask as the message object, and it
     * sends it to both taskHandler and httpHandler.
     */
    public static final int MSG_EXECUTE_TASK = 100;
    public static final int MSG_PROCESS_RESULT = 101;

    /** 自动判定原因 */
    public static final int REASON_AUTO                        = -100;
    /** 没有网络连接 */
    public static final int REASON_NO_NETWORK                  = -101;
    /** 网络连接不被允许(网络类型不被允许) */
    public static final int REASON_WRONG_NETWORK               = -102;
    /** 网络可用且网络类型允许时的其他原因 */
    public static final int REASON_NETWORK_DENIED              = -103;

    /**
     * These are aliases, so MSG_SEND_TASK has the same value as MSG_EXECUTE_TASK and MSG_FINISH
     * has the same value as MSG_PROCESS_RESULT. MSG_STOP is the one extra code, and only the
     * destroy paths send it to taskHandler.
     */
    static final int MSG_SEND_TASK = MSG_EXECUTE_TASK;
    static final int MSG_STOP = 104;
    static final int MSG_FINISH = MSG_PROCESS_RESULT;

    /**
     * The field is volatile so that the unlocked first check in getInstance sees a fully
     * constructed instance. reset sets it back to null.
     */
    public static volatile DownloadManager sInstance = null;

    /**
     * All of these stay null until init creates them. Tasks run in the order they are queued on
     * the single looper of each thread.
     */
    HandlerThread                                     taskThread;
    Handler                                           taskHandler;
    HandlerThread                                     httpThread;
    Handler                                           httpHandler;
    Configuration                                     configuration;
    /**
     * Raw lists created by init; in this class they are only read, by dumpState.
     */
    ArrayList                                         waitingTasks;
    ArrayList                                         runningTasks;
    /**
     * cancel sets this flag and downloadFinger clears it. While it is set, postTaskDelayed drops
     * LOW-priority CHECKVERSION and DOWNLOADFINGER tasks, which stops follow-up batches from being
     * queued.
     */
    boolean                       cancelled         = false;
    /**
     * The callbacks are built when the field is initialised, with this instance, and init attaches
     * them to the two Handlers.
     */
    Handler.Callback                               httpCallback       = new HttpHandlerCallback(this);
    Handler.Callback                               taskCallback       = new TaskHandlerCallback(this);

    /**
     * Teardown runs only when both flags are true, and both start true. downloadFinger clears
     * destroyByDownload, so an active download holds off destruction until destroyByDownload() is
     * called. Callers block on destroyCondition until reset() opens it.
     */
    static ConditionVariable                          destroyCondition   = new ConditionVariable();
    static boolean                                    destroyByDownload  = true;
    static boolean                                    destroyByLocation  = true;

    /**
     * Maps a building id to one BuildingFinger per NetworkType. prepareFinger creates the entries,
     * and clearCache resets their statuses without removing any entry.
     */
    HashMap<String, HashMap<NetworkType, BuildingFinger>>  buildingFingers;

    /**
     * Builds a text report for one building. When DebugLog is enabled it logs a marker and returns
     * an empty string straight away. Otherwise, for each fingerType it appends a line in the form
     * building id, then the type, then downloaded/downloading/total counts. For example, 3/1/10
     * means 10 MAC entries, of which 3 are Downloaded and 1 is Downloading. The report ends with
     * every waiting task and running task.
     */
    public static String dumpState(String buildingId)
    {
        if (DebugLog.isEnabled())
        {
            DebugLog.log("DebugString");
            return "";
        }
        DebugLog.log("mInstance=" + sInstance);
        StringBuffer stringBuffer = new StringBuffer();
        if (sInstance == null)
        {
            return stringBuffer.append("mInstance=" + sInstance).toString();
        }
        try
        {
            stringBuffer.append("Finger infos in memory:");
            Set<Map.Entry<String, HashMap<NetworkType, BuildingFinger>>> set = sInstance.buildingFingers.entrySet();
            Iterator<Map.Entry<String, HashMap<NetworkType, BuildingFinger>>> iterator1 = set.iterator();
            while (iterator1.hasNext())
            {
                Map.Entry<String, HashMap<NetworkType, BuildingFinger>> entry = iterator1.next();
                // Only the requested building is reported. A null buildingId throws here, and the
                // catch below turns that into the report's last line.
                if (!buildingId.equals(entry.getKey()))
                {
                    continue;
                }
                Set<Map.Entry<NetworkType, BuildingFinger>> set2 = entry.getValue().entrySet();
                Iterator<Map.Entry<NetworkType, BuildingFinger>> iterator2 = set2.iterator();
                while (iterator2.hasNext())
                {
                    Map.Entry<NetworkType, BuildingFinger> entry2 = iterator2.next();
                    int count = 0;
                    int downloadedCount = 0;
                    int downloadingCount = 0;
                    if (!com.velsanix.location.util.DataUtils.isEmpty(entry2.getValue().downloadStatusMap))
                    {
                        count = entry2.getValue().downloadStatusMap.size();
                        Iterator<Map.Entry<String, DownloadStatus>> iterator = entry2.getValue().downloadStatusMap.entrySet().iterator();
                        while (iterator.hasNext())
                        {
                            Map.Entry<String, DownloadStatus> entry3 = iterator.next();
                            if (entry3.getValue() == DownloadStatus.Downloaded)
                            {
                                ++downloadedCount;
                            }
                            else if (entry3.getValue() == DownloadStatus.Downloading)
                            {
                                ++downloadingCount;
                            }
                        }
                    }
                    stringBuffer.append("\n" + entry.getKey() + "(" + entry2.getKey() + "):" + downloadedCount + "/" + downloadingCount + "/" + count);
                }
            }
            for (final DownloadTask data: (ArrayList<DownloadTask>) sInstance.waitingTasks)
            {
                DebugLog.log(data.toString());
                stringBuffer.append("\n" + data);
            }
            for (final DownloadTask data: (ArrayList<DownloadTask>) sInstance.runningTasks)
            {
                DebugLog.log(data.toString());
                stringBuffer.append("\n" + data);
            }
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
            stringBuffer.append("\n" + t.toString());
        }
        return stringBuffer.toString();
    }

    /**
     * Under the class lock, this records that the download side is finished. If the location side
     * has already released, it cancels, queues a single MSG_STOP and blocks until reset() opens
     * destroyCondition. The condition is closed before the message is sent, so an earlier open
     * cannot let block() return early. removeMessages keeps at most one MSG_STOP in the queue. The
     * native engine is then stopped even when no instance exists.
     */
    public static void destroyByDownload()
    {
        try
        {
            synchronized (DownloadManager.class)
            {
                destroyByDownload = true;
                DebugLog.log("mDestroyByDownload:" + destroyByDownload + ", mDestroyByLocation:" + destroyByLocation);
                if (destroyByLocation)
                {
                    if (sInstance != null)
                    {
                        sInstance.cancel();
                        destroyCondition.close();
                        sInstance.taskHandler.removeMessages(MSG_STOP);
                        sInstance.taskHandler.sendEmptyMessage(MSG_STOP);
                        destroyCondition.block();
                    }
                    JNIWrapper.stop(false);
                }
            }
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
        }
    }

    /**
     * The location-side counterpart to destroyByDownload. It runs the same cancel-and-wait
     * sequence, but only when the download side has also released, and it does not stop the native
     * engine. It returns destroyByDownload, so true tells the caller that the download side had
     * already let go.
     */
    public static boolean releaseByLocation()
    {
        try
        {
            synchronized (DownloadManager.class)
            {
                destroyByLocation = true;
                DebugLog.log("mDestroyByDownload:" + destroyByDownload + ", mDestroyByLocation:" + destroyByLocation);
                if (destroyByDownload)
                {
                    if (sInstance != null)
                    {
                        sInstance.cancel();
                        destroyCondition.close();
                        sInstance.taskHandler.removeMessages(MSG_STOP);
                        sInstance.taskHandler.sendEmptyMessage(MSG_STOP);
                        destroyCondition.block();
                    }
                }
            }
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
        }
        return destroyByDownload;
    }

    /**
     * Cancels, quits both looper threads (Looper.quit drops any messages still queued), clears the
     * singleton and opens destroyCondition so that any caller blocked in a destroy method can
     * continue. The next getInstance builds a fresh, uninitialised instance, which needs init
     * again.
     */
    static void reset()
    {
        DebugLog.log("mInstance:" + sInstance + ", mDestroyByDownload:" + destroyByDownload + ", mDestroyByLocation:" + destroyByLocation);
        if (sInstance != null)
        {
            sInstance.cancel();
            sInstance.httpThread.quit();
            sInstance.taskThread.quit();
        }
        sInstance = null;
        destroyCondition.open();
    }

    /**
     * Double-checked lazy creation under the class lock. The returned instance has no
     * configuration or threads until init is called on it.
     */
    public static DownloadManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized (DownloadManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Throws unless init has supplied a configuration and both threads are still running. An
     * instance whose threads were quit by reset fails the second check.
     */
    private void checkInitialized()
    {
        if (configuration == null)
        {
            throw new IllegalStateException("DownloadManager must be init with Configuration before using");
        }

        if (!taskThread.isAlive() || !httpThread.isAlive())
        {
            throw new IllegalStateException("DownloadManager threads are not alive!");
        }
    }

    /**
     * Only the callback fields are set here; every collection, thread and handler waits for init.
     */
    DownloadManager()
    {
        DebugLog.log("DownloadManager ctor");
    }

    /**
     * Clears any pending MSG_FINISH on that handler first, so at most one finish message is queued
     * at a time.
     */
    public DownloadResult notifyFinish(Handler handler)
    {
        if (sInstance == null)
        {
            DebugLog.log("mInstance == null");
            return DownloadResult.ERROR;
        }
        handler.removeMessages(MSG_FINISH);
        handler.obtainMessage(MSG_FINISH).sendToTarget();
        return DownloadResult.OK;
    }

    public DownloadResult postTask(Handler handler, DownloadTask task)
    {
        return postTaskDelayed(handler, task, 0);
    }

    /**
     * A task is dropped only when all three conditions hold: cancelled is set, its priority is
     * LOW, and its workType is CHECKVERSION or DOWNLOADFINGER. For example, after cancel() a LOW
     * DOWNLOADFINGER follow-up is only logged, while HIGH tasks and CLEARCACHE tasks are still
     * sent. The method returns OK whether or not the task was sent.
     */
    public DownloadResult postTaskDelayed(Handler handler, DownloadTask task, int delayMillis)
    {
        if (sInstance == null)
        {
            DebugLog.log("mInstance == null");
            return DownloadResult.ERROR;
        }
        if (!cancelled || task.priority != Priority.LOW || (
                task.workType != WorkType.CHECKVERSION &&
                task.workType != WorkType.DOWNLOADFINGER
                ))
        {
            handler.sendMessageDelayed(Message.obtain(handler, MSG_EXECUTE_TASK, task), delayMillis);
        }
        else
        {
            DebugLog.log("mCancelDownload=" + cancelled + ", mPriority=" + task.priority +
                    ", mWorkType=" + task.workType);
        }
        return DownloadResult.OK;
    }

    /**
     * Parses a version response from task.data. The layout is: short action, an int it skips, int
     * status (must be 0), an int it skips, byte online, building-id string, int server version,
     * byte sceneId, int count, an int it skips, a one-byte key length, and then count keys of that
     * length, each followed by a byte it skips. Every failure sets versionStatus to DownloadError
     * and returns ERROR. On success task.data is trimmed to the bytes from the version field
     * through the last key.
     */
    public DownloadResult decodeVersion(DownloadTask task)
    {
        try
        {
            // A status other than Downloading is only logged; parsing continues anyway.
            if (task.buildingFinger.versionStatus != DownloadStatus.Downloading)
            {
                DebugLog.log("" + task.buildingFinger.versionStatus);
            }
            // Any response type other than RESPONSE_ALL is treated as a failed version check.
            if (task.responseType != ResponseType.RESPONSE_ALL)
            {
                task.buildingFinger.versionStatus = DownloadStatus.DownloadError;
                return DownloadResult.ERROR;
            }

            ByteBuffer byteBuffer = ByteBuffer.wrap(task.data);
            short action = byteBuffer.getShort();
            if (!(task.fingerType == NetworkType.WIFI && action == WIFI_VERSION_ACTION) &&
                !(task.fingerType == NetworkType.BLE && action == BLE_VERSION_ACTION))
            {
                DebugLog.log("action:" + action);
                task.buildingFinger.versionStatus = DownloadStatus.DownloadError;
                return DownloadResult.ERROR;
            }

            byteBuffer.getInt();
            int status = byteBuffer.getInt();
            if (status != 0)
            {
                DebugLog.log("status:" + status);
                task.buildingFinger.versionStatus = DownloadStatus.DownloadError;
                return DownloadResult.ERROR;
            }

            byteBuffer.getInt();
            // online 0 means the server has no version record. The finger is then marked
            // Downloaded with an empty MAC map and serverVersion 0, which fetchFingers later
            // reports as NOTHING. Any online value other than 0 or 1 is an error.
            int online = byteBuffer.get();
            if (online == 0)
            {
                DebugLog.log("There is no versioninfos. online:" + online);
                task.buildingFinger.versionStatus     = DownloadStatus.Downloaded;
                task.buildingFinger.downloadStatusMap.clear();
                task.buildingFinger.serverVersion      = 0;
                return DownloadResult.OK;
            }

            if (online != 1)
            {
                DebugLog.log("online:" + online);
                task.buildingFinger.versionStatus = DownloadStatus.DownloadError;
                return DownloadResult.ERROR;
            }

            String bid = com.velsanix.location.util.DataUtils.readString(byteBuffer);
            // A response for a different building is rejected, so a stale reply cannot overwrite
            // this finger.
            if (!bid.equals(task.buildingId))
            {
                DebugLog.log("bid:" + bid + ", mBuildingId:" + task.buildingId);
                task.buildingFinger.versionStatus = DownloadStatus.DownloadError;
                return DownloadResult.ERROR;
            }
            // The slice saved later starts here, at the version int, rather than at the response
            // header.
            int val_off = byteBuffer.position();
            task.buildingFinger.serverVersion = byteBuffer.getInt();
            task.buildingFinger.versionStatus = DownloadStatus.Downloaded;
            // When the versions differ, the old statuses are dropped before the server's key list
            // below is written back into the map.
            if (task.buildingFinger.serverVersion != task.buildingFinger.clientVersion)
            {
                DebugLog.log("mClientVersion:" + task.buildingFinger.clientVersion + ", mServerVersion:" + task.buildingFinger.serverVersion);
                task.buildingFinger.downloadStatusMap.clear();
            }
            // sceneId takes one byte in the response. loadFingerFromDb reads it from the native
            // record as an int.
            task.buildingFinger.sceneId = byteBuffer.get();
            int count = byteBuffer.getInt();
            if (count == 0)
            {
                return DownloadResult.OK;
            }

            byteBuffer.getInt();
            // The single key length read here applies to every key in the list. Keys are
            // uppercased so they match the uppercased MACs that decodeFingerData stores.
            byte key_len = byteBuffer.get();
            for (int i = 0; i < count; ++i)
            {
                String macRead = com.velsanix.location.util.DataUtils.readString(byteBuffer, key_len);
                macRead = macRead.toUpperCase();
                byteBuffer.get();
                // Every listed key is put as NotDownload, whatever status it had before, for both
                // version actions.
                if (action == WIFI_VERSION_ACTION)
                {
                    task.buildingFinger.downloadStatusMap.put(macRead, DownloadStatus.NotDownload);
                }
                else if (action == BLE_VERSION_ACTION)
                {
                    task.buildingFinger.downloadStatusMap.put(macRead, DownloadStatus.NotDownload);
                }
            }

            // Keeps the bytes from val_off up to the current position, so task.data holds the
            // version, sceneId, count and key list without the header fields.
            task.data = com.velsanix.foundation.utils.DownloadUtils.copyRange(task.data, val_off, byteBuffer.position());
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
            task.buildingFinger.versionStatus = DownloadStatus.DownloadError;
            return DownloadResult.ERROR;
        }
        return DownloadResult.OK;
    }

    /**
     * Reports to the caller's Handler with what set to the result code, arg1 set to 0, arg2 set to
     * 1 for BLE and 2 otherwise, and the building id as the object. A failure to send, such as a
     * null handler, is only logged.
     */
    public DownloadResult sendResult(final DownloadTask task, int result)
    {
        try
        {
            task.handler.obtainMessage(result, 0, task.fingerType == NetworkType.BLE?1:2, task.buildingId).sendToTarget();
            DebugLog.log(task.toString() + ",result:" + result);
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
        }
        return DownloadResult.OK;
    }

    /**
     * With REASON_AUTO the reason is derived from the network at call time. Network type 0 gives
     * REASON_NO_NETWORK. A network not allowed for task.network gives REASON_WRONG_NETWORK.
     * Anything else gives REASON_NETWORK_DENIED. Any other reason value passes through unchanged,
     * and callers in this class also pass retry counts and the literals 100 and 101 as reasons.
     */
    public DownloadResult sendResultWithReason(final DownloadTask task, int result, int reason)
    {
        if (reason == DownloadManager.REASON_AUTO)
        {
            if (com.velsanix.location.util.NetworkUtils.getNetworkType() == 0)
            {
                reason = REASON_NO_NETWORK;
            }
            else if (!com.velsanix.location.util.NetworkUtils.isNetworkAllowed(task.network))
            {
                reason = REASON_WRONG_NETWORK;
            }
            else
            {
                reason = REASON_NETWORK_DENIED;
            }
        }
        try
        {
            task.handler.obtainMessage(result, reason, task.fingerType == NetworkType.BLE?1:2, task.buildingId).sendToTarget();
            DebugLog.log(task.toString() + ",result:" + result + ",reason:" + reason);
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
        }
        return DownloadResult.OK;
    }

    /**
     * Attaches the cached BuildingFinger for the task's building and fingerType. It returns CANCEL
     * when one is already attached. With create it builds any missing building map and finger, so
     * the task always leaves with a finger. Without create, a missing entry leaves buildingFinger
     * null.
     */
    public DownloadResult prepareFinger(DownloadTask data, boolean create)
    {
        if (data.buildingFinger != null)
        {
            DebugLog.log("mBuildingFinger had been loaded, task.mBuildingFinger != null");
            return DownloadResult.CANCEL;
        }

        HashMap<NetworkType, BuildingFinger> fingers = buildingFingers.get(data.buildingId);
        if (fingers != null)
        {
            data.buildingFinger = fingers.get(data.fingerType);
            if (data.buildingFinger != null)
            {
                DebugLog.log(data.buildingFinger.toString());
            }
        }
        else if (create)
        {
            DebugLog.log("create ");
            fingers = new HashMap<NetworkType, BuildingFinger>();
            buildingFingers.put(data.buildingId, fingers);
        }

        if (data.buildingFinger == null && create)
        {
            DebugLog.log("task.mBuildingFinger == null && create");
            data.buildingFinger = new BuildingFinger(this);
            fingers.put(data.fingerType, data.buildingFinger);
        }
        return DownloadResult.OK;
    }

    /**
     * Queues three tasks on the same taskHandler with no delay: a clear-cache task, then BLE, then
     * WiFi. The looper runs them in that order, so the cache is reset before either download task
     * runs. Only the WiFi result is returned.
     */
    public DownloadResult downloadBuilding(String buildingId, int downloadNetwork, Handler handler)
    {
        DebugLog.log("download building data:" + buildingId);
        checkInitialized();
        requestClearCache();
        downloadFinger(buildingId, NetworkType.BLE, downloadNetwork, handler);
        return downloadFinger(buildingId, NetworkType.WIFI, downloadNetwork, handler);
    }

    /**
     * checkInitialized sits outside the try, so its IllegalStateException reaches the caller. This
     * method clears both destroyByDownload and cancelled, so teardown now waits for
     * destroyByDownload() and LOW-priority follow-ups are no longer dropped. workType is left at
     * whatever the DownloadTask constructor assigns, while originWorkType records that the chain
     * should end in a finger download.
     */
    public DownloadResult downloadFinger(String buildingId, NetworkType fingerType, int downloadNetwork, Handler handler)
    {
        checkInitialized();
        try
        {
            if (sInstance == null)
            {
                DebugLog.log("mInstance == null");
                return DownloadResult.ERROR;
            }
            destroyByDownload = false;
            if (TextUtils.isEmpty(buildingId))
            {
                DebugLog.log("bid is empty");
                return DownloadResult.ERROR;
            }

            cancelled = false;
            DownloadTask task  = new DownloadTask(this);
            task.originWorkType = WorkType.DOWNLOADFINGER;
            task.buildingId     = buildingId;
            task.fingerType     = fingerType;
            task.network        = downloadNetwork;
            task.handler        = handler;

            postTask(taskHandler, task);
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
            return DownloadResult.ERROR;
        }
        return DownloadResult.OK;
    }

    /**
     * Queues a HIGH-priority ISDOWNLOADED check for the given MACs. This method has no
     * checkInitialized call. Before init, taskHandler is null, so the send throws, the catch logs
     * it and ERROR is returned.
     */
    public DownloadResult downloadMacs(String bid, NetworkType fingerType, MacInfoList macInfos, Handler handler)
    {
        try
        {
            if (sInstance == null)
            {
                DebugLog.log("mInstance == null");
                return DownloadResult.ERROR;
            }
            if (com.velsanix.location.util.DataUtils.isEmpty(bid))
            {
                DebugLog.log("bid is empty:" + bid);
                return DownloadResult.ERROR;
            }
            final DownloadTask task = new DownloadTask(this);
            task.priority      = Priority.HIGH;
            task.originWorkType = WorkType.DOWNLOADFINGER;
            task.workType      = WorkType.ISDOWNLOADED;
            task.buildingId     = bid;
            task.fingerType     = fingerType;
            task.macInfos       = macInfos;
            task.handler        = handler;
            postTask(taskHandler, task);
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
            return DownloadResult.ERROR;
        }
        return DownloadResult.OK;
    }

    /**
     * Synchronized, so two concurrent inits cannot interleave. Each thread is started before
     * getLooper is called, because getLooper waits for a started thread's looper. After this call,
     * tasks on each Handler run one at a time on their own thread.
     */
    public synchronized void init(Configuration configuration)
    {
        if (configuration == null)
        {
            throw new IllegalArgumentException("OnlineLocator onlineConfiguration can not be initialized with null");
        }
        DebugLog.log("Initialize DownloadManager..." + configuration.describe());
        this.configuration = configuration;
        waitingTasks = new ArrayList();
        runningTasks = new ArrayList();
        buildingFingers = new HashMap();
        taskThread  = new HandlerThread("DownloadManager");
        taskThread.start();
        taskHandler = new Handler(taskThread.getLooper(), taskCallback);
        httpThread  = new HandlerThread("DownloadHttp");
        httpThread.start();
        httpHandler = new Handler(httpThread.getLooper(), httpCallback);
        DebugLog.log(" DownloadManager was Initialized");
    }

    /**
     * Decides whether the version must be fetched. Downloaded gives OK, Downloading gives EXIST,
     * and any status other than NotDownload or DownloadError gives CANCEL. For NotDownload or
     * DownloadError it fetches when a version is already known or the network is allowed: it marks
     * the finger Downloading, sets the config key and builds a URL from serverVersion, then
     * returns PROGRESS. For example, serverVersion 0 on a disallowed network gives CANCEL.
     */
    public DownloadResult checkStatus(DownloadTask data)
    {
        DebugLog.log("mCheckStatus=" + data.buildingFinger.versionStatus);
        if (data.buildingFinger.versionStatus == DownloadStatus.Downloaded)
        {
            return DownloadResult.OK;
        }
        if (data.buildingFinger.versionStatus == DownloadStatus.Downloading)
        {
            return DownloadResult.EXIST;
        }
        if (data.buildingFinger.versionStatus != DownloadStatus.NotDownload &&
            data.buildingFinger.versionStatus != DownloadStatus.DownloadError)
        {
            return DownloadResult.CANCEL;
        }
        if (data.buildingFinger.serverVersion != 0 || com.velsanix.location.util.NetworkUtils.isNetworkAllowed(data.network))
        {
            data.buildingFinger.versionStatus = DownloadStatus.Downloading;
            data.configKey = getConfigKey(data);
            data.url = DownloadUrls.build(data.buildingId, data.fingerType == NetworkType.WIFI, data.buildingFinger.serverVersion);
            DebugLog.log("checkBuildingFinger" + data.toString());
            return DownloadResult.PROGRESS;
        }
        DebugLog.log("mServerVersion=" + data.buildingFinger.serverVersion + ", mDownloadNetwork=" + data.network + ", " + com.velsanix.location.util.NetworkUtils.isNetworkAllowed(data.network) + ", " + com.velsanix.location.util.NetworkUtils.getNetworkType());
        return DownloadResult.CANCEL;
    }

    /**
     * Runs the CHECKVERSION step: attach the finger, load it from the native store once, then ask
     * checkStatus. PROGRESS hands the task to httpHandler. EXIST means another task is already
     * fetching, and both cases return PROGRESS without reporting anything.
     */
    public DownloadResult checkVersion(DownloadTask data)
    {
        prepareFinger(data, true);
        loadFingerFromDb(data);
        DownloadResult result = checkStatus(data);
        DebugLog.log(data.toString());
        if (result == DownloadResult.PROGRESS)
        {
            postTask(httpHandler, data);
            return DownloadResult.PROGRESS;
        }
        else if (result == DownloadResult.EXIST)
        {
            return DownloadResult.PROGRESS;
        }

        // With the version already known, a HIGH-priority task also pushes sceneId to the native
        // locator. A chain that started as a download continues as DOWNLOADFINGER; any other chain
        // reports 600. A finger left in NotDownload or DownloadError after a CANCEL reports 601,
        // with the reason derived automatically.
        if (data.buildingFinger.versionStatus == DownloadStatus.Downloaded)
        {
            if (data.priority == Priority.HIGH)
            {
                JNIWrapper.jniLocSetScene(data.buildingFinger.sceneId);
            }

            if (data.originWorkType == WorkType.DOWNLOADFINGER)
            {
                data.workType = WorkType.DOWNLOADFINGER;
                postTask(taskHandler, data);
            }
            else
            {
                sendResult(data, 600);
            }
        }
        else if (data.buildingFinger.versionStatus != DownloadStatus.Downloading)
        {
            DebugLog.log("task.mBuildingFinger.mCheckStatus != DownloadStatus.Downloading :  " + data.buildingFinger.versionStatus);
            sendResultWithReason(data, 601, DownloadManager.REASON_AUTO);
        }

        return DownloadResult.OK;
    }

    /**
     * Resets every cached finger so that the next loadFingerFromDb reloads it from the native
     * store. Versions, versionStatus and fingerStatus are left as they are. The task itself is
     * only logged.
     */
    public DownloadResult clearCache(DownloadTask task)
    {
        DebugLog.log(task.toString());
        Iterator<HashMap<NetworkType, BuildingFinger>> iterator = buildingFingers.values().iterator();
        while (iterator.hasNext())
        {
            Iterator<BuildingFinger> iterator2 = iterator.next().values().iterator();
            while (iterator2.hasNext())
            {
                BuildingFinger buildingFinger = iterator2.next();
                buildingFinger.loaded = false;
                buildingFinger.downloadStatusMap.clear();
                DebugLog.log(buildingFinger.toString());
            }
        }
        return DownloadResult.OK;
    }

    /**
     * Only sets the flag that postTaskDelayed checks. Tasks already queued or in flight still run.
     */
    public DownloadResult cancel()
    {
        cancelled = true;
        DebugLog.log("mCancelDownload=" + cancelled);
        return DownloadResult.OK;
    }

    /**
     * Runs the DECODEFINGER step. After parsing, each MAC that was requested but is not Downloaded
     * is put back to NotDownload so a later batch can pick it up. On success the trimmed data is
     * saved, and the task is requeued as a LOW-priority DOWNLOADFINGER to fetch the next batch
     * before 1604 is reported.
     */
    public DownloadResult decodeFinger(DownloadTask task)
    {
        decodeFingerData(task);
        DebugLog.log(task.toString());

        for (BleDeviceRecord macinfo:task.macInfos.records)
        {
            if (task.buildingFinger.downloadStatusMap.get(macinfo.mac) != DownloadStatus.Downloaded)
            {
                task.buildingFinger.downloadStatusMap.put(macinfo.mac, DownloadStatus.NotDownload);
            }
        }
        if (task.buildingFinger.fingerStatus == DownloadStatus.Downloaded)
        {
            saveFingerToDb(task);
            task.buildingFinger.fingerStatus = DownloadStatus.NotDownload;
            task.workType = WorkType.DOWNLOADFINGER;
            task.priority = Priority.LOW;
            task.macInfos.release();
            // Because the task is now LOW priority, postTaskDelayed drops this follow-up once
            // cancel() has run, and that stops the batch loop.
            postTask(taskHandler, task);
            sendResultWithReason(task, 1604, 101);
        }
        else if (task.buildingFinger.fingerStatus == DownloadStatus.DownloadError)
        {
            // The retry count grows on each failure. HIGH tasks retry after 1 s while the count is
            // below 3, and LOW tasks retry after 2 s while it is below 10. For example, a HIGH
            // task is retried after its first and second failures and stops on the third. 603 is
            // reported on every failure, with the retry count as the reason.
            task.retryCount += 1;
            task.workType = WorkType.DOWNLOADFINGER;
            if (task.priority == Priority.HIGH && task.retryCount < 3)
            {
                postTaskDelayed(taskHandler, task, 1000);
            }
            else if (task.priority == Priority.LOW && task.retryCount < 10)
            {
                postTaskDelayed(taskHandler, task, 2000);
            }
            else
            {
                DebugLog.log("mRetryTimes:" + task.retryCount);
            }
            sendResultWithReason(task, 603, task.retryCount);
        }
        else
        {
            DebugLog.log("DownloadStatus:" + task.buildingFinger.fingerStatus);
        }
        return DownloadResult.OK;
    }

    /**
     * Clear-cache tasks are HIGH priority and not of a filtered work type, so postTaskDelayed
     * never drops them, even after cancel().
     */
    public DownloadResult requestClearCache()
    {
        try
        {
            if (DownloadManager.sInstance == null)
            {
                DebugLog.log("mInstance == null");
                return DownloadResult.ERROR;
            }
            DownloadTask task = new DownloadTask(this);
            task.originWorkType    = WorkType.CLEARCACHE;
            task.workType          = task.originWorkType;
            task.priority          = Priority.HIGH;
            DebugLog.log(task.toString());
            postTask(taskHandler, task);
            return DownloadResult.OK;
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
        }
        return DownloadResult.ERROR;
    }

    /**
     * Runs the DECODEVERSION step. When a new server version arrives, its key list is saved and
     * clientVersion takes its value; for example, client 3 and server 5 leave both at 5. A client
     * version newer than the server's resets both to 0, marks the finger DownloadError and
     * rechecks at once, so checkStatus can refetch without a version. online 0 with a stored
     * version also takes this path, because the server version becomes 0.
     */
    public DownloadResult decodeVersionTask(DownloadTask data)
    {
        decodeVersion(data);
        if (data.buildingFinger.versionStatus == DownloadStatus.Downloaded)
        {
            if (data.buildingFinger.clientVersion != data.buildingFinger.serverVersion)
            {
                if (data.buildingFinger.clientVersion > data.buildingFinger.serverVersion)
                {
                    DebugLog.log("Finger version confused. Client Version:" + data.buildingFinger.clientVersion + ", Server Version:" + data.buildingFinger.serverVersion);
                    data.workType = WorkType.CHECKVERSION;
                    data.buildingFinger.serverVersion = 0;
                    data.buildingFinger.clientVersion = 0;
                    data.buildingFinger.versionStatus = DownloadStatus.DownloadError;
                    postTask(taskHandler, data);
                    return DownloadResult.OK;
                }
                saveFingerVersion(data);
                data.buildingFinger.clientVersion = data.buildingFinger.serverVersion;
            }

            if (data.originWorkType == WorkType.DOWNLOADFINGER)
            {
                data.workType = WorkType.DOWNLOADFINGER;
                postTask(taskHandler, data);
            }
            // Unlike checkVersion, this reports 600 even when the chain has just been requeued as
            // a download.
            sendResult(data, 600);
        }
        else if (data.buildingFinger.versionStatus == DownloadStatus.DownloadError)
        {
            // Uses the same retry limits and delays as decodeFinger, requeues as CHECKVERSION, and
            // reports 601 with the retry count as the reason.
            data.retryCount += 1;
            data.workType = WorkType.CHECKVERSION;
            if (data.priority == Priority.HIGH && data.retryCount < 3)
            {
                postTaskDelayed(taskHandler, data, 1000);
            }
            else if (data.priority == Priority.LOW && data.retryCount < 10)
            {
                postTaskDelayed(taskHandler, data, 2000);
            }
            else
            {
                DebugLog.log("mRetryTimes:" + data.retryCount);
            }
            DebugLog.log("task.mBuildingFinger.mCheckStatus == DownloadStatus.DownloadError" + data);
            sendResultWithReason(data, 601, data.retryCount);
        }
        else
        {
            DebugLog.log("CheckStatus:" + data.buildingFinger.versionStatus);
        }
        return DownloadResult.OK;
    }

    /**
     * Chooses the next batch of MACs to fetch. Only one batch per finger is in flight at a time,
     * so an existing Downloading fingerStatus returns PROGRESS. The budget is 1024 for
     * LARGE_SEGMENT and 64 otherwise. Each MAC chosen is marked Downloading in the map, which the
     * later loops and decodeFinger rely on.
     */
    public DownloadResult fetchFingers(DownloadTask data)
    {
        if (data.buildingFinger.versionStatus != DownloadStatus.Downloaded)
        {
            return DownloadResult.ERROR;
        }

        if (data.buildingFinger.fingerStatus == DownloadStatus.Downloading)
        {
            return DownloadResult.PROGRESS;
        }
        DebugLog.log(data.toString());
        data.configKey = getConfigKey(data);
        int count = configuration.segmentSize == SegmentSize.LARGE_SEGMENT?1024:64;
        ArrayList<BleDeviceRecord> macinfos = new ArrayList();
        if (data.macInfos != null && !com.velsanix.location.util.DataUtils.isEmpty(data.macInfos.records))
        {
            // The caller's own MACs come first and are taken whenever they are known and still
            // pending, even beyond the budget. Their number is then subtracted, so 10 such MACs
            // leave room for 54 more from the map under a budget of 64.
            for (BleDeviceRecord macinfo:data.macInfos.records)
            {
                if (data.buildingFinger.downloadStatusMap.containsKey(macinfo.mac) &&
                        (data.buildingFinger.downloadStatusMap.get(macinfo.mac) == DownloadStatus.NotDownload ||
                         data.buildingFinger.downloadStatusMap.get(macinfo.mac) == DownloadStatus.DownloadError))
                {
                    macinfos.add(macinfo);
                    data.buildingFinger.downloadStatusMap.put(macinfo.mac, DownloadStatus.Downloading);
                }
            }
            count -= macinfos.size();
        }
        boolean downloaded = true;
        Set<java.util.Map.Entry<String, DownloadStatus>> entries = data.buildingFinger.downloadStatusMap.entrySet();
        Iterator<Map.Entry<String, DownloadStatus>> iterator = entries.iterator();
        // The puts in this loop only replace the values of existing keys, which is not a
        // structural change, so iterating the entry set stays valid. The loop breaks only after
        // adding an entry, so whenever the batch is empty every entry was visited and downloaded
        // is exact.
        while (iterator.hasNext())
        {
            Map.Entry<String, DownloadStatus> entry = iterator.next();
            if (entry.getValue() != DownloadStatus.Downloaded)
            {
                downloaded = false;
            }
            if (entry.getValue() == DownloadStatus.Downloaded || entry.getValue() == DownloadStatus.Downloading)
            {
                continue;
            }
            if (count <= 0)
            {
                break;
            }

            BleDeviceRecord bleDeviceRecord = new BleDeviceRecord(entry.getKey(), 0);
            macinfos.add(bleDeviceRecord);
            data.buildingFinger.downloadStatusMap.put(entry.getKey(), DownloadStatus.Downloading);
            --count;
        }
        // With nothing to fetch, any entry still Downloading gives PROGRESS. A non-empty map with
        // every entry Downloaded gives OK, and an empty map gives NOTHING.
        if (macinfos.size() == 0)
        {
            DebugLog.log("Nothing to download. Count=" + data.buildingFinger.downloadStatusMap.size() + ", All=" + downloaded);
            if (!downloaded)
            {
                return DownloadResult.PROGRESS;
            }
            return data.buildingFinger.downloadStatusMap.size() > 0 ? DownloadResult.OK : DownloadResult.NOTHING;
        }

        // The request's type is 1 for BLE and 0 otherwise. The batch is then handed to
        // httpHandler.
        if (com.velsanix.location.util.NetworkUtils.isNetworkAllowed(data.network))
        {
            data.macInfos = new MacInfoList(System.currentTimeMillis(), (data.fingerType == NetworkType.BLE) ? 1 : 0, macinfos);
            data.buildingFinger.fingerStatus = DownloadStatus.Downloading;
            data.url = DownloadUrls.build(data.buildingId, data.fingerType == NetworkType.WIFI, data.macInfos);
            postTask(httpHandler, data);
            return DownloadResult.PROGRESS;
        }

        // Without an allowed network, the batch is rolled back to NotDownload so that a later
        // attempt can choose it again.
        Iterator<BleDeviceRecord> records = macinfos.iterator();
        while (records.hasNext())
        {
            BleDeviceRecord macinfo = records.next();
            data.buildingFinger.downloadStatusMap.put(macinfo.mac, DownloadStatus.NotDownload);
        }
        return DownloadResult.ERROR;
    }

    public boolean isInitialized()
    {
        return configuration != null;
    }

    /**
     * Parses a finger response. The layout is: short action, an int it skips, int status (must be
     * 0), an int it skips, int version (a mismatch is only logged), int count, then count entries,
     * each a string followed by an int length and that many value bytes. fingerStatus becomes
     * Downloaded before the entries are read, so a short body still counts as success.
     */
    public DownloadResult decodeFingerData(DownloadTask data)
    {
        DebugLog.log("downloadBuildingFingerDecode" + data.toString());
        try
        {
            if (data.buildingFinger.versionStatus != DownloadStatus.Downloaded || data.buildingFinger.fingerStatus != DownloadStatus.Downloading)
            {
                DebugLog.log(data.buildingFinger.versionStatus + "," + data.buildingFinger.fingerStatus);
            }

            if (com.velsanix.location.util.DataUtils.isEmpty(data.data))
            {
                data.buildingFinger.fingerStatus = DownloadStatus.DownloadError;
                DebugLog.log("DownloadCode.ERROR");
                return DownloadResult.ERROR;
            }

            ByteBuffer byteBuffer = ByteBuffer.wrap(data.data);
            short action = byteBuffer.getShort();
            if (!(data.fingerType == NetworkType.WIFI && action == WIFI_DOWNLOAD_ACTION) &&
                !(data.fingerType == NetworkType.BLE && action == BLE_DOWNLOAD_ACTION))
            {
                DebugLog.log("action:" + action);
                data.buildingFinger.fingerStatus = DownloadStatus.DownloadError;
                return DownloadResult.ERROR;
            }
            byteBuffer.getInt();
            int status = byteBuffer.getInt();
            if (status != 0)
            {
                DebugLog.log("status:" + status);
                data.buildingFinger.fingerStatus = DownloadStatus.DownloadError;
                return DownloadResult.ERROR;
            }

            byteBuffer.getInt();
            int serverVersion = byteBuffer.getInt();
            if (serverVersion != data.buildingFinger.serverVersion)
            {
                DebugLog.log("version:" + serverVersion + ",task.mBuildingFinger.mServerVersion:" + data.buildingFinger.serverVersion);
            }
            data.buildingFinger.fingerStatus = DownloadStatus.Downloaded;
            int count = byteBuffer.getInt();
            if (count == 0)
            {
                DebugLog.log("count=" + count);
                return DownloadResult.OK;
            }

            int val_off = byteBuffer.position();
            // minimum bytes required before reading the next entry
            int min_len = 0;
            int val_end = 0;

            for (int i = 0; i < count; ++i)
            {
                String mac = "";
                // The first entry needs at least 5 bytes remaining. After that, the requirement is
                // the previous MAC's length plus 5; for example, after a 12-character MAC the next
                // entry needs 17. Parsing stops at the first entry that does not fit, keeping the
                // entries already marked.
                min_len += 5;
                if (byteBuffer.remaining() < min_len)
                {
                    DebugLog.log("remainging:" + byteBuffer.remaining());
                    break;
                }
                mac = com.velsanix.location.util.DataUtils.readString(byteBuffer);
                min_len = mac.length();
                mac = mac.toUpperCase();

                int value_len = byteBuffer.getInt();
                // A negative length passes this check but fails the array allocation, which the
                // catch below records as DownloadError.
                if (byteBuffer.remaining() >= value_len)
                {
                    byteBuffer.get(new byte[value_len]);
                }
                else
                {
                    DebugLog.log("remainging:" + byteBuffer.remaining());
                    break;
                }
                data.buildingFinger.downloadStatusMap.put(mac, DownloadStatus.Downloaded);
                val_end = byteBuffer.position();
            }
            // task.data is trimmed to the entries that were parsed completely. When none were, or
            // when count is 0, the data is left untouched.
            if (val_end > 0)
            {
                data.data = com.velsanix.foundation.utils.DownloadUtils.copyRange(data.data, val_off, val_end);
            }
            else
            {
                DebugLog.log("to=" + val_end);
            }
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
            data.buildingFinger.fingerStatus = DownloadStatus.DownloadError;
            return DownloadResult.ERROR;
        }
        return DownloadResult.OK;
    }

    /**
     * Maps the result of fetchFingers to a report. OK sends 602. NOTHING sends 602 with reason
     * 100. PROGRESS sends nothing, because decodeFinger reports later. Any other result sends 603
     * with an automatic reason.
     */
    public DownloadResult downloadFingerTask(DownloadTask data)
    {
        DownloadResult result = DownloadResult.CANCEL;
        result = fetchFingers(data);
        if (result == DownloadResult.OK)
        {
            sendResult(data, 602);
        }
        else if (result == DownloadResult.NOTHING)
        {
            sendResultWithReason(data, 602, 100);
        }
        else if (result != DownloadResult.PROGRESS)
        {
            sendResultWithReason(data, 603, DownloadManager.REASON_AUTO);
        }
        DebugLog.log(data.toString());
        return result;
    }

    /**
     * The key comes from the configuration alone; the task's contents are not used.
     */
    public String getConfigKey(DownloadTask data)
    {
        return configuration.getKey();
    }

    public DownloadResult handleUnsupported(DownloadTask task)
    {
        return DownloadResult.ERROR;
    }

    /**
     * Runs the ISDOWNLOADED step for the caller's MACs. MACs known to the finger are counted,
     * along with how many of those are Downloaded. An empty map gives ERROR, no known MACs gives
     * NOTHING, fewer than 3 gives CANCEL, and a downloaded share below partialRatio percent gives
     * PARTIAL. Otherwise the result stays OK. For example, with a ratio of 80 and 10 known MACs, 7
     * downloaded gives 700 < 800, which is PARTIAL, while 8 gives OK.
     */
    public DownloadResult checkDownloaded(DownloadTask task)
    {
        DownloadResult _ret     = DownloadResult.OK;
        float          ratio          = configuration.partialRatio;

        prepareFinger(task, true);
        loadFingerFromDb(task);

        DebugLog.log(task.toString());
        if (com.velsanix.location.util.DataUtils.isEmpty(task.buildingFinger.downloadStatusMap))
        {
            DebugLog.log("DownloadCode.ERROR: task.mBuildingFinger.mDownloadStatusMap isEmpty! There is no fingerprints in local");
            _ret = DownloadResult.ERROR;
        }
        else
        {
            int invalidCount       = 0;
            int downloadAllCount   = 0;
            int downloadedCount    = 0;
            for (BleDeviceRecord macinfo:task.macInfos.records)
            {
                if (task.buildingFinger.downloadStatusMap.containsKey(macinfo.mac))
                {
                    ++downloadAllCount;
                    if (task.buildingFinger.downloadStatusMap.get(macinfo.mac) == DownloadStatus.Downloaded)
                    {
                        ++downloadedCount;
                    }
                }
                else
                {
                    ++invalidCount;
                }
            }
            int buildingDownloaded = 0;
            Set<java.util.Map.Entry<String, DownloadStatus>> bsets = task.buildingFinger.downloadStatusMap.entrySet();
            Iterator<Map.Entry<String, DownloadStatus>> biterator = bsets.iterator();
            while (biterator.hasNext())
            {
                Map.Entry<String, DownloadStatus> entry = biterator.next();
                if (entry.getValue() == DownloadStatus.Downloaded)
                    ++buildingDownloaded;
            }
            DebugLog.log("download progress :" + task.fingerType + ", downloadedCount=" + downloadedCount + "/valideCount=" + downloadAllCount + ", invalidCount=" + invalidCount + ",buildingDownloaded=" + buildingDownloaded + "/allCount=" + task.buildingFinger.downloadStatusMap.size());

            if (downloadAllCount == 0)
            {
                DebugLog.log("findCount == 0");
                _ret = DownloadResult.NOTHING;
            }
            else if (downloadAllCount < 3)
            {
                DebugLog.log("findCount =" + downloadAllCount + "< 3");
                _ret = DownloadResult.CANCEL;
            }
            else if (downloadedCount*100 < downloadAllCount * ratio)
            {
                DebugLog.log("DownloadCode.PARTIAL: findCount=" + downloadAllCount + ", ratio:" + downloadedCount*100 / downloadAllCount +
                           " < " + ratio);
                _ret = DownloadResult.PARTIAL;
            }
            DebugLog.log("infosCount:" + task.macInfos.size()
                               + ", findCount:" + downloadAllCount
                               + ", downloadedCount:" + downloadedCount
                               + ", ret:" + _ret);
        }
        // Whatever the result, the task is requeued as CHECKVERSION so the version is checked and,
        // for a download chain, missing fingers are fetched. It keeps the HIGH priority given by
        // downloadMacs.
        task.workType = WorkType.CHECKVERSION;
        postTask(taskHandler, task);
        try
        {
            // Here arg1 carries the result's ordinal rather than a reason, and the object is an
            // array holding the MAC list and the result.
            task.handler.obtainMessage(1605, _ret.ordinal(),
                                    task.fingerType == NetworkType.BLE?1:2, new Object[] {task.macInfos, _ret})
                                .sendToTarget();
            DebugLog.log(task.toString() + ",ret:" + _ret);
        }
        catch (Throwable t)
        {
            DebugLog.logException(t);
        }
        return DownloadResult.OK;
    }

    /**
     * Loads a finger from the native store once, until clearCache resets loaded, after emptying
     * its map. The record holds an int version, an int sceneId, an int it skips, an int count, and
     * then count entries, each a string and a status byte where any value above 0 means
     * Downloaded. This field order matches what saveFingerVersion writes. clientVersion is set
     * equal to the stored version.
     */
    public DownloadResult loadFingerFromDb(DownloadTask instance)
    {
        if (instance.buildingFinger.loaded)
        {
            return DownloadResult.CANCEL;
        }
        if (instance.buildingFinger.downloadStatusMap == null)
        {
            instance.buildingFinger.downloadStatusMap = new HashMap();
        }
        instance.buildingFinger.loaded = true;
        instance.buildingFinger.downloadStatusMap.clear();
        DebugLog.log("loadBuildingFingerFromSqlite, cleared:" + instance.toString());

        // The native engine is started before each native call in this class.
        JNIWrapper.start(configuration.storagePath, false);
        int type = (instance.fingerType == NetworkType.BLE) ? 1 : 2;
        byte[] buffer = JNIWrapper.jniLoadFingerVersion(type, instance.buildingId);
        if (buffer.length > 0)
        {
            ByteBuffer byteBuffer = java.nio.ByteBuffer.wrap(buffer);
            instance.buildingFinger.serverVersion  = byteBuffer.getInt();
            instance.buildingFinger.sceneId        = byteBuffer.getInt();
            instance.buildingFinger.clientVersion  = instance.buildingFinger.serverVersion;
            byteBuffer.getInt();
            int count      = byteBuffer.getInt();
            for (int i = 0 ; i < count; ++i)
            {
                String mac = com.velsanix.location.util.DataUtils.readString(byteBuffer);
                byte value = byteBuffer.get();
                instance.buildingFinger.downloadStatusMap.put(mac, value > 0 ? DownloadStatus.Downloaded : DownloadStatus.NotDownload);
            }
            DebugLog.log("Load maclist from sqlite. count:" + count + ", mFingerType:" + (instance.fingerType == NetworkType.BLE ? "ble" : "wifi"));
            DebugLog.log(instance.buildingFinger.toString());
        }

        // A record that yields entries or a non-zero version gives OK. Otherwise any Downloaded
        // statuses fall back to NotDownload, so checkStatus and fetchFingers fetch again, and
        // ERROR is returned.
        if (buffer.length != 0 && (
                !com.velsanix.location.util.DataUtils.isEmpty(instance.buildingFinger.downloadStatusMap) ||
                        instance.buildingFinger.serverVersion != 0))
        {
            return DownloadResult.OK;
        }

        if (instance.buildingFinger.versionStatus == DownloadStatus.Downloaded)
        {
            instance.buildingFinger.versionStatus = DownloadStatus.NotDownload;
        }
        if (instance.buildingFinger.fingerStatus == DownloadStatus.Downloaded)
        {
            instance.buildingFinger.fingerStatus = DownloadStatus.NotDownload;
        }
        DebugLog.log("buffer.length:" + buffer.length);
        return DownloadResult.ERROR;
    }

    /**
     * Routes one task by its workType and returns OK for every non-null task. UPLOADRECORD throws
     * UnsupportedOperationException out of this method. DECODEUPLOAD does nothing, and any unknown
     * type is only logged.
     */
    public DownloadResult dispatchTask(DownloadTask data)
    {
        if (data == null)
        {
            DebugLog.log("task is null,mCancelDownload=" + cancelled);
            return DownloadResult.ERROR;
        }
        DebugLog.log(data.toString());
        if (data.workType == WorkType.DOWNLOADFINGER)
        {
            downloadFingerTask(data);
        }
        else if (data.workType == WorkType.CHECKVERSION)
        {
            checkVersion(data);
        }
        else if (data.workType == WorkType.DECODEVERSION)
        {
            decodeVersionTask(data);
        }
        else if (data.workType == WorkType.DECODEFINGER)
        {
            decodeFinger(data);
        }
        else if (data.workType == WorkType.UPLOADRECORD)
        {
            throw new UnsupportedOperationException("upload(task) not implemented");
        }
        else if (data.workType == WorkType.DECODEUPLOAD)
        {
            // upload results are not handled
        }
        else if (data.workType == WorkType.CLEARCACHE)
        {
            clearCache(data);
        }
        else if (data.workType == WorkType.ISDOWNLOADED)
        {
            checkDownloaded(data);
        }
        else
        {
            DebugLog.log(data.toString());
        }
        return DownloadResult.OK;
    }

    /**
     * Saves task.data as it stands when called. From decodeFinger that is the slice of complete
     * entries kept by decodeFingerData. A native result of 0 maps to OK.
     */
    public DownloadResult saveFingerToDb(DownloadTask data)
    {
        DebugLog.log(data.toString());
        JNIWrapper.start(configuration.storagePath, false);
        int type = (data.fingerType == NetworkType.BLE) ? 1 : 2;
        int _ret = JNIWrapper.jniSaveFinger(type, data.buildingId, "", data.data);
        DebugLog.log("jniSaveFingerVersion:" + _ret);
        return _ret == 0 ? DownloadResult.OK : DownloadResult.ERROR;
    }

    /**
     * Writes only when serverVersion is not negative and differs from clientVersion. The buffer
     * holds 1024 bytes plus 64 per entry; for example, 2 entries give 1152. The layout is version,
     * sceneId, the constant 1, the entry count, and then for each key a one-byte length (the cast
     * keeps the low 8 bits), the key bytes and a 1 or 0 status byte.
     */
    public DownloadResult saveFingerVersion(DownloadTask data)
    {
        DebugLog.log(data.toString());
        if (data.buildingFinger.serverVersion >= 0 && data.buildingFinger.serverVersion != data.buildingFinger.clientVersion)
        {
            ByteBuffer buffer = java.nio.ByteBuffer.allocate(1024 + data.buildingFinger.downloadStatusMap.size() * 64);
            buffer.putInt(data.buildingFinger.serverVersion);
            buffer.putInt(data.buildingFinger.sceneId);
            buffer.putInt(0x1);
            buffer.putInt(data.buildingFinger.downloadStatusMap.size());
            // An empty map sends 509 to the caller, but a header with count 0 is still written
            // below.
            if (data.buildingFinger.downloadStatusMap.isEmpty())
            {
                DebugLog.log("InnerMessageCode.MSG_BUILDING_NOT_SUPPORTED");
                sendResult(data, 509);
            }

            Set<Map.Entry<String, DownloadStatus>> entries = data.buildingFinger.downloadStatusMap.entrySet();
            Iterator<Map.Entry<String, DownloadStatus>> iterator = entries.iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, DownloadStatus> entry = iterator.next();
                byte len = (byte) entry.getKey().length();
                buffer.put(len);
                buffer.put(entry.getKey().getBytes());
                byte status = (byte) ((entry.getValue() == DownloadStatus.Downloaded) ? 1 : 0);
                buffer.put(status);
            }
            JNIWrapper.start(configuration.storagePath, false);
            DebugLog.log(String.format("正在保存%s MacList到底层Sqlite数据库, size:%d", (data.fingerType == NetworkType.BLE ? "BLE" : "WIFI"), data.buildingFinger.downloadStatusMap.size()));
            int type = (data.fingerType == NetworkType.BLE) ? 1 : 2;
            // Only the bytes written so far, up to the buffer's position, are passed to the native
            // store.
            int _ret = JNIWrapper.jniSaveFingerVersion(type, data.buildingId, com.velsanix.foundation.utils.DownloadUtils.truncateBytes(buffer.array(), buffer.position()));
            DebugLog.log("jniSaveFingerVersion:" + _ret);
            return _ret == 0 ? DownloadResult.OK : DownloadResult.ERROR;
        }
        DebugLog.log("Version:" + data.buildingFinger.serverVersion + ", Ver:" + data.buildingFinger.clientVersion);
        return DownloadResult.ERROR;
    }
}
