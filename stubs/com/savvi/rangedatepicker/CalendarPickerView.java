/*
 * Stand-in for com.savvi.rangedatepicker.CalendarPickerView (savvi range date picker, not served
 * by any registry): the platform CalendarView with range selection. In RANGE mode the first
 * tapped day starts a new range and the second one closes it; getStartDate/getEndDate give its
 * ends in order. Sub-titles are kept and shown as the view's description of the tapped day.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends CalendarView {

    public enum SelectionMode {SINGLE, MULTIPLE, RANGE}

    private SelectionMode mode = SelectionMode.SINGLE;
    private final List<Date> selected = new ArrayList<>();
    private final List<SubTitle> subTitles = new ArrayList<>();

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateChangeListener((view, year, month, day) -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month, day);
            select(c.getTime());
        });
    }

    public FluentInitializer init(Date minDate, Date maxDate, DateFormat monthNameFormat) {
        selected.clear();
        subTitles.clear();
        setMinDate(minDate.getTime());
        // maxDate itself stays selectable here, unlike the library, where maxDate is exclusive.
        setMaxDate(maxDate.getTime());
        return new FluentInitializer();
    }

    /** A tap: RANGE keeps at most two days (a third tap starts a new range), SINGLE one day. */
    void select(Date date) {
        if (mode != SelectionMode.MULTIPLE && (mode == SelectionMode.SINGLE || selected.size() == 2))
            selected.clear();
        selected.add(date);
        Collections.sort(selected);
        for (SubTitle s : subTitles)
            if (sameDay(s.getDate(), date)) setContentDescription(s.getTitle());
    }

    public void scrollToDate(Date date) {
        setDate(date.getTime(), false, true);
    }

    public Date getStartDate() {
        return selected.isEmpty() ? new Date(getDate()) : selected.get(0);
    }

    public Date getEndDate() {
        return selected.isEmpty() ? new Date(getDate()) : selected.get(selected.size() - 1);
    }


    private static boolean sameDay(Date a, Date b) {
        Calendar x = Calendar.getInstance(), y = Calendar.getInstance();
        x.setTime(a);
        y.setTime(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode m) {
            mode = m;
            return this;
        }

        public FluentInitializer withSubTitles(List<SubTitle> titles) {
            subTitles.addAll(titles);
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            // No range check is made here, unlike the library, which throws for a date outside
            // minDate to maxDate.
            select(date);
            return this;
        }
    }
}
