// Stand-in for the Baidu OCR SDK's IDCardResult (not served here): the name and ID number read
// by OCR.recognizeIDCard. See OCR.java.
package com.baidu.ocr.sdk.model;

public class IDCardResult {

    private final Word name;
    private final Word idNumber;

    public IDCardResult(Word name, Word idNumber) {
        this.name = name;
        this.idNumber = idNumber;
    }

    public Word getName() {
        return name;
    }

    public Word getIdNumber() {
        return idNumber;
    }
}
