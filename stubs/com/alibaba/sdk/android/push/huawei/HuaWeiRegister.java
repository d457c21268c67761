// Stand-in for the Alibaba Cloud push SDK's HuaWeiRegister (vendor push channel, not served here).
// There is no vendor channel in this build: register only logs that it is skipped.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Application application) {
        Log.i("MPS", "HuaWeiRegister: no vendor push channel in this build, registration skipped");
    }
}
