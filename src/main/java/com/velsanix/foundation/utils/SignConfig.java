package com.velsanix.foundation.utils;

/**
 * Key pair that signs requests and remote page URLs; MapConfigManager.load sets it from the app key
 * and secret, empty until then.
 */
public class SignConfig {
    private static SignConfig instance;

    public String appKey = "";
    public String appSecret = "";

    public static SignConfig getInstance() {
        if (instance == null) {
            instance = new SignConfig();
        }
        return instance;
    }
}
