package com.welsafen.zambia.c2.android;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** The pattern of every date the server sends and the app stores, e.g. 2024-05-01T09:30:00. */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The Joda form of the same pattern, used where dates are DateTime objects, such as the survey
     * dates in DatabaseHelper.
     */
    public static final DateTimeFormatter JSON_DATE_FORMAT = DateTimeFormat.forPattern(DATE_PATTERN);

    /** Parses a date in DATE_PATTERN; null when the text is empty or not such a date. */
    public static Date formatStringAsDate(String date) {
        if (date == null) return null;
        try {
            // A new SimpleDateFormat is made on each call because instances are not thread-safe. A
            // fixed locale stops the device language from changing how the text is read.
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateAsString(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    public static String getDateTimeNowAsString(Context context) {
        return formatDateAsString(new Date());
    }

    /** True when now lies between start and end, all three in DATE_PATTERN; false if one is not a date. */
    public static boolean isWithinDates(String now, String start, String end) {
        Date n = formatStringAsDate(now), s = formatStringAsDate(start), e = formatStringAsDate(end);
        // Both bounds are inclusive, so now equal to start or end counts as within.
        return n != null && s != null && e != null && !n.before(s) && !n.after(e);
    }

    /** A date for people to read, e.g. "3 May 2024 at 2:05 pm". */
    public static String formatDateAsFriendlyDateString(Date date) {
        if (date == null) return "";
        // The fixed UK locale keeps month names and the am/pm marker the same whatever the device
        // language.
        return new SimpleDateFormat("d MMM yyyy 'at' h:mm a", Locale.UK).format(date);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int convertDPtoPx(int dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32 px. The cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
