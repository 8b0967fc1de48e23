/*
 * Static date helpers: one formats the current time with a caller-given pattern, and one counts
 * the calendar days between two date strings parsed with a shared pattern. Parsing goes through a
 * helper that prints the stack trace and returns null when the text does not match the pattern.
 */
package pl.welvilor.smieciarka.nowe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String getDataDzisiaj(String format) {
        final Date date = new Date();
        // Locale.US keeps month and day names in English whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        final String dateString = sdf.format(date);
        return dateString;
    }

    /**
     * Counts inclusively: the same day gives 1, the next day 2. Whole days come from dividing
     * local milliseconds (with the zone offset applied) by 86,400,000 and truncating.
     */
    public static int getDateDifference(String date1, String date2, String format) {
        Date dateBefore = parseDate(date1, format);
        Date dateAfter = parseDate(date2, format);
        TimeZone tz = TimeZone.getDefault();
        // Each instant gets its own zone offset, so a daylight-saving change between the dates
        // does not shift the local day count.
        long after = dateAfter.getTime() + tz.getOffset(dateAfter.getTime());
        long before = dateBefore.getTime() + tz.getOffset(dateBefore.getTime());
        // Two days apart gives 172,800,000 ms / 86,400,000 = 2, plus 1 is 3.
        int diff = (int) ((after - before) / (1000 * 60 * 60 * 24) + 1);
        return diff;
    }

    private static Date parseDate(String date, String format) {
        Date dt = null;
        // Unlike getDataDzisiaj, parsing uses the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            dt = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dt;
    }

}
