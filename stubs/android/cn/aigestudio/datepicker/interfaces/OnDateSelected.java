/*
 * Replacement for the AigeStudio DatePicker fork the app used: the date callback.
 * Months are 1-based.
 */
package cn.aigestudio.datepicker.interfaces;

import java.util.List;

public interface OnDateSelected {
    void selected(int year, int month, int day, boolean isLunar);

    void multiSelected(List<String> dates, boolean isLunar);
}
