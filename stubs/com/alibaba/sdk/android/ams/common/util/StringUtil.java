// Stand-in for com.alibaba.sdk.android.ams.common.util.StringUtil, a helper inside the Alibaba
// Cloud push SDK (not served here) that the app calls directly: isEmpty(String) is true for null
// or "".
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
