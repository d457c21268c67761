package com.torreren.volunteer.widgets.timeselect;

import android.view.View;
import android.widget.NumberPicker;

import com.torreren.volunteer.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker over the five NumberPickers of the timepicker layout (year, month, day,
 * hour, min). The day range follows the chosen year and month. Without time the hour and minute
 * pickers are hidden and getTime() gives only the date.
 */
public class WheelMain {

    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    /** Screen height in pixels, set by the caller. */
    public int screenheight;

    private final boolean hasTime;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minPicker;

    public WheelMain(View view, boolean hasTime) {
        this.hasTime = hasTime;
        yearPicker = view.findViewById(R.id.year);
        monthPicker = view.findViewById(R.id.month);
        dayPicker = view.findViewById(R.id.day);
        hourPicker = view.findViewById(R.id.hour);
        minPicker = view.findViewById(R.id.min);
    }

    /**
     * @param month zero-based, as Calendar.MONTH gives it
     */
    public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
        NumberPicker.Formatter twoDigits = value -> String.format(Locale.getDefault(), "%02d", value);

        yearPicker.setMinValue(START_YEAR);
        yearPicker.setMaxValue(END_YEAR);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(year);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(twoDigits);
        monthPicker.setValue(month + 1);

        dayPicker.setMinValue(1);
        dayPicker.setFormatter(twoDigits);
        updateDayRange();
        dayPicker.setValue(day);

        NumberPicker.OnValueChangeListener dateChanged = (picker, oldVal, newVal) -> updateDayRange();
        yearPicker.setOnValueChangedListener(dateChanged);
        monthPicker.setOnValueChangedListener(dateChanged);

        if (hasTime) {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setFormatter(twoDigits);
            hourPicker.setValue(hour);
            minPicker.setMinValue(0);
            minPicker.setMaxValue(59);
            minPicker.setFormatter(twoDigits);
            minPicker.setValue(minute);
        } else {
            hourPicker.setVisibility(View.GONE);
            minPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Limits the day picker to the days of the chosen month; a day past the end moves to the last
     * day.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * The chosen time as "yyyy-MM-dd HH:mm" ("yyyy-MM-dd" without time).
     */
    public String getTime() {
        String date = String.format(Locale.getDefault(), "%04d-%02d-%02d",
                yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        if (!hasTime) {
            return date;
        }
        return date + String.format(Locale.getDefault(), " %02d:%02d", hourPicker.getValue(), minPicker.getValue());
    }
}
