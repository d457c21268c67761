// Stand-in for the Alibaba Cloud push SDK's PushServiceFactory (not served here): init(Context)
// readies the one CloudPushService, getCloudPushService() returns it. See
// com.alibaba.sdk.android.push.CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static final CloudPushService service = new CloudPushService();

    public static void init(Context context) {
        service.setContext(context);
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
