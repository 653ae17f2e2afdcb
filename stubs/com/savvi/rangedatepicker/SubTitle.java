/*
 * Stand-in for com.savvi.rangedatepicker.SubTitle (savvi range date picker, not served by any
 * registry): a caption shown for one day of the calendar.
 */
package com.savvi.rangedatepicker;

import java.util.Date;

public class SubTitle {
    private final Date date;
    private final String title;

    public SubTitle(Date date, String title) {
        this.date = date;
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
