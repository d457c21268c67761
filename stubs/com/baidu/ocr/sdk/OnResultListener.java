// Stand-in for the Baidu OCR SDK's OnResultListener (not served here): the answer of an OCR call,
// a result or an OCRError, on the main thread. See OCR.java.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
