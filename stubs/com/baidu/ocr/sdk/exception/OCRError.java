// Stand-in for the Baidu OCR SDK's OCRError (not served here): why an OCR call failed, with a
// code and a message. See OCR.java for the codes.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    /** The API key or secret key is empty. */
    public static final int ACCESS_TOKEN_PARAM_ERROR = 1;
    /** The image file does not exist. */
    public static final int IMAGE_NOT_FOUND = 2;
    /** The image file cannot be read. */
    public static final int IMAGE_UNREADABLE = 3;
    /** The image holds no ID card name and number. */
    public static final int NO_CARD_TEXT = 4;

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super("[" + errorCode + "] " + message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
