package com.dorvaren.asked.common.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.dorvaren.asked.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers built on java.util.Calendar, with one shared static year, month and day. Those
 * three fields are global to every caller, so a set from one screen changes what getDate,
 * getDateString and getMonthTotalDays return everywhere. The month is stored 1-based and converted
 * to Calendar's 0-based month on the way in and out. Other methods format dates by pattern and
 * render elapsed time as relative strings.
 */
public class AKDate {
    /**
     * Fixed lengths in milliseconds. MONTH is treated as exactly 30 days and is used only as the
     * cutoff in getIntervalDateFormat.
     */
    private static final long MIN = 60 * 1000;
    private static final long HOUR = MIN * 60;
    private static final long DATE = HOUR * 24;
    private static final long MONTH = DATE * 30;

    /**
     * Shared across all callers. month holds 1 to 12, not Calendar's 0 to 11.
     */
    private static int year;
    private static int month;
    private static int day;

    public static int getYear() {
        return year;
    }

    public static void setYear(int _year) {
        year = _year;
    }

    public static int getMonth() {
        return month;
    }

    public static void setMonth(int _month) {
        month = _month;
    }

    public static int getDay() {
        return day;
    }

    public static void setDay(int _day) {
        day = _day;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text. The same holds
     * for the String month and day setters.
     */
    public static void setYear(String _year) {
        year = Integer.parseInt(_year);
    }

    public static void setMonth(String _month) {
        month = Integer.parseInt(_month);
    }

    public static void setDay(String _day) {
        day = Integer.parseInt(_day);
    }

    /**
     * month-1 converts back to Calendar's 0-based month. Calendar.getInstance starts at the
     * current time, so the returned Date keeps the current time of day.
     */
    public static Date getDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month-1, day);
        return cal.getTime();
    }

    public static void setIntFromDate(Date _Date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(_Date);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH )+1;
        day = cal.get(Calendar.DATE);
    }

    public static String getDateString() {

        return String.format(Locale.getDefault(), "%d년 %d월 %d일", year, month, day);
    }

    public static int getMonthTotalDays() {
        return getMonthTotalDays(getYear(), getMonth());
    }

    /**
     * Resolves the last day of the month by going to the 1st, adding a month and stepping back a
     * day. For a leap-year February this gives March 1, then February 29, so 29. Setting day 1
     * first keeps a current day of 31 from rolling a short month over.
     */
    private static int getMonthTotalDays(int year, int mon) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, mon-1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Instance method, unlike the rest of the class. Converts Calendar's Sunday=1 to Saturday=7
     * numbering into Monday=1 to Sunday=7, so Saturday becomes 6 and Sunday becomes 7.
     */
    int getStartDay(int year, int mon) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, mon-1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int s_day = cal.get(Calendar.DAY_OF_WEEK);

        if ( s_day != Calendar.SUNDAY ) {
            s_day --;
        } else {
            s_day = 7;
        }
        return s_day;
    }

    public static String getCurDate() {
        return formatInterval(System.currentTimeMillis() );
    }

    /**
     * l is a count of milliseconds, not a clock time. Hours are removed before formatting, so the
     * result is only minutes:seconds.millis within the current hour of epoch time.
     */
    private static String formatInterval(long l)
    {
        long hr = TimeUnit.MILLISECONDS.toHours(l);
        long min = TimeUnit.MILLISECONDS.toMinutes(l - TimeUnit.HOURS.toMillis(hr));
        long sec = TimeUnit.MILLISECONDS.toSeconds(l - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));
        // What is left after removing whole seconds, always 0 to 999.
        long ms = TimeUnit.MILLISECONDS.toMillis(l - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min) - TimeUnit.SECONDS.toMillis(sec));
        return String.format(Locale.KOREA, "%02d:%02d.%03d", min, sec, ms);
    }

    /**
     * Each constant carries a DateFormat pattern, returned by toString and passed to
     * DateFormat.format.
     */
    public enum AKENUMDateType {
        YearMonth("yyyyMM"),
        FileYearMonthDayHourMinuteSecond("yyyy_MM_dd_hh_mm_ss"),
        YearMonthDay("yyyy.MM.dd"),
        YearMonthDay2("yy.MM.dd"),
        MonthDay("MM/dd"),
        YearMonthKor("yyyy년 MM월"),
        YearMonthDayKor("yyyy년 MM월 dd일"),
        YearMonthDayWeekDay("yyyy.MM.dd E요일"),
        YearMonthDayHourMinuteSecond("yyyy.MM.dd a hh:mm"),
        HourMinute("a hh:mm"),
        HourMinuteSecond("hh:mm.ss"),
        YearMonthDayHourMinuteSecond2("yyyy.MM.dd HH:mm:ss")
        ;

        private String stringValue = "";

        private AKENUMDateType(String string) {
            this.stringValue = string;
        }

        @Override
        public String toString() {
            return this.stringValue;
        }
    }



    /**
     * A null date yields an empty string rather than an exception.
     */
    public static String format(Date date, AKENUMDateType dateType) {
        if(date == null) {
            return "";
        } else {
            return (String) DateFormat.format(dateType.toString(), date);
        }
    }

    /**
     * Picks a relative label by elapsed time. Under 1 minute gives the "just" string, under 1 hour
     * gives minutes, under 24 hours gives hours, and under 30 days gives days. Anything older
     * gives yyyy.MM.dd. A null startDate becomes now and so reads as "just", as does a future
     * date, whose difference is negative. For example, 90 minutes ago is below DATE, so the hour
     * string receives 90/60 = 1.
     */
    public static String getIntervalDateFormat(Context context, Date startDate) {
        long currTime = System.currentTimeMillis();
        if (startDate == null)	startDate = new Date();
        long updateTime = startDate.getTime();
        long diffTime = currTime-updateTime;

        if (diffTime < MIN) {
            return context.getString(R.string.registrantDateTimeFormatJust);
        } else if (diffTime < HOUR) {
            return context.getString(R.string.registrantDateTimeFormatMinute, String.valueOf(diffTime/MIN));
        } else if (diffTime < DATE) {
            return context.getString(R.string.registrantDateTimeFormatHour, String.valueOf(diffTime/HOUR));
        }  else if (diffTime < MONTH) {
            // Days are counted as calendar-date changes, not elapsed/DATE. Something 27 hours old
            // that spans two midnights shows 2, where integer division would give 1.
            return context.getString(R.string.registrantDateTimeFormatDay, String.valueOf(getIntervalDate(startDate)));
        } else {
            return AKDate.format(startDate, AKENUMDateType.YearMonthDay);
        }
    }

    /**
     * Counts midnights between startDate and today. Both calendars keep the current time of day
     * and change only the date, so they compare on date alone. startCal is created after todayCal,
     * so on the same date it is never before today and the count is 0. A future startDate also
     * gives 0. The loop runs once per day of difference.
     */
    public static int getIntervalDate(Date startDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        c.setTime(startDate);
        Calendar startCal = Calendar.getInstance();
        startCal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        int count = 0;
        while(startCal.before(todayCal)) {
            count++;
            startCal.add(Calendar.DATE, 1);
        }
        return count;
    }

    /**
     * Compares only the day of the month. Dates in different months or years with the same day
     * number return true.
     */
    public static boolean compareDate(Date startDate, Date compareDate) {
        Calendar sCal = Calendar.getInstance();
        sCal.setTime(startDate);
        int sDay = sCal.get(Calendar.DATE);
        sCal.setTime(compareDate);
        int cDay = sCal.get(Calendar.DATE);
        return (sDay == cDay);
    }


}
