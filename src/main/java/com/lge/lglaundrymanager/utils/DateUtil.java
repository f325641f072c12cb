/*
 * Date and time helpers for store hours, rental date ranges and day names. The store checks
 * compare a StoreItem's day-off dates and operation-time entries against the device clock.
 * getDateRangeText first moves both UTC timestamps into the device time zone with convertTimeZone,
 * then formats them with localized day names and a rounded-down duration. Formatters are created
 * per call and mostly use the default locale and zone, so no formatter state is shared between
 * calls.
 */
package com.lge.lglaundrymanager.utils;

import android.content.Context;
import android.icu.util.Calendar;
import android.os.Build;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.StoreItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtil {

    /**
     * Returns true when today's yyyy-MM-dd date matches any day-off entry, ignoring case. Returns
     * false when there is no operation-time list. Otherwise it reports closed unless some
     * operation-time entry lists today's three-letter abbreviation.
     */
    public static boolean isClosedToday(StoreItem storeItem) {
        boolean closed = true;
        String currentDay = getCurrentDate();

        // Day-off entries must use the same yyyy-MM-dd form that getCurrentDate produces, or they
        // never match.
        if (storeItem.getDayOff() != null && storeItem.getDayOff().size() > 0) {
            for (String day : storeItem.getDayOff()) {
                if (currentDay.equalsIgnoreCase(day)) {
                    return true;
                }
            }
        }

        String todayDayOfTheWeek = getTodayDayAbbreviation();

        // A store without operation-time data counts as open, but only after the day-off check
        // above has run.
        if (storeItem.getOperationTime() == null) {
            return false;
        }
        for (int i = 0; i < storeItem.getOperationTime().size(); i++) {
            for (int j = 0; j < storeItem.getOperationTime().get(i).getDayOfWeek().size(); j++) {
                // Abbreviations are compared case-sensitively, so entries must be lowercase like
                // "mon" to match.
                if (closed && storeItem.getOperationTime().get(i).getDayOfWeek().get(j).equals(todayDayOfTheWeek)) {
                    closed = false;
                }
            }
        }

        return closed;
    }

    /**
     * Builds text of the form "start date. (day)\n HH:mm ~ HH:mm(duration)" for a same-day range.
     * When the days differ, it also writes the end date and end day name. On a parse failure it
     * returns the empty string.
     */
    public static String getDateRangeText(String rentalStartDate, String rentalEndDate, Context context) {
        String dateRangeText = "";

        SimpleDateFormat inputDateFromat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        SimpleDateFormat dateCheckFormat = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        try {
            // Inputs are read as UTC in "yyyy-MM-dd'T'HH:mm'Z'" form and rewritten in the device
            // zone with the same pattern. The literal Z is kept, so the parse below, in the
            // default zone, reads local wall time.
            rentalStartDate = convertTimeZone(rentalStartDate, null);
            rentalEndDate = convertTimeZone(rentalEndDate, null);
            Date startDate = inputDateFromat.parse(rentalStartDate);
            Date endDate = inputDateFromat.parse(rentalEndDate);
            String formattedStartDate = outputDateFormat.format(startDate);
            String formattedEndDate = outputDateFormat.format(endDate);

            String formattedStartDateCheck = dateCheckFormat.format(startDate);
            String formattedEndDateCheck = dateCheckFormat.format(endDate);

            // ex.) (월)
            String startDayInDate = "(" + getLocalizedDayName(context, startDate) + ")\n";
            // Duration
            long diffInMills = endDate.getTime() - startDate.getTime();
            // Whole minutes, truncated. For example, 09:30 to 11:15 is 105 minutes, shown as 1
            // plus the hour string; a 45-minute range stays in minutes.
            long diftMin = diffInMills / (60 * 1000);
            String durationTime;
            if (diftMin >= 60) {
                durationTime = "(" + String.valueOf(diftMin / 60) + context.getString(R.string.mydevice_hour) + ")";
            } else {
                durationTime = "(" + String.valueOf(diftMin) + context.getString(R.string.mydevice_min) + ")";
            }
            LgeLog.d("DateUtil", "converting date : " + formattedStartDate + " ~ " + formattedEndDate);
            LgeLog.d("DateUtil", "converting date check : " + formattedStartDateCheck + " ~ " + formattedEndDateCheck);
            LgeLog.d("DateUtil", "converting diff time : " + durationTime);

            // Days are compared through the yyyy.MM.dd strings in the device zone, so a range that
            // crosses local midnight takes the two-day branch.
            if (formattedStartDateCheck.equals(formattedEndDateCheck)) {
                // same day: only the end time is shown after "~"
                formattedEndDate = formattedEndDate.replaceAll(formattedEndDateCheck, "");
                formattedEndDate = formattedEndDate.replaceAll(" ", "");                       // end time

                // Removing the date part and the spaces leaves only HH:mm for the start.
                String startDate1 = formattedStartDate.replaceAll(formattedStartDateCheck, "");
                startDate1 = startDate1.replaceAll(" ", "");
                dateRangeText = formattedStartDateCheck + ". " + startDayInDate + " " + startDate1 + " ~ " + formattedEndDate + durationTime;


            } else {
                // separate yyyy.MM.dd HH:mm formatted txt
                String endDate1 = formattedEndDate.replaceAll(formattedEndDateCheck, "");
                endDate1 = endDate1.replaceAll(" ", "");                       // end time

                String endDayInDate = "(" + getLocalizedDayName(context, endDate) + ")";       // (월)

                String startDate1 = formattedStartDate.replaceAll(formattedStartDateCheck, "");
                startDate1 = startDate1.replaceAll(" ", "");

                dateRangeText = formattedStartDateCheck + ". " + startDayInDate + " " + startDate1 + " ~ " + formattedEndDateCheck + ". " + endDayInDate + " " + endDate1 + durationTime;
            }

            LgeLog.d("DateUtil", "converting date check after : " + formattedStartDate + " ~ " + formattedEndDate);
            LgeLog.d("DateUtil", "converting date full txt : " + dateRangeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateRangeText;
    }

    /**
     * Returns today's date as yyyy-MM-dd on API 24 and above, where android.icu Calendar is
     * available. Below that it returns an empty string.
     */
    public static String getCurrentDate() {
        SimpleDateFormat alternateFormat = new SimpleDateFormat("yyyy-MM-dd");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return alternateFormat.format(Calendar.getInstance().getTime());
        }
        return "";
    }

    /**
     * Uses the same yyyy-MM-dd format as getCurrentDate but reads java.util.Date, so it has no
     * API-level branch; it also logs the value.
     */
    public static String getTodayDate() {
        Date today = new Date();

        SimpleDateFormat checkFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = checkFormat.format(today);
        LgeLog.d("DateUtil", "today date=" + todayDate);

        return todayDate;
    }

    /**
     * Gives the current time in the Asia/Seoul zone with a numeric offset such as +09:00, whatever
     * the device zone is.
     */
    public static String getSeoulDateTime() {
        Date today = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH);
        TimeZone easternTime = TimeZone.getTimeZone("Asia/Seoul");
        formatter.setTimeZone(easternTime);

        return formatter.format(today);
    }

    public static String getTodayDayAbbreviation() {
        String[] strDays = new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array; Sunday gives "sun".
        return strDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Uses the same indexing as getTodayDayAbbreviation, but for the given date and with localized
     * names from resources.
     */
    public static String getLocalizedDayName(Context context, Date date) {
        String[] strDays = new String[]{
                context.getString(R.string.sun),
                context.getString(R.string.mon),
                context.getString(R.string.tue),
                context.getString(R.string.wed),
                context.getString(R.string.thu),
                context.getString(R.string.fri),
                context.getString(R.string.sat)};

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return strDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Maps schedule keys and lowercase day keys to localized full names. Any other key, including
     * one in another case, yields an empty string.
     */
    public static String getLocalizedScheduleName(final String input, Context context) {
        switch (input) {
            case "daily":
                return context.getString(R.string.daily);
            case "weekly":
                return context.getString(R.string.weekly);
            case "weekday":
                return context.getString(R.string.weekday);
            case "weekend":
                return context.getString(R.string.weekend);
            case "mon":
                return context.getString(R.string.monday);
            case "tue":
                return context.getString(R.string.tuesday);
            case "wed":
                return context.getString(R.string.Wednesday);
            case "thu":
                return context.getString(R.string.thursday);
            case "fri":
                return context.getString(R.string.friday);
            case "sat":
                return context.getString(R.string.saturday);
            case "sun":
                return context.getString(R.string.sunday);
            default:
                return "";
        }
    }

    /**
     * Only the first operation-time entry is used. Its times are reduced to digits and compared
     * with the current HH:mm as integers. For example, "09:00" to "21:30" becomes 900 and 2130, so
     * 14:05 (1405) is open. Exactly 09:00 or 21:30 counts as closed, because both bounds are
     * strict.
     */
    public static boolean isOpenNow(StoreItem storeItem) {
        String start = storeItem.getOperationTime().get(0).getStartTime();
        String end = storeItem.getOperationTime().get(0).getEndTime();

        DateFormat operationTimeFormat = new SimpleDateFormat("HH:mm");
        DateFormat currentTimeFormat = new SimpleDateFormat("HH:mm");

        try {
            String currentTimeString = currentTimeFormat.format(new Date());
            Date currentTime = currentTimeFormat.parse(currentTimeString);
            // A time with no digits makes parseInt throw NumberFormatException, which the
            // ParseException handler does not catch.
            int startTime = Integer.parseInt(start.replaceAll("[^0-9]", ""));
            int endTime = Integer.parseInt(end.replaceAll("[^0-9]", ""));

            int currTime = Integer.parseInt(currentTimeString.replace(":", ""));
            if (currTime > startTime && currTime < endTime) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads a timestamp as UTC and rewrites it in the device's default zone with the same pattern,
     * which defaults to "yyyy-MM-dd'T'HH:mm'Z'" when formatString is null. For example, 00:30 UTC
     * becomes 09:30 on a device in a UTC+9 zone. If anything fails, the input is returned
     * unchanged.
     */
    public static String convertTimeZone(String date, String formatString) {
        String strResult = date;

        try {
            SimpleDateFormat desiredFormat = new SimpleDateFormat(formatString == null ? "yyyy-MM-dd'T'HH:mm'Z'" : formatString);
            desiredFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date convertedDate = desiredFormat.parse(date);

            SimpleDateFormat originalFormat = new SimpleDateFormat(formatString == null ? "yyyy-MM-dd'T'HH:mm'Z'" : formatString);
            originalFormat.setTimeZone(TimeZone.getDefault());
            strResult = originalFormat.format(convertedDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }
}
