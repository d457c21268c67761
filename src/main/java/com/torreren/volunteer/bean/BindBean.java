/*
 * Bind response whose data holds one ryxId string.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

public class BindBean extends BeanObject implements Serializable {
    public BindData data;

    public class BindData {
        public String ryxId;
    }
}
