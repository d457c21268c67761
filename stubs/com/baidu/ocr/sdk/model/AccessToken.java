// Stand-in for the Baidu OCR SDK's AccessToken (not served here): the token built by
// OCR.initAccessTokenWithAkSk. See OCR.java.
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
