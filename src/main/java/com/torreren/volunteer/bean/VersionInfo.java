/*
 * Wraps version details in data: a numeric code, name, force flag, download value and description.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;

public class VersionInfo extends BeanObject implements Serializable {

    public VersionItem data;

    public class VersionItem {
        public Integer code;
        public String  name;
        /**
         * This is a boxed Boolean, so it can be null as well as true or false.
         */
        public Boolean force;
        public String  download;
        public String  description;
    }
}
