/*
 * Batches location fixes into a text buffer and ships it by UDP to the track server once a device
 * id is known. logResult appends one record per new position, throttled by uploadLocationLogFreq,
 * and folds repeats of the last position into a count; it flushes when the heartbeat interval
 * passes or the buffer grows past a size limit. requestDeviceInfo starts a BdidFetchThread that
 * stores the id in AppConfig.captureResult, and uploads wait until that value is non-empty.
 */
package com.velsanix.location.engine;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.CodecUtils;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.api.LocationState;

import java.net.URLEncoder;

public class LocationResultLogger {

    private static final String TAG = "DXLocationResultLogger";

    private static LocationResultLogger instance;

    /**
     * Both timers start at construction, so the first record and first upload each wait a full
     * interval from then.
     */
    private long lastAppendTime = System.currentTimeMillis();
    private long lastUploadTime = System.currentTimeMillis();

    private LocationState lastResult = null;

    public static LocationResultLogger getInstance() {
        if (null == instance)
            instance = new LocationResultLogger();
        return instance;
    }

    /**
     * Records look like x,y,floor,time,id,count| with x and y to five decimals; the trailing count
     * is edited in place for repeats.
     */
    StringBuffer buffer = new StringBuffer();

    private void flushBuffer(String bdidName, int phoneBrand) {
        try {
            // An empty buffer or empty id sends nothing and leaves the buffer as it is.
            if (buffer.length() <= 0 || bdidName.length() <= 0)
                return;

            StringBuffer durname = new StringBuffer();
            durname.append(bdidName);
            durname.append("|");
            durname.append(phoneBrand);
            durname.append("|");
            durname.append(buffer);


            // Cleared once the payload is built, so later fixes start a new batch; the payload is
            // not put back if the UDP send fails.
            buffer.setLength(0);

            byte[] reportBuffer = durname.toString().getBytes();

            String hostname = MapConfigManager.getInstance().getTrackServer();
            int hostport = MapConfigManager.getInstance().getTrackServerPort();
            // Sent on its own thread without waiting for a reply.
            sendPacket(hostname, hostport, AppConfig.INTERVAL_MS, reportBuffer, false);

            String now = DownloadUtils.formatNow("MM-dd HH:mm:ss");
            Log.e(TAG, "sendLocationResult " + now
                    + " " + AppConfig.LOCATION_TIMEOUT_MS
                    + " " + durname.toString()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendPacket(String hostname, int hostport, int timeoutms, byte[] reportBuffer, boolean waitReply) {
        UdpSendThread thread = new UdpSendThread(this, timeoutms, reportBuffer, hostname, hostport, waitReply);
        thread.start();
    }

    public void requestDeviceInfo(Handler h, String bdidName, String url) {
        // 设备信息
        long now = System.currentTimeMillis();
        String device = android.os.Build.FINGERPRINT + "/" + android.os.Build.SERIAL;
        String deviceHash = CodecUtils.hashString(device);
        String secret = MapConfigManager.getInstance().getAppSecret();
        // serial is the device hash, or hash|secret when an app secret is set; the single-argument
        // URLEncoder.encode uses the platform default charset.
        String action = "&os=Android" +
                "&serial=" + URLEncoder.encode((secret == null || "".equals(secret)) ? deviceHash : deviceHash + "|" + secret) +
                "&device=" + URLEncoder.encode(device) +
                "&bdid=" + url +
                "&type=0" +
                "&t=" + now;

        // 初始化设备信息
        BdidFetchThread thread = new BdidFetchThread(this, h, action);
        thread.start();
    }

    public void logResult(LocationState result, int phoneBrand) {
        String x = String.format("%.5f", result.longitude);
        String y = String.format("%.5f", result.latitude);
        String z = String.format("%d", result.floor);
        String id = result.resultId.length() == 0 ? "B000A00001" : result.resultId;

        int bufferSize = buffer.length();
        long now = System.currentTimeMillis();

        if (null != lastResult && lastResult.isSameLocation(result)) {
            // Its count is raised in place: a buffer ending ,B000A00001,3| becomes ,B000A00001,4|.
            // A buffer of 30 chars or fewer, such as one just flushed, skips this, so that repeat
            // is not recorded.
            if (bufferSize > 30) {
                try {
                    int idx1 = buffer.lastIndexOf(",");
                    int idx2 = buffer.lastIndexOf("|");
                    String cntval = buffer.substring(idx1 + 1, idx2);
                    int cnt = Integer.valueOf(cntval).intValue();
                    buffer.replace(idx1 + 1, idx2, "" + (cnt + 1));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A new position is appended only if more than uploadLocationLogFreq ms passed since
            // the last append; otherwise it is dropped and lastResult stays unchanged.
            if (now - lastAppendTime > MapConfig.getInstance().uploadLocationLogFreq) {
                buffer.append(x + ",");
                buffer.append(y + ",");
                buffer.append(z + ",");
                buffer.append(now + ",");
                buffer.append(id);
                buffer.append(",");
                buffer.append("1");
                buffer.append("|");

                // A copy, since the manager hands every fix in the same object.
                lastResult = new LocationState();
                lastResult.copyFrom(result);
                lastAppendTime = now;
            }
        }

        if (AppConfig.getInstance().captureResult.length() > 0) {
            long durupload = now - lastUploadTime;
            if (durupload > AppConfig.HEARTBEAT_MS
                    || buffer.length() > AppConfig.DEFAULT_ZOOM_LEVEL) {
                // 上传缓存的定位结果
                flushBuffer(AppConfig.getInstance().captureResult, phoneBrand);

                // Reset even when flushBuffer sent nothing, so the heartbeat interval restarts
                // either way.
                lastUploadTime = now;
            }
        }
    }
}
