// Stand-in for the Alibaba Cloud push SDK's MiPushRegister (vendor push channel, not served here).
// There is no vendor channel in this build: register only logs that it is skipped.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {

    public static void register(Context context, String appId, String appKey) {
        Log.i("MPS", "MiPushRegister: no vendor push channel in this build, registration skipped");
    }
}
