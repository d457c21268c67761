/*
 * Maps the JSON reply of the upload-credential request: the status fields come from BeanObject,
 * and a nested Data block carries the OSS endpoint, the bucket name and a temporary key id, secret
 * and token.
 */
package com.torreren.volunteer.bean;

/**
 * 描述：阿里云OSS上传凭证 (GetAliToken)
 * {success, code, msg, data:{endpoint, bucketName, access_key_id, access_key_secret, token}}
 */

public class AliOSSBean extends BeanObject {

    /**
     * Stays null when the reply has no data key.
     */
    private Data data;

    /**
     * success, code and msg are declared in BeanObject; these getters only expose them.
     */
    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * STS credentials for one upload session; the key id, secret and token go together to
     * OSSStsTokenCredentialProvider.
     */
    public static class Data {
        private String endpoint;
        private String bucketName;
        /**
         * The snake_case field names are kept because Gson, as used here without annotations,
         * matches fields to the reply's JSON keys by name. Renaming a field would leave it unset.
         */
        private String access_key_id;
        private String access_key_secret;
        private String token;

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public String getAccess_key_id() {
            return access_key_id;
        }

        public void setAccess_key_id(String access_key_id) {
            this.access_key_id = access_key_id;
        }

        public String getAccess_key_secret() {
            return access_key_secret;
        }

        public void setAccess_key_secret(String access_key_secret) {
            this.access_key_secret = access_key_secret;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
