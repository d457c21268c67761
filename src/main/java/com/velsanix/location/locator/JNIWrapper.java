/*
 * Declares the native entry points of the indoor location library and wraps a few of them in Java
 * helpers. Loading the class loads the native libraries; a failed load is only logged, so the
 * class still loads and a later native call fails at runtime. start and stop share two hold flags
 * so that the native stop runs only after both callers have stopped. collectPoints turns the byte
 * array returned by the engine into LocatorData records.
 */
package com.velsanix.location.locator;

import com.autonavi.indoor.entity.WorldPoint;
import com.velsanix.foundation.utils.DebugLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * LBS JNI接口
 *
 */
public class JNIWrapper {


    public static native int jniRecordLocationData(double paramDouble1,
                                                   double paramDouble2, int paramInt);

    public static native boolean jnideleteRecordResult(int paramInt);

    public static native String jniLocGetDebugString();

    public static native WorldPoint jniLocGetLocationResult();

    public static native float jniLocGetFilterSquareAngle();

    public static native int jniLocReback(String paramString);

    public static native int jniLocReinit();

    public static native int jniLocUpdatePress(double paramDouble);

    public static native int jniLocSetScene(int paramInt);

    public static native int jniLocStart(String paramString, int paramInt,
                                         boolean paramBoolean);

    public static native int jniLocUpdateScan(String paramString);

    public static native int jniLocUpdateStep(int paramInt, double paramDouble);

    static native boolean jniIsDebug();

    static native int jniStart(String paramString);

    static native int jniStop();

    static native byte[] jniLocatingHistory(byte[] paramArrayOfByte);

    public static native int jniSaveFingerVersion(int paramInt, String paramString, byte[] paramArrayOfByte);

    public static native byte[] jniLoadFingerVersion(int paramInt, String paramString);

    public static native byte[] jniCollectPoints(int paramInt, String paramString);

    public static native int jniSaveFinger(int paramInt1, String paramString1, String paramString2, byte[] paramArrayOfByte);


    public static native int jniCollectStart(String paramString);

    public static native int jniCollectScanInfo(int paramInt, byte[] paramArrayOfByte);

    public static native int jniCollectPoint(float x, float y, int floor);

    public static native int jniCollectRemoveLastPoint();
    public static native int jniCollectStop();

    public static native int jniStartPDR();
    public static native int jniStopPDR();
    public static native int jniDestroy();
    public static native int jniUpdateAcceleration(long timestampNanos, float accelX, float accelY, float accelZ, float gyroX,
            float gyroY, float gyroZ);

    public static native int jniGetStepNum();
    public static native int jniUpdateMagnetic(long timestampNanos, float magX, float magY, float magZ);

    public static native int jniUpdateGravity(long timestampNanos, float accelX, float accelY, float accelZ);
    public static native int jniUpdateGyro(long timestampNanos,float gyroX, float gyroY, float gyroZ);
    /**
     * True means that caller has released the engine; both start released, start clears one flag
     * and stop sets it again.
     */
    static boolean primaryHold = true;
    static boolean secondaryHold = true;

    static {
        // Each library loads in its own try, so a failure of the first does not stop the second;
        // jniSetDebug runs only if the second load succeeded, passing on the log setting.
        try {
            System.loadLibrary("gnustl_shared");
            DebugLog.log("System.loadLibrary: gnustl_shared");
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
        try {
            System.loadLibrary("indoorlocation_wifi");
            DebugLog.log("System.loadLibrary:indoorlocation_wifi");
            jniSetDebug(DebugLog.isEnabled());
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Returns the native result unchanged; any non-zero value is also logged as a failure to save
     * fingerprint data.
     */
    public static int saveFinger(int buildingType, String bdid, String fingerVersion, byte[] byteBuffer) {
        int result = jniSaveFinger(buildingType, bdid, fingerVersion, byteBuffer);
        if (result != 0) {
            DebugLog.log("保存指纹数据到Sqlite失败");
        }
        return result;
    }
    public static native boolean jniSetDebug(boolean isDebug);

    /**
     * Calls jniStart on every call, even when the other caller already holds the engine, and
     * returns 0 whatever the native call returns.
     */
    public static int start(String binFilePath, boolean isSecond) {
        if (isSecond) {
            secondaryHold = false;
        } else {
            primaryHold = false;
        }
        jniStart(binFilePath);
        DebugLog.log("jniStart:" + binFilePath);
        return 0;
    }

    // 只有两路都已释放时才真正停止
    public static int stop(boolean isSecond) {
        // Example: start(false), start(true), stop(true) leaves primaryHold false, so this returns
        // without stopping; a following stop(false) sets both flags and calls jniStop. Always
        // returns 0.
        if (isSecond) {
            secondaryHold = true;
        } else {
            primaryHold = true;
        }
        if (!primaryHold || !secondaryHold) {
            return 0;
        }
        jniStop();
        return 0;
    }

    /**
     * The array is read big-endian, the ByteBuffer default: an int count, then for each record
     * four floats (x, y, heading, score), an int floor, a one-byte label length and the label
     * bytes. Null or empty input gives an empty list, and an array shorter than its count requires
     * throws BufferUnderflowException.
     */
    public static ArrayList collectPoints(int paramInt, String paramString) {
        ArrayList localArrayList = new ArrayList();
        byte[] arrayOfByte = jniCollectPoints(paramInt, paramString);
        if ((arrayOfByte == null) || (arrayOfByte.length == 0))
            return localArrayList;
        ByteBuffer localByteBuffer = ByteBuffer.wrap(arrayOfByte);
        // 255 bytes hold the longest label a one-byte unsigned length allows.
        byte[] bytearrayLikelihood = new byte[255];
        int j = localByteBuffer.getInt();
        for (int i = 0; i < j; i++)
        {
            LocatorData lr = new LocatorData();
            lr.xCoord = localByteBuffer.getFloat();
            lr.yCoord = localByteBuffer.getFloat();
            lr.heading = localByteBuffer.getFloat();
            lr.score = localByteBuffer.getFloat();
            lr.floor = localByteBuffer.getInt();
            // The label length is one byte read as unsigned. The label bytes are decoded with the
            // platform default charset.
            int k = localByteBuffer.get() & 0xFF;

            localByteBuffer.get(bytearrayLikelihood, 0, k);
            lr.label = new String(bytearrayLikelihood, 0, k);
            localArrayList.add(lr);
        }
        return localArrayList;
    }
}
