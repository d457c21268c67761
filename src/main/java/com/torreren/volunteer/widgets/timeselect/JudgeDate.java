package com.torreren.volunteer.widgets.timeselect;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class JudgeDate {

    /**
     * True when the whole text is a valid date in the pattern (e.g. "yyyy-MM-dd HH:mm").
     */
    public static boolean isDate(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return format.parse(text, position) != null && position.getIndex() == text.length();
    }
}
