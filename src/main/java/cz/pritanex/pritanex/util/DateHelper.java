package cz.pritanex.pritanex.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's "yyyy-MM-dd HH:mm:ss" timestamps for lists: today's as a time in the
 * device's 12/24-hour style, yesterday's as the localized "Yesterday", older ones as dd.MM.yyyy,
 * the date style used by the detail screens.
 */
public final class DateHelper {

    private DateHelper() {
    }

    public static String format(String dateTime, Context context) {
        if (dateTime == null || dateTime.isEmpty()) {
            return "";
        }

        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime);
        } catch (ParseException e) {
            // Text that does not parse is shown as received.
            return dateTime;
        }
        if (date == null) {
            return dateTime;
        }

        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();

        if (isSameDay(then, now)) {
            return android.text.format.DateFormat.getTimeFormat(context).format(date);
        }

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(then, yesterday)) {
            return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTimeInMillis(), DateUtils.DAY_IN_MILLIS).toString();
        }

        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
