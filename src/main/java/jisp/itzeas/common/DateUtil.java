/*
 * Wraps GregorianCalendar and SimpleDateFormat in the default time zone to read date fields, set
 * or shift one field and return results as java.sql.Date. Each String overload parses with the
 * given pattern through parseSqlDate and hands off to its Date overload, which routes through
 * setCal or addCal. Those load a fresh calendar on every call, so the caller's Date is not
 * changed. A date in year 2 serves as an empty value, which isNull detects and formatDate renders
 * as an empty string.
 */
package jisp.itzeas.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil
{
    // A date whose year is 2 is treated as an empty date.
    public static boolean isNull(Date date)
    {
        // formatDate relies on this check to turn null and year-2 dates into an empty string.
        if (date == null) return true;
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(date);
        return cal.get(Calendar.YEAR) == 2;
    }

    public static int getYear(Date date)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    public static int getMonth(Date date)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(date);
        // Calendar.MONTH is zero-based, so January returns 0; setMonth takes the same numbering.
        return cal.get(Calendar.MONTH);
    }

    public static int getDate(Date date)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(date);
        return cal.get(Calendar.DATE);
    }

    public static int getLastDayOfMonth(Date date)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(date);
        // Days in the date's month, e.g. 29 for February in a leap year.
        return cal.getActualMaximum(Calendar.DATE);
    }

    public static java.sql.Date getSysDate()
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        // The current moment, time of day included, as java.sql.Date.
        return parseSqlDate(cal.getTime());
    }

    public static java.sql.Date setDate(String date, String format, int num)
    {
        return setDate(parseSqlDate(date, format), num);
    }

    public static java.sql.Date setDate(Date date, int num)
    {
        return setCal(Calendar.DATE, date, num);
    }

    public static java.sql.Date setMonth(String date, String format, int num)
    {
        return setMonth(parseSqlDate(date, format), num);
    }

    public static java.sql.Date setMonth(Date date, int num)
    {
        return setCal(Calendar.MONTH, date, num);
    }

    public static java.sql.Date setYear(String date, String format, int num)
    {
        return setYear(parseSqlDate(date, format), num);
    }

    public static java.sql.Date setYear(Date date, int num)
    {
        return setCal(Calendar.YEAR, date, num);
    }

    public static java.sql.Date addDate(String date, String format, int num)
    {
        return addDate(parseSqlDate(date, format), num);
    }

    public static java.sql.Date addDate(Date date, int num)
    {
        return addCal(Calendar.DATE, date, num);
    }

    public static java.sql.Date addMonth(String date, String format, int num)
    {
        return addMonth(parseSqlDate(date, format), num);
    }

    public static java.sql.Date addMonth(Date date, int num)
    {
        return addCal(Calendar.MONTH, date, num);
    }

    public static java.sql.Date addYear(String date, String format, int num)
    {
        return addYear(parseSqlDate(date, format), num);
    }

    public static java.sql.Date addYear(Date date, int num)
    {
        return addCal(Calendar.YEAR, date, num);
    }

    public static java.sql.Date parseSqlDate(String temp, String format)
    {
        java.util.Date tempDate = parseUtilDate(temp, format);
        return new java.sql.Date(tempDate.getTime());
    }

    public static java.sql.Date parseSqlDate(Date temp)
    {
        // Copies the millisecond value, so any time of day is kept.
        return new java.sql.Date(temp.getTime());
    }

    public static String formatDate(Date temp, String format)
    {
        String tempOutput = "";
        // A new SimpleDateFormat is built per call.
        if (!isNull(temp))
        {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            tempOutput = sdf.format(temp);
        }
        return tempOutput;
    }

    private static java.sql.Date setCal(int type, Date date, int num)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(date);
        // The calendar is lenient, so out-of-range values roll over: setting DATE to 31 in a
        // 30-day month gives the 1st of the next month.
        cal.set(type, num);
        return parseSqlDate(cal.getTime());
    }

    private static java.sql.Date addCal(int type, Date date, int num)
    {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(date);
        // add keeps the day inside the target month, so adding one month to a 31st before a 30-day
        // month gives the 30th; a negative num moves backwards.
        cal.add(type, num);
        return parseSqlDate(cal.getTime());
    }

    /**
     * On any parse failure the stack trace is printed and null is returned, so
     * parseSqlDate(String, String) then throws NullPointerException at getTime.
     */
    private static Date parseUtilDate(String temp, String format)
    {
        Date tempDate = null;
        try
        {
            SimpleDateFormat testType = new SimpleDateFormat(format);
            tempDate = testType.parse(temp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return tempDate;
    }
}
