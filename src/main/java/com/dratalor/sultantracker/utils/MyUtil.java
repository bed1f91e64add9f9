/*
 * Static helpers that check user-entered email and phone strings and turn dates, day numbers and
 * amounts into display text. Each date helper builds a new SimpleDateFormat on every call, using
 * the default locale, so calls share no formatter state.
 */
package com.dratalor.sultantracker.utils;

import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class MyUtil {
    private static final String DATE_FORMAT = "dd-MMM-yyyy";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String D_T_FORMAT = "dd-MMM-yyyy hh:mm a";
    private static final String MONTH_YEAR = "MMM-yyyy";
    private static final String T_FORMAT = "hh:mm a";

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        // The number matches only with an optional +88 or 0088 prefix, then 01, one digit from 3
        // to 9 and exactly eight more digits. For example, 01712345678 matches, and so does
        // +8801712345678.
        Pattern VALID_PHONE_NUMBER_REGEX =
                Pattern.compile("(^(\\+88|0088)?(01){1}[3456789]{1}(\\d){8})$");
        return VALID_PHONE_NUMBER_REGEX.matcher(phone).matches();
    }

    public static String getStringDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(date);
    }

    public static String getTimestamp(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        return sdf.format(date);
    }

    public static String getDateTimeFormat(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(D_T_FORMAT);
        return sdf.format(date);
    }

    public static String getTimeFormat(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(T_FORMAT);
        return sdf.format(date);
    }

    /**
     * Checking 11 to 13 first keeps them from taking st, nd or rd from their last digit. So 12
     * gives th, while 22 gives nd because 22 % 10 is 2.
     */
    public static String getSuffix(int date){
        if (date >= 11 && date <= 13) {
            return "th";
        }
        switch (date % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    public static String getTwoDecimalFormat(double value){
        // Rounds to two places in the default locale, so 3.456 gives 3.46 and the decimal
        // separator follows that locale.
        return String.format("%.2f",value);
    }

    public static String getMonthYear(int year, int month){
        // The month is zero-based as in Calendar, so 0 means January. The day is fixed at 1, so
        // every month is a valid date.
        Calendar calendar = new GregorianCalendar(year,month,1);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(MONTH_YEAR);
        return sdf.format(date);
    }
}
