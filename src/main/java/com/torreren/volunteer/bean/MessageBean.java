/*
 * Response holding a list of messages, each with a read flag, title, content, a long created_at
 * time and a uuid.
 */
package com.torreren.volunteer.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述：消息
 */

public class MessageBean extends BeanObject implements Serializable {
    public ArrayList<MessageItem> data;

    public class MessageItem implements Serializable {
        public boolean read;
        public String title;
        public String content;
        public long created_at;
        public String uuid;//管理员id
    }
}
