package com.torreren.volunteer.utils;

/**
 * Masks an account for display. The masked text keeps the length of the original, so an edit at
 * a position of the masked text maps to the same position of the real number (LoginActivity
 * mirrors edits that way).
 */
public class HideStringUtil {

    /**
     * 11-digit phone number: the middle four digits become "*", e.g. 138****5678.
     */
    public static String HindTel(String tel) {
        return hide(tel, 3, 4);
    }

    /**
     * 15-character ID number: the first 6 and the last 3 stay.
     */
    public static String HindId15(String id) {
        return hide(id, 6, 3);
    }

    /**
     * 18-character ID number: the first 6 and the last 4 stay.
     */
    public static String HindId18(String id) {
        return hide(id, 6, 4);
    }

    private static String hide(String text, int keepStart, int keepEnd) {
        // Text too short to keep both ends is returned unchanged.
        if (text == null || text.length() <= keepStart + keepEnd) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.substring(0, keepStart));
        for (int i = keepStart; i < text.length() - keepEnd; i++) {
            builder.append('*');
        }
        return builder.append(text.substring(text.length() - keepEnd)).toString();
    }
}
