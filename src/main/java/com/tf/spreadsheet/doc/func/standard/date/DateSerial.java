/*
 * Converts between serials and dates for the workbook's date system and reads typed date and time
 * text. toDate and toSerial both single out 29 February 1900, which java.time cannot represent.
 * parse first cuts a time out of the text with TIME, then hands the rest to parseDate. parseDate
 * tries four date patterns in order and checks the result before calling toSerial. The date system
 * and the locale are read from the workbook's calc options on every call.
 */
package com.tf.spreadsheet.doc.func.standard.date;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serial numbers of the workbook's date system as dates and back, as DATE counts them: the 1900
 * system numbers 1900-01-01 as 1 and counts a 29 February 1900 (serial 60; serial 0 is the
 * 0 January 1900), the 1904 system numbers 1904-01-01 as 0. Date and time text (DATEVALUE,
 * TIMEVALUE, VALUE, and text given to the date functions) is read as the user types it.
 */
public final class DateSerial {

    /**
     * The pattern matches hours, then optional minutes, seconds with a fraction, and AM or PM.
     * parse accepts a match only when it has minutes or AM/PM.
     */
    private static final Pattern TIME = Pattern.compile(
            "(\\d{1,2})(?::(\\d{1,2})(?::(\\d{1,2}(?:\\.\\d*)?))?)?\\s*([AaPp][Mm])?");
    private static final Pattern YMD = Pattern.compile("(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})");
    /**
     * Two numbers whose order follows the locale, with an optional two- or four-digit year.
     */
    private static final Pattern NUMERIC = Pattern.compile("(\\d{1,2})[-/.](\\d{1,2})(?:[-/.](\\d{2}|\\d{4}))?");
    private static final Pattern DAY_MONTH = Pattern.compile("(\\d{1,2})[-\\s]+([A-Za-z]+)\\.?(?:[-\\s]+(\\d{2}|\\d{4}))?");
    private static final Pattern MONTH_DAY = Pattern.compile("([A-Za-z]+)\\.?\\s+(\\d{1,2})(?:,?\\s+(\\d{2}|\\d{4}))?");
    private static final String[] MONTHS = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };

    private DateSerial() {
    }

    /** The year, month and day of a serial (its whole days); #NUM! before the first or after 9999. */
    static int[] toDate(Workbook book, double serial) throws FunctionException {
        // The upper bound is exclusive, and a negative serial throws before any date arithmetic.
        if (serial < 0 || serial >= 2958466) {
            throw new FunctionException((byte) 5);
        }
        long days = (long) serial;
        LocalDate date;
        if (book.getCalcOptions().usesDate1904()) {
            date = LocalDate.of(1904, 1, 1).plusDays(days);
        } else if (days == 0 || days == 60) {
            return new int[] { 1900, days == 0 ? 1 : 2, days == 0 ? 0 : 29 };
        } else {
            // Days are counted from 1899-12-31, with one day taken off after 60: serial 1 is
            // 1900-01-01 and 61 is 1900-03-01.
            date = LocalDate.of(1899, 12, 31).plusDays(days < 60 ? days : days - 1);
        }
        if (date.getYear() > 9999) {
            throw new FunctionException((byte) 5);
        }
        return new int[] { date.getYear(), date.getMonthValue(), date.getDayOfMonth() };
    }

    /** The second of the day of a serial, to the nearest second; #NUM! as {@link #toDate}. */
    static int secondOfDay(Workbook book, double serial) throws FunctionException {
        toDate(book, serial);
        // A fraction of 0.5 gives 43200, and a fraction that rounds up to a full day wraps to 0.
        return (int) (Math.round((serial - Math.floor(serial)) * 86400) % 86400);
    }

    /** The serial of a date (29 February 1900 is 60 in the 1900 system). */
    static long toSerial(Workbook book, int year, int month, int day) {
        // This check comes first because LocalDate.of would throw for 29 February 1900.
        if (!book.getCalcOptions().usesDate1904() && year == 1900 && month == 2 && day == 29) {
            return 60;
        }
        LocalDate date = LocalDate.of(year, month, day);
        if (book.getCalcOptions().usesDate1904()) {
            return ChronoUnit.DAYS.between(LocalDate.of(1904, 1, 1), date);
        }
        long serial = ChronoUnit.DAYS.between(LocalDate.of(1899, 12, 30), date);
        // 1900-02-28 lies 60 days from 1899-12-30 and becomes 59, while 1900-03-01 lies 61 days
        // away and stays 61.
        return serial < 61 ? serial - 1 : serial;
    }

    /** A date argument: a number, or text that reads as a number or as a date and time. */
    static double serial(ArgEvaluator engine, Workbook book, Object arg) throws FunctionException {
        Object v = engine.resolve(arg);
        if (v instanceof String) {
            try {
                // Text is first tried as a number. Only when that fails is it parsed as date and
                // time text, keeping both parts.
                return engine.toDouble(v);
            } catch (FunctionException ex) {
                return parse(book, (String) v, true, true);
            }
        }
        return engine.toDouble(v);
    }

    /**
     * Date and time text as a serial: its date (when date is true) plus its time (when time is
     * true). Text without a date part reads as day 0, without a time part as midnight; text that
     * is neither is #VALUE!.
     */
    public static double parse(Workbook book, String text, boolean date, boolean time) throws FunctionException {
        String rest = text.trim();
        double fraction = 0;
        Matcher t = TIME.matcher(rest);
        boolean found = false;
        // Matches are scanned in order until one has minutes or AM/PM, so a bare number such as a
        // day or year isn't taken as an hour.
        while (t.find()) {
            if (t.group(2) != null || t.group(4) != null) {
                found = true;
                break;
            }
        }
        if (found) {
            int hour = Integer.parseInt(t.group(1));
            int minute = t.group(2) == null ? 0 : Integer.parseInt(t.group(2));
            double second = t.group(3) == null ? 0 : Double.parseDouble(t.group(3));
            if (t.group(4) != null) {
                if (hour < 1 || hour > 12) {
                    throw new FunctionException((byte) 2);
                }
                // 12 AM becomes 0 and 2 PM becomes 14. An hour outside 1 to 12 is rejected before
                // this step when AM or PM is given.
                hour = hour % 12 + (Character.toLowerCase(t.group(4).charAt(0)) == 'p' ? 12 : 0);
            }
            if (hour > 23 || minute > 59 || second >= 60) {
                throw new FunctionException((byte) 2);
            }
            // 2:30 PM gives (14 * 3600 + 30 * 60) / 86400 = 52200 / 86400, about 0.604.
            fraction = (hour * 3600 + minute * 60 + second) / 86400;
            // The time is cut out of the text so that parseDate sees only the date part.
            rest = (rest.substring(0, t.start()) + rest.substring(t.end())).trim();
        }
        if (rest.isEmpty()) {
            // An empty text is an error, and so is a text holding only a time when the caller
            // wants the date alone.
            if (!found || date && !time) {
                throw new FunctionException((byte) 2);
            }
            return time ? fraction : 0;
        }
        long days = parseDate(book, rest);
        return (date ? days : 0) + (time ? fraction : 0);
    }

    /** A date typed as text (no time) as its serial; #VALUE! when it isn't one. */
    private static long parseDate(Workbook book, String text) throws FunctionException {
        int year = -1;
        int month;
        int day;
        Matcher m;
        if ((m = YMD.matcher(text)).matches()) {
            year = Integer.parseInt(m.group(1));
            month = Integer.parseInt(m.group(2));
            day = Integer.parseInt(m.group(3));
        } else if ((m = NUMERIC.matcher(text)).matches()) {
            // the order of day and month as the user's locale writes short dates
            Locale locale = book.getCalcOptions().locale;
            DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, locale == null ? Locale.getDefault() : locale);
            // Without a SimpleDateFormat the month comes first. A short pattern of "dd/MM/yy" puts
            // the day first, so "3/4" reads as 3 April.
            String pattern = f instanceof SimpleDateFormat ? ((SimpleDateFormat) f).toPattern() : "M/d/y";
            boolean dayFirst = pattern.indexOf('d') < pattern.indexOf('M');
            month = Integer.parseInt(m.group(dayFirst ? 2 : 1));
            day = Integer.parseInt(m.group(dayFirst ? 1 : 2));
            year = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
        } else if ((m = DAY_MONTH.matcher(text)).matches()) {
            day = Integer.parseInt(m.group(1));
            month = month(m.group(2));
            year = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
        } else if ((m = MONTH_DAY.matcher(text)).matches()) {
            month = month(m.group(1));
            day = Integer.parseInt(m.group(2));
            year = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
        } else {
            throw new FunctionException((byte) 2);
        }
        if (year < 0) {
            // A missing year is taken from the system clock.
            year = LocalDate.now().getYear();
        } else if (year < 100) {
            // two-digit years: 00-29 are 2000-2029, 30-99 are 1930-1999
            year += year < 30 ? 2000 : 1900;
        }
        boolean leapDay1900 = year == 1900 && month == 2 && day == 29;
        // The month is range-checked before LocalDate.of is reached, since || stops at the first
        // true test. 29 February 1900 passes only through leapDay1900, and the 1904 system rejects
        // it by its year floor.
        if (month < 1 || month > 12 || day < 1 || year > 9999
                || year < (book.getCalcOptions().usesDate1904() ? 1904 : 1900)
                || day > LocalDate.of(year, month, 1).lengthOfMonth() && !leapDay1900) {
            throw new FunctionException((byte) 2);
        }
        return toSerial(book, year, month, day);
    }

    /** A month's name (its first three letters, in English). */
    private static int month(String name) throws FunctionException {
        String n = name.toLowerCase(Locale.ROOT);
        for (int i = 0; i < MONTHS.length; i++) {
            // The name must start with the prefix, so "Sept" and "September" give 9, but "Ma" is
            // rejected.
            if (n.length() >= 3 && n.startsWith(MONTHS[i])) {
                return i + 1;
            }
        }
        throw new FunctionException((byte) 2);
    }
}
