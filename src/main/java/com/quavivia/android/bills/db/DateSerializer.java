/*
 * Wraps a Calendar in the device's default time zone and turns a date, or a date and time, from
 * pickers or separate fields into epoch milliseconds through getSerializedDate. Every constructor
 * except the long one zeroes seconds and milliseconds, so stored values fall on whole minutes; the
 * long constructor keeps its value exactly. The getters and setters read and change single fields
 * of the one Calendar held in mDate.
 */
package com.quavivia.android.bills.db;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSerializer
    {

        /**
         * Fields follow Calendar rules: months are zero-based, and because Calendar is lenient by
         * default, out-of-range values roll over when the time is computed.
         */
        private Calendar mDate;

        /**
         * Holds the current time, cut down to the whole minute.
         */
        public DateSerializer()
            {
                mDate = Calendar.getInstance();             
                mDate.set(Calendar.SECOND, 0);
                mDate.set(Calendar.MILLISECOND, 0);
            }

        public DateSerializer(long timeInMillis)
            {
                mDate = Calendar.getInstance();
                mDate.setTimeInMillis(timeInMillis);
            }

        /**
         * Midnight at the start of the picked day; DatePicker months are zero-based like
         * Calendar's, so they pass through unchanged.
         */
        public DateSerializer(DatePicker dp)
            {
                mDate = Calendar.getInstance();
                mDate.set(Calendar.YEAR, dp.getYear());
                mDate.set(Calendar.MONTH, dp.getMonth());
                mDate.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                mDate.set(Calendar.HOUR_OF_DAY, 0);
                mDate.set(Calendar.MINUTE, 0);
                mDate.set(Calendar.SECOND, 0);
                mDate.set(Calendar.MILLISECOND, 0);
            }

        public DateSerializer(DatePicker dp, TimePicker tp)
            {
                mDate = Calendar.getInstance();
                mDate.set(Calendar.YEAR, dp.getYear());
                mDate.set(Calendar.MONTH, dp.getMonth());
                mDate.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                mDate.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                mDate.set(Calendar.MINUTE, tp.getCurrentMinute());
                mDate.set(Calendar.SECOND, 0);
                mDate.set(Calendar.MILLISECOND, 0);
            }

        /**
         * month is zero-based; for example, month 12 with day 1 rolls over to month 0, day 1 of
         * year + 1 under lenient handling, and hour 24 becomes hour 0 of the next day.
         */
        public DateSerializer(int year, int month, int day, int hour, int minute)
            {
                mDate= Calendar.getInstance();
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, month);
                mDate.set(Calendar.DAY_OF_MONTH, day);
                mDate.set(Calendar.HOUR_OF_DAY, hour);
                mDate.set(Calendar.MINUTE, minute);
                mDate.set(Calendar.SECOND, 0);
                mDate.set(Calendar.MILLISECOND, 0);
                
            }
        
        /**
         * Computes milliseconds since the epoch from the current fields, which applies any
         * rollover left by earlier setters.
         */
        public long getSerializedDate()
            {
                return mDate.getTimeInMillis();
            }

        public int getYear()
            {
                return mDate.get(Calendar.YEAR);
            }

        public void setYear(int year)
            {
                mDate.set(Calendar.YEAR, year);
            }

        public int getMonth()
            {
                return mDate.get(Calendar.MONTH);
            }

        public void setMonth(int month)
            {
                mDate.set(Calendar.MONTH, month);
            }

        public int getDay()
            {
                return mDate.get(Calendar.DAY_OF_MONTH);
            }

        public void setDay(int day)
            {
                mDate.set(Calendar.DAY_OF_MONTH, day);
            }

        public int getHours()
            {
                return mDate.get(Calendar.HOUR_OF_DAY);
            }

        public void setHours(int hours)
            {
                mDate.set(Calendar.HOUR_OF_DAY, hours);
            }

        public int getMinutes()
            {
                return mDate.get(Calendar.MINUTE);
            }

        public void setMinutes(int minutes)
            {
                mDate.set(Calendar.MINUTE, minutes);
            }

    }
