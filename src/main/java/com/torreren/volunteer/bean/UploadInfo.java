/*
 * Response whose data is a list of UploadBean records.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：存缓存的上传记录
 */

public class UploadInfo extends BeanObject implements Serializable {
    public ArrayList<UploadBean> data;
}
