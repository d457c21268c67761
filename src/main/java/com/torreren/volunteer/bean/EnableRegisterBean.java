/*
 * Maps the reply that says whether volunteer registration and application are open, with a message
 * to show when they are not.
 */
package com.torreren.volunteer.bean;

/**
 * 描述：是否开放志愿者注册/申请
 * {success, code, msg, data:{register, apply, message}}
 */

public class EnableRegisterBean extends BeanObject {

    /**
     * Null when the reply has no data key.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * A key missing from the reply leaves its boolean false, so it reads as closed.
         */
        private boolean register;   // 可以注册
        private boolean apply;      // 可以提交申请
        private String message;     // 不可以时的提示

        public boolean isRegister() {
            return register;
        }

        public void setRegister(boolean register) {
            this.register = register;
        }

        public boolean isApply() {
            return apply;
        }

        public void setApply(boolean apply) {
            this.apply = apply;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
