// Stand-in for the Baidu OCR SDK's Word (not served here): one recognised text field; toString()
// gives its text. See OCR.java.
package com.baidu.ocr.sdk.model;

public class Word {

    private final String words;

    public Word(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return words;
    }
}
