/*
 * Parses server date strings into Dates with one UTC ISO parser and turns them into relative
 * Serbian texts. Every public parse method goes through parse; the texts compare with the current
 * clock or count calendar days in the phone's zone, then pick the plural form through count.
 */
package mobi.eldaren.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

/**
 * Server dates and the texts made from them.
 * <p>
 * The server sends every date as an ISO-8601 string in UTC, e.g. "2015-03-14T19:45:00.000Z"; a
 * string without a zone is read as UTC too.
 * <p>
 * Texts: tl_time_ago is "pre %s" and wraps tl_time_moments ("nekoliko trenutaka") or a count such
 * as "5 minuta"; the count words (minut/minuta, sat/sata/sati, dan/dana, mesec/meseca/meseci) are
 * picked by the Serbian plural rule. juce is "juče", proslog_meseca "prošlog meseca".
 */
public class DateHelper {

    /**
     * Joda formatters are immutable and thread-safe, so one shared instance serves every call.
     */
    private static final DateTimeFormatter SERVER_DATE = ISODateTimeFormat.dateTimeParser().withZoneUTC();

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Event start dates. Null for a null or empty string; a malformed one throws
     * IllegalArgumentException.
     */
    public static Date parseFullDate(String date) {
        return parse(date);
    }

    /**
     * Post dates.
     */
    public static Date getDate(String date) {
        return parse(date);
    }

    /**
     * Question publish dates.
     */
    public static Date parseQuestionDate(String date) {
        return parse(date);
    }

    /**
     * Relative time of a server date, e.g. "pre 5 minuta".
     */
    public static String getFriendlyTime(String date) {
        return getFriendlyTime(parse(date));
    }

    /**
     * Relative time: "pre nekoliko trenutaka" under a minute, then minutes, hours, "juče" for the
     * day before, days, months, and the date itself after a year. Empty for a null date.
     */
    public static String getFriendlyTime(Date date) {
        if (date == null) {
            return "";
        }
        Resources res = TerenApp.getAppContext().getResources();
        // diff is negative for a future date, which then falls into the first case.
        long diff = System.currentTimeMillis() - date.getTime();

        if (diff < MINUTE) {
            return res.getString(R.string.tl_time_ago, res.getString(R.string.tl_time_moments));
        }
        if (diff < HOUR) {
            return res.getString(R.string.tl_time_ago,
                    count(res, diff / MINUTE, R.string.minut, R.string.minuta, R.string.minuta));
        }
        if (diff < DAY) {
            return res.getString(R.string.tl_time_ago,
                    count(res, diff / HOUR, R.string.sat, R.string.sata, R.string.sati));
        }
        // Past 24 hours the text follows calendar days: 30 hours before 10:00 is yesterday,
        // "juče", while 30 hours before 03:00 gives "pre 2 dana".
        int days = daysBefore(date);
        if (days <= 1) {
            return res.getString(R.string.juce);
        }
        if (days < 30) {
            return res.getString(R.string.tl_time_ago, count(res, days, R.string.dan, R.string.dana, R.string.dana));
        }
        if (days < 365) {
            // Months are 30-day blocks: 45 days gives 1, the one form.
            return res.getString(R.string.tl_time_ago,
                    count(res, days / 30, R.string.mesec, R.string.meseca, R.string.meseci));
        }
        return formatDate(date);
    }

    /**
     * Time of a post (or of a user's up) shown in lists: the relative time.
     */
    public static String parsePostDate(String date) {
        return getFriendlyTime(parse(date));
    }

    /**
     * Time left until a start: whole days ("2 dana") when a day or more is left, otherwise
     * "HH:mm:ss".
     */
    public static String getFriendlyDiff(long millis) {
        // Only whole days are shown, with no "pre": 36 hours gives "1 dan".
        if (millis >= DAY) {
            return count(TerenApp.getAppContext().getResources(), millis / DAY, R.string.dan, R.string.dana, R.string.dana);
        }
        long seconds = millis / 1000;
        // E.g. 3725000 ms: 3725 seconds gives "01:02:05"; millis is under a day here, so hours
        // stay below 24.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * When an archived event or competition was: the relative time today, "juče", "pre N dana"
     * within this month, "prošlog meseca" for the month before, else the date.
     */
    public static String getArchiveTime(Context context, String date) {
        Date parsed = parse(date);
        if (parsed == null) {
            return "";
        }
        Resources res = context.getResources();
        int days = daysBefore(parsed);
        // Today: the clock-based text, such as "pre 3 sata".
        if (days == 0) {
            return getFriendlyTime(parsed);
        }
        if (days == 1) {
            return res.getString(R.string.juce);
        }
        LocalDate then = new LocalDate(parsed.getTime());
        LocalDate today = new LocalDate();
        // Counted as year * 12 + month, so it holds across a new year: December to January gives
        // 1.
        int months = (today.getYear() * 12 + today.getMonthOfYear()) - (then.getYear() * 12 + then.getMonthOfYear());
        if (months == 0 && days > 1) {
            return res.getString(R.string.tl_time_ago, count(res, days, R.string.dan, R.string.dana, R.string.dana));
        }
        if (months == 1) {
            return res.getString(R.string.proslog_meseca);
        }
        // Two or more months back, or a date in the future, shows the date itself.
        return formatDate(parsed);
    }

    private static Date parse(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // A malformed string makes parseDateTime throw IllegalArgumentException, which every
        // caller passes on.
        return SERVER_DATE.parseDateTime(date).toDate();
    }

    /**
     * Calendar days (in the phone's zone) from the date to today: 0 today, 1 yesterday.
     */
    private static int daysBefore(Date date) {
        // LocalDate without a zone uses the default zone, so the count follows the phone's
        // calendar, not UTC.
        return Days.daysBetween(new LocalDate(date.getTime()), new LocalDate()).getDays();
    }

    private static String formatDate(Date date) {
        // A new SimpleDateFormat per call, as that class is not thread-safe; it formats in the
        // default zone.
        return new SimpleDateFormat("d.M.yyyy.", Locale.US).format(date);
    }

    /**
     * "n word", the word in the form Serbian takes after n: one for 1, 21, 31 … (not 11), few for
     * 2–4, 22–24 … (not 12–14), other for the rest.
     */
    private static String count(Resources res, long n, int one, int few, int other) {
        long mod10 = n % 10;
        long mod100 = n % 100;
        int word;
        // E.g. 21: mod10 1, mod100 21, the one form; 12: mod10 2 but mod100 12, the other form;
        // 23: the few form.
        if (mod10 == 1 && mod100 != 11) {
            word = one;
        } else if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
            word = few;
        } else {
            word = other;
        }
        return n + " " + res.getString(word);
    }
}
