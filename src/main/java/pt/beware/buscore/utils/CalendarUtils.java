/*
 * Stateless static helpers for Calendar values: formatting with a pattern, comparing calendar
 * dates, and turning Calendar month and weekday constants into names, either from Android string
 * resources or from fixed short strings. Since nothing is shared between them, they can be called
 * in any order.
 */
package pt.beware.buscore.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pt.beware.buscore.R;

public class CalendarUtils {



    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and the default time
     * zone rather than the calendar's zone, because only the instant from getTime() is passed on.
     * With pattern "HH:mm" and 9:05 in the default zone, the result is "09:05". An invalid pattern
     * throws IllegalArgumentException.
     */
    public static String getStringFromCalendar(Calendar calendar, String pattern){
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Compares only year, month and day of month, each read in that calendar's own time zone, so
     * the time of day is ignored: 23:59 and 00:01 of the next day give true, while 08:00 and 20:00
     * of the same day give false.
     */
    public static boolean isDifferentDay(Calendar c1, Calendar c2){

        int cYear1 = c1.get(Calendar.YEAR);
        int cYear2 = c2.get(Calendar.YEAR);

        int cMonth1 = c1.get(Calendar.MONTH);
        int cMonth2 = c2.get(Calendar.MONTH);

        int cDay1 = c1.get(Calendar.DATE);
        int cDay2 = c2.get(Calendar.DATE);

        // Any single differing field is enough for true, and the order of these checks does not
        // change the result.
        if(cYear1 != cYear2) return true;
        if(cMonth1 != cMonth2) return true;
        if(cDay1 != cDay2) return true;

        return false;
    }

    /**
     * monthInt must be a Calendar month constant, 0 for JANUARY up to 11 for DECEMBER, not
     * 1-based, so passing 1 yields the February string. Any other value matches no case, and the
     * method returns "".
     */
    public static String getCompleteMonth(Context context,int monthInt) {

        String month = "";

        switch (monthInt){

            case Calendar.JANUARY:
                month = context.getResources().getString(R.string.jan);
                break;
            case Calendar.FEBRUARY:
                month = context.getResources().getString(R.string.feb);
                break;
            case Calendar.MARCH:
                month = context.getResources().getString(R.string.mar);
                break;
            case Calendar.APRIL:
                month = context.getResources().getString(R.string.apr);
                break;
            case Calendar.MAY:
                month = context.getResources().getString(R.string.may);
                break;
            case Calendar.JUNE:
                month = context.getResources().getString(R.string.jun);
                break;
            case Calendar.JULY:
                month = context.getResources().getString(R.string.jul);
                break;
            case Calendar.AUGUST:
                month = context.getResources().getString(R.string.aug);
                break;
            case Calendar.SEPTEMBER:
                month = context.getResources().getString(R.string.sep);
                break;
            case Calendar.OCTOBER:
                month = context.getResources().getString(R.string.oct);
                break;
            case Calendar.NOVEMBER:
                month = context.getResources().getString(R.string.nov);
                break;
            case Calendar.DECEMBER:
                month = context.getResources().getString(R.string.dec);
                break;
        }

        return month;
    }

    /**
     * weekdayInt uses Calendar's 1-based day-of-week values, SUNDAY = 1 up to SATURDAY = 7. A
     * value such as 0 or 8 matches no case, and the method returns "".
     */
    public static String getCompleteWeekday(Context context, int weekdayInt) {

        String weekday = "";

        switch (weekdayInt){

            case Calendar.SUNDAY:
                weekday = context.getResources().getString(R.string.sun);
                break;
            case Calendar.MONDAY:
                weekday = context.getResources().getString(R.string.mon);
                break;
            case Calendar.TUESDAY:
                weekday = context.getResources().getString(R.string.tue);
                break;
            case Calendar.WEDNESDAY:
                weekday = context.getResources().getString(R.string.wed);
                break;
            case Calendar.THURSDAY:
                weekday = context.getResources().getString(R.string.thu);
                break;
            case Calendar.FRIDAY:
                weekday = context.getResources().getString(R.string.fri);
                break;
            case Calendar.SATURDAY:
                weekday = context.getResources().getString(R.string.sat);
                break;
        }

        return weekday;
    }

    /**
     * Applies the same year, month and day test as isDifferentDay against the current moment in
     * the default time zone. The result is true only when all three fields match.
     */
    public static boolean isToday(Calendar calendar){
        Calendar cNow = Calendar.getInstance();

        int day = calendar.get(Calendar.DATE);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        if(day == cNow.get(Calendar.DATE) && month == cNow.get(Calendar.MONTH) && year == cNow.get(Calendar.YEAR)){
            return true;
        }

        return false;
    }


    /*
    Short Portuguese month names.
     */
    public static String getShortMonth(int monthInt){

        // These names are fixed strings rather than resources, so they do not follow the device
        // language. A value outside 0..11 matches no case, and the method returns "".
        String month = "";

        switch (monthInt){

            case Calendar.JANUARY:
                month = "Jan";
                break;
            case Calendar.FEBRUARY:
                month = "Fev";
                break;
            case Calendar.MARCH:
                month = "Mar";
                break;
            case Calendar.APRIL:
                month = "Abr";
                break;
            case Calendar.MAY:
                month = "Mai";
                break;
            case Calendar.JUNE:
                month = "Jun";
                break;
            case Calendar.JULY:
                month = "Jul";
                break;
            case Calendar.AUGUST:
                month = "Ago";
                break;
            case Calendar.SEPTEMBER:
                month = "Set";
                break;
            case Calendar.OCTOBER:
                month = "Out";
                break;
            case Calendar.NOVEMBER:
                month = "Nov";
                break;
            case Calendar.DECEMBER:
                month = "Dez";
                break;
        }

        return month;
    }
}
