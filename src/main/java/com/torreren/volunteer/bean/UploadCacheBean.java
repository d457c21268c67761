/*
 * Holds cached upload records in a map keyed by string.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 描述：上传成功的缓存
 */

public class UploadCacheBean implements Serializable {
    public Map<String, UploadBean> mapcache;
}
