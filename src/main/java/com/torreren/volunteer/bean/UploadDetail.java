/*
 * Response whose data is a single UploadBean record.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

/**
 * 描述：存缓存的上传记录详情
 */

public class UploadDetail extends BeanObject implements Serializable {
    public UploadBean data;
}
