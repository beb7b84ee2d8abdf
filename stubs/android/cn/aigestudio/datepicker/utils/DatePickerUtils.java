/*
 * Replacement for the AigeStudio DatePicker fork the app used: a date dialog on
 * android.app.DatePickerDialog (android.widget.DatePicker). Months are 1-based both ways.
 */
package cn.aigestudio.datepicker.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import cn.aigestudio.datepicker.interfaces.OnDateSelected;

public class DatePickerUtils {

    /**
     * Shows a dialog preset to year/month/day and reports the chosen date on the UI thread.
     * The dialog picks solar dates only; isLunar is passed back as given.
     */
    public static void show(Context context, int year, int month, int day, final boolean isLunar,
                            boolean nightMode, final OnDateSelected listener) {
        int theme = nightMode ? android.R.style.Theme_DeviceDefault_Dialog
                : android.R.style.Theme_DeviceDefault_Light_Dialog;
        new DatePickerDialog(context, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    listener.selected(y, m + 1, d, isLunar);
                }
            }
        }, year, month - 1, day).show();
    }
}
