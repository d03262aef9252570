/*
 * Turns a cell value and a pattern string into display text in stages. splitSections cuts the
 * pattern at unquoted semicolons, format picks a section by sign or value type, and takeColor
 * strips the bracket codes. The body then goes to general, formatDate or formatNumber.
 * formatNumber splits the section into a literal prefix, a digit run and a suffix, and passes the
 * digits to fixed or scientific; literalPass writes the literal parts throughout. The helpers are
 * static and keep no state between calls.
 */
package com.tf.spreadsheet.doc.format;

import com.tf.spreadsheet.doc.Workbook;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats a cell's value by its number format's pattern as the spreadsheet shows it: sections
 * (positive;negative;zero;text), digits (0 # ?), grouping, decimals, percent, exponent, dates and
 * times (y m d h s AM/PM), literals ("text", \c), colours ([Red] ...). The text it returns may hold
 * a colour as the escape 0xFFFF 'c' followed by the ARGB colour's high and low halves.
 */
public class NumberFormatter {

   /** flags: the workbook uses the 1904 date system */
   public static final int FLAG_DATE1904 = 1;

   /**
    * Parallel to COLORS: the name at index k maps to the ARGB value at index k. The names are
    * lowercase because takeColor lowercases the bracket text before comparing.
    */
   private static final String[] COLOR_NAMES = { "black", "white", "red", "green", "blue", "yellow", "magenta", "cyan" };
   private static final int[] COLORS = { 0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00,
         0xFFFF00FF, 0xFF00FFFF };

   protected final Workbook book;

   public NumberFormatter(Workbook book) {
      this.book = book;
   }

   /**
    * Accepts any non-null array; the bytes themselves are not inspected.
    */
   public boolean isValid(byte[] data) {
      return data != null;
   }

   /** Whether the pattern is the General format. */
   public boolean isGeneral(String pattern) {
      return pattern == null || pattern.length() == 0 || pattern.equalsIgnoreCase("General");
   }

   /** The text of a rich text cell; rich text runs are drawn from the cell's own runs. */
   public char[] formatRichText(byte[] data, int richTextIndex, int flags, int maxCount) {
      return null;
   }

   /** The value (Double, String, Boolean) formatted by the pattern in data. */
   public char[] format(byte[] data, Object value, int flags) {
      // A null array formats as General; otherwise the bytes are read as UTF-8, the same encoding
      // NumberFormat2.setFormat writes.
      String pattern = data == null ? "General" : new String(data, StandardCharsets.UTF_8);
      return format(pattern, value, flags).toCharArray();
   }

   public String format(String pattern, Object value, int flags) {
      // Null gives empty text and booleans give TRUE or FALSE before the pattern is split.
      if (value == null) {
         return "";
      }
      if (value instanceof Boolean) {
         return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
      }
      String[] sections = splitSections(pattern);
      if (value instanceof String) {
         String text = (String) value;
         // Text uses the fourth section if there is one, else the last section holding '@' because
         // the loop keeps overwriting; with neither the text is returned unchanged. With
         // "0.00;\"Total: \"@", the text abc gives "Total: abc".
         String section = sections.length >= 4 ? sections[3] : null;
         if (section == null) {
            for (String s : sections) {
               if (s.indexOf('@') >= 0) {
                  section = s;
               }
            }
         }
         if (section == null) {
            return text;
         }
         return applyText(section, text);
      }
      // Any other non-Number object is shown through its toString.
      if (!(value instanceof Number)) {
         return String.valueOf(value);
      }
      double v = ((Number) value).doubleValue();
      // Checked on the whole pattern string, so only a pattern that is entirely General takes this
      // path; 1234.5 gives "1234.5".
      if (isGeneral(pattern)) {
         return general(v);
      }
      String section;
      boolean negativeSection = false;
      // The negative section gets the magnitude because its pattern writes its own sign or
      // brackets: -5 with "0;(0)" gives "(5)". Zero takes the third section only when there are at
      // least three; with two sections, 0 uses the first.
      if (v < 0 && sections.length >= 2) {
         section = sections[1];
         negativeSection = true;
         v = -v;
      } else if (v == 0 && sections.length >= 3) {
         section = sections[2];
      } else {
         section = sections[0];
      }
      StringBuilder color = new StringBuilder();
      // The colour escapes collect in color and are placed before the body, so they always lead
      // the result.
      section = takeColor(section, color);
      String body;
      // Because the colour has been taken off, "[Blue]General" counts as General here.
      if (isGeneral(section.trim())) {
         body = general(v);
      } else if (isDate(section)) {
         body = formatDate(section, v, (flags & FLAG_DATE1904) != 0);
      } else {
         // v is still negative only when a single section serves negative numbers, so only then is
         // a '-' requested.
         body = formatNumber(section, v, !negativeSection && v < 0);
      }
      return color.toString() + body;
   }

   /** Excel's General: up to 11 characters, integers plain, else up to 10 significant digits. */
   public static String general(double v) {
      // Without this case, 0 would fall into the abs < 1e-9 branch and come out as "0E+00".
      if (v == 0) {
         return "0";
      }
      if (Double.isNaN(v) || Double.isInfinite(v)) {
         return "#NUM!";
      }
      double abs = Math.abs(v);
      // Very large or very small magnitudes use scientific form, with the mantissa's trailing
      // zeros cut and a signed exponent of at least two digits: 1.5e12 formats as 1.50000E+12 and
      // becomes "1.5E+12", while 1e-10 becomes "1E-10".
      if (abs >= 1e11 || abs < 1e-9) {
         String s = String.format(Locale.US, "%.5E", v);
         int e = s.indexOf('E');
         String mant = s.substring(0, e).replaceAll("0+$", "").replaceAll("\\.$", "");
         int exp = Integer.parseInt(s.substring(e + 1));
         return mant + "E" + (exp < 0 ? "-" : "+") + (Math.abs(exp) < 10 ? "0" : "") + Math.abs(exp);
      }
      // Whole numbers below 1e11 print every digit with no decimal point; 12345678901 stays
      // "12345678901".
      if (v == Math.rint(v)) {
         return new BigDecimal(v).setScale(0, RoundingMode.HALF_UP).toPlainString();
      }
      // Ten significant digits in all: 1234.56789123 has 4 integer digits, so it rounds to 6
      // decimals, giving 1234.567891. Values below 1 count one integer digit and keep 9 decimals.
      int intDigits = abs < 1 ? 1 : (int) Math.floor(Math.log10(abs)) + 1;
      int decimals = Math.max(0, 10 - intDigits);
      String s = new BigDecimal(v).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
      // Trailing zeros and then a bare point are removed, so 2.5 gives "2.5" instead of
      // "2.500000000".
      if (s.indexOf('.') >= 0) {
         s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
      }
      return s;
   }

   /**
    * Cuts the pattern at semicolons outside quotes, copying an escaped character together with its
    * backslash so later passes still treat it as literal. "0.00;[Red]-0.00" gives two sections,
    * and a trailing ';' gives an empty last section.
    */
   private static String[] splitSections(String pattern) {
      java.util.ArrayList<String> list = new java.util.ArrayList<String>();
      StringBuilder cur = new StringBuilder();
      boolean quote = false;
      for (int i = 0; i < pattern.length(); i++) {
         char c = pattern.charAt(i);
         // The quote mark itself is kept, because the later passes use it to find the quoted text.
         if (c == '"') {
            quote = !quote;
         } else if (c == '\\' && i + 1 < pattern.length()) {
            cur.append(c).append(pattern.charAt(++i));
            continue;
         } else if (c == ';' && !quote) {
            list.add(cur.toString());
            cur.setLength(0);
            continue;
         }
         cur.append(c);
      }
      list.add(cur.toString());
      return list.toArray(new String[list.size()]);
   }

   /** Takes the [Colour] and [condition] parts off the section; the colour goes to color. */
   private static String takeColor(String section, StringBuilder color) {
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < section.length(); i++) {
         char c = section.charAt(i);
         if (c == '[') {
            // A '[' with no closing ']' is copied as an ordinary character.
            int end = section.indexOf(']', i);
            if (end > i) {
               String name = section.substring(i + 1, end).toLowerCase(Locale.US);
               for (int k = 0; k < COLOR_NAMES.length; k++) {
                  if (COLOR_NAMES[k].equals(name)) {
                     int argb = COLORS[k];
                     // The escape is four chars: 0xFFFF, 'c', then the colour's high and low 16
                     // bits. [Red] appends 0xFFFF, 'c', 0xFFFF, 0x0000.
                     color.append((char) 0xFFFF).append('c').append((char) (argb >>> 16)).append((char) (argb & 0xFFFF));
                  }
               }
               // Every other bracket, such as the condition [>100], is dropped, just as a colour
               // name is.
               if (name.matches("h+|m+|s+")) {
                  // elapsed time: kept for the date pass
                  out.append(section, i, end + 1);
               }
               i = end;
               continue;
            }
         }
         out.append(c);
      }
      return out.toString();
   }

   /**
    * The first unquoted, unescaped character that matters decides the result: a y, m, d, h or s
    * means date, a '0' or '#' means number. "h:mm" is a date, "0.0 h" is not because '0' comes
    * first, and a section with neither counts as a number.
    */
   private static boolean isDate(String section) {
      boolean quote = false;
      for (int i = 0; i < section.length(); i++) {
         char c = section.charAt(i);
         if (c == '"') {
            quote = !quote;
         } else if (c == '\\') {
            i++;
         } else if (!quote) {
            char l = Character.toLowerCase(c);
            if (l == 'y' || l == 'd' || l == 'h' || l == 's' || l == 'm') {
               return true;
            }
            if (l == '0' || l == '#') {
               return false;
            }
         }
      }
      return false;
   }

   private static String applyText(String section, String text) {
      StringBuilder out = new StringBuilder();
      literalPass(section, out, text);
      return out.toString();
   }

   /** Copies the literal parts of the section; '@' puts the text. */
   private static void literalPass(String section, StringBuilder out, String text) {
      for (int i = 0; i < section.length(); i++) {
         char c = section.charAt(i);
         if (c == '"') {
            int end = section.indexOf('"', i + 1);
            // An unclosed quote runs to the end of the section.
            if (end < 0) {
               end = section.length();
            }
            out.append(section, i + 1, end);
            i = end;
         } else if (c == '\\' && i + 1 < section.length()) {
            out.append(section.charAt(++i));
         } else if (c == '_' && i + 1 < section.length()) {
            // '_' followed by a character stands for that character's width and gives one space;
            // '*' with its fill character writes nothing.
            out.append(' ');
            i++;
         } else if (c == '*' && i + 1 < section.length()) {
            i++;
         } else if (c == '@' && text != null) {
            out.append(text);
         } else {
            // '@' also reaches this branch when text is null, as for number prefixes and suffixes,
            // so it is copied as itself.
            out.append(c);
         }
      }
   }

   /**
    * Splits the section into a literal prefix, a digit pattern and a literal suffix, scales for
    * '%' and trailing commas, formats the magnitude with fixed or scientific, and joins prefix,
    * number and suffix. "$#,##0.00 \"USD\"" gives prefix "$", digits "#,##0.00" and suffix "
    * \"USD\"".
    */
   private static String formatNumber(String section, double v, boolean negative) {
      // split the literals around the digit pattern
      int first = -1;
      int last = -1;
      boolean quote = false;
      for (int i = 0; i < section.length(); i++) {
         char c = section.charAt(i);
         if (c == '"') {
            quote = !quote;
         } else if (c == '\\' || c == '_' || c == '*') {
            // The character after a backslash, '_' or '*' is skipped, so an escaped or fill '0' is
            // not taken as a digit.
            i++;
         } else if (!quote && (c == '0' || c == '#' || c == '?' || c == '.' || c == ',' || c == 'E' || c == 'e'
               || ((c == '+' || c == '-') && i > 0 && (section.charAt(i - 1) == 'E' || section.charAt(i - 1) == 'e')))) {
            // A sign belongs to the span only right after E or e, so "0.00E+00" forms one digit
            // run; first and last mark the span's ends.
            if (first < 0) {
               first = i;
            }
            last = i;
         }
      }
      // With no digit placeholders, the General form of v fills any '@' and the rest prints as
      // literals, so "\"n/a\"" prints only n/a.
      if (first < 0) {
         StringBuilder out = new StringBuilder();
         literalPass(section, out, general(v));
         return out.toString();
      }
      String prefix = section.substring(0, first);
      String digits = section.substring(first, last + 1);
      String suffix = section.substring(last + 1);
      // Each unquoted '%' multiplies by 100: 0.125 with "0.0%" becomes 12.5 and prints "12.5%".
      int percents = count(section, '%', true);
      for (int i = 0; i < percents; i++) {
         v *= 100;
      }
      // trailing commas scale by thousands
      while (digits.endsWith(",")) {
         v /= 1000;
         digits = digits.substring(0, digits.length() - 1);
      }
      String number;
      // Only the first E separates the mantissa pattern from the exponent pattern.
      int e = digits.toUpperCase(Locale.US).indexOf('E');
      if (e >= 0) {
         number = scientific(digits.substring(0, e), digits.substring(e + 1), Math.abs(v));
      } else {
         number = fixed(digits, Math.abs(v));
      }
      StringBuilder out = new StringBuilder();
      // The minus goes before the prefix, so -5 with "$0" reads "-$5".
      if (negative) {
         out.append('-');
      }
      literalPass(prefix, out, null);
      out.append(number);
      literalPass(suffix, out, null);
      return out.toString();
   }

   /**
    * Counts ch while skipping escaped characters; with outsideQuotes set, occurrences inside
    * quotes are ignored, so 0% "%" has one percent.
    */
   private static int count(String s, char ch, boolean outsideQuotes) {
      int n = 0;
      boolean quote = false;
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (c == '"') {
            quote = !quote;
         } else if (c == '\\') {
            i++;
         } else if (c == ch && !(outsideQuotes && quote)) {
            n++;
         }
      }
      return n;
   }

   /**
    * Formats a magnitude by a digit pattern with no E. Zeros set the minimum integer and decimal
    * digits, '#' and '?' raise only the maximum decimals, and any ',' in the integer part turns on
    * grouping. With "#,##0.0#" and 1234.5: minInt 1, minFrac 1, maxFrac 2; rounding gives 1234.50,
    * the zero is cut to the minimum, and grouping gives "1,234.5".
    */
   private static String fixed(String digits, double v) {
      int dot = digits.indexOf('.');
      String intPart = dot >= 0 ? digits.substring(0, dot) : digits;
      String fracPart = dot >= 0 ? digits.substring(dot + 1) : "";
      boolean grouping = intPart.indexOf(',') >= 0;
      intPart = intPart.replace(",", "");
      int minFrac = 0;
      int maxFrac = 0;
      for (char c : fracPart.toCharArray()) {
         if (c == '0') {
            minFrac++;
            maxFrac++;
         } else if (c == '#' || c == '?') {
            maxFrac++;
         }
      }
      int minInt = 0;
      for (char c : intPart.toCharArray()) {
         if (c == '0') {
            minInt++;
         }
      }
      // new BigDecimal(double) keeps the exact binary value, so 2.675 (stored slightly below)
      // rounds to 2.67 at two decimals.
      BigDecimal bd = new BigDecimal(Math.abs(v)).setScale(maxFrac, RoundingMode.HALF_UP);
      String plain = bd.toPlainString();
      int p = plain.indexOf('.');
      String ip = p >= 0 ? plain.substring(0, p) : plain;
      String fp = p >= 0 ? plain.substring(p + 1) : "";
      while (fp.length() > minFrac && fp.endsWith("0")) {
         fp = fp.substring(0, fp.length() - 1);
      }
      // A lone zero integer is dropped when the pattern has no '0' before the point, so 0.5 with
      // "#.00" prints ".50".
      if (ip.equals("0") && minInt == 0) {
         ip = "";
      }
      while (ip.length() < minInt) {
         ip = "0" + ip;
      }
      // A comma goes before every group of three counted from the right: "1234567" becomes
      // "1,234,567".
      if (grouping && ip.length() > 3) {
         StringBuilder g = new StringBuilder();
         int n = ip.length();
         for (int i = 0; i < n; i++) {
            g.append(ip.charAt(i));
            if ((n - i - 1) % 3 == 0 && i < n - 1) {
               g.append(',');
            }
         }
         ip = g.toString();
      }
      String sign = v < 0 ? "-" : "";
      // The point is written when decimals remain or are required. A pattern ending in a bare
      // point, such as "0.", keeps it, so 3 prints "3."; "0.#" with 3 drops it and prints "3".
      return sign + ip + (dot >= 0 && (fp.length() > 0 || minFrac > 0) ? "." + fp : (dot >= 0 && maxFrac == 0 ? "." : ""));
   }

   /**
    * Writes v as mantissa, E, exponent. exp starts as v's power of ten; with more than one integer
    * placeholder it is rounded down to a multiple of their count. So "##0.0E+0" with 12345 gets
    * exp 3 and mantissa 12.345, formatted as "12.3", giving "12.3E+3".
    */
   private static String scientific(String mantissa, String exponent, double v) {
      int exp = v == 0 ? 0 : (int) Math.floor(Math.log10(Math.abs(v)));
      int intDigits = 0;
      int dot = mantissa.indexOf('.');
      String ip = dot >= 0 ? mantissa.substring(0, dot) : mantissa;
      for (char c : ip.toCharArray()) {
         if (c == '0' || c == '#') {
            intDigits++;
         }
      }
      if (intDigits > 1) {
         // Math.floor also rounds negative powers downward: exp -1 with three placeholders becomes
         // -3.
         exp = (int) (Math.floor((double) exp / intDigits) * intDigits);
      }
      double m = v / Math.pow(10, exp);
      String ms = fixed(mantissa, m);
      boolean plus = exponent.startsWith("+");
      String ed = exponent.replace("+", "").replace("-", "");
      String es = String.valueOf(Math.abs(exp));
      // The exponent is zero-padded to the number of exponent placeholders, so "E+00" with exp 3
      // gives "E+03". A '+' appears only when the pattern asks for it, while '-' always shows for
      // negative powers.
      while (es.length() < ed.length()) {
         es = "0" + es;
      }
      return ms + "E" + (exp < 0 ? "-" : (plus ? "+" : "")) + es;
   }

   /**
    * Splits the serial into whole days and a day fraction, and moves a UTC GregorianCalendar from
    * the epoch by the days and then by the fraction in milliseconds. It then walks the section
    * token by token, reading a run of the same y, m, d, h or s letter as one token.
    */
   private static String formatDate(String section, double serial, boolean date1904) {
      boolean elapsed = section.indexOf('[') >= 0;
      long days = (long) Math.floor(serial);
      double fraction = serial - days;
      // The fraction is rounded to whole milliseconds: 0.5 becomes 43200000, which is
      // 12:00:00.000.
      long millis = Math.round(fraction * 86400000.0);
      // UTC has no daylight-saving shifts, so adding days and milliseconds never skips or repeats
      // an hour.
      Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
      cal.clear();
      if (date1904) {
         // In the 1904 system, serial 0 is 1904-01-01.
         cal.set(1904, Calendar.JANUARY, 1);
         cal.add(Calendar.DAY_OF_MONTH, (int) days);
      } else {
         // serial 1 is 1900-01-01; Excel counts the day 1900-02-29 that never was
         cal.set(1899, Calendar.DECEMBER, 31);
         // Serials 59 and 60 both show 1900-02-28, because each adds 59 days, and serial 61 adds
         // 60 and shows 1900-03-01.
         cal.add(Calendar.DAY_OF_MONTH, (int) (days >= 60 ? days - 1 : days));
      }
      cal.add(Calendar.MILLISECOND, (int) millis);
      // An AM/PM or A/P anywhere in the section switches every hour token to the 12-hour clock.
      boolean ampm = section.toUpperCase(Locale.US).contains("AM/PM") || section.toUpperCase(Locale.US).contains("A/P");
      DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.US);
      StringBuilder out = new StringBuilder();
      String lower = section.toLowerCase(Locale.US);
      boolean lastWasHour = false;
      for (int i = 0; i < section.length(); i++) {
         char c = lower.charAt(i);
         int run = 1;
         // Only y, m, d, h and s group into runs; every other character is a token of its own.
         while (i + run < section.length() && lower.charAt(i + run) == c && "ymdhs".indexOf(c) >= 0) {
            run++;
         }
         switch (c) {
            case 'y':
               int y = cal.get(Calendar.YEAR);
               // y or yy gives the year modulo 100, padded to two digits; three or more letters
               // give the full year.
               out.append(run <= 2 ? String.format(Locale.US, "%02d", y % 100) : String.valueOf(y));
               i += run - 1;
               break;
            case 'm': {
               // m means minutes right after an hour token (h:mm) or when the next date letter
               // ahead is s (mm:ss). Otherwise it means the month: m or mm the number, mmm the
               // short name, mmmmm the first letter, and mmmm or longer runs the full name.
               boolean minute = lastWasHour || nextIsSecond(lower, i + run);
               if (minute) {
                  out.append(pad(cal.get(Calendar.MINUTE), run));
               } else if (run <= 2) {
                  out.append(pad(cal.get(Calendar.MONTH) + 1, run));
               } else if (run == 3) {
                  out.append(symbols.getShortMonths()[cal.get(Calendar.MONTH)]);
               } else if (run == 5) {
                  out.append(symbols.getMonths()[cal.get(Calendar.MONTH)].charAt(0));
               } else {
                  out.append(symbols.getMonths()[cal.get(Calendar.MONTH)]);
               }
               i += run - 1;
               lastWasHour = false;
               break;
            }
            case 'd':
               if (run <= 2) {
                  out.append(pad(cal.get(Calendar.DAY_OF_MONTH), run));
               } else if (run == 3) {
                  // DateFormatSymbols weekday arrays are indexed by Calendar.DAY_OF_WEEK, with 1
                  // for Sunday, so the value can index them directly.
                  out.append(symbols.getShortWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]);
               } else {
                  out.append(symbols.getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]);
               }
               i += run - 1;
               break;
            case 'h': {
               int h = cal.get(Calendar.HOUR_OF_DAY);
               if (ampm) {
                  // On the 12-hour clock, hour 0 shows as 12 and hour 13 as 1.
                  h = h % 12 == 0 ? 12 : h % 12;
               }
               out.append(pad(h, run));
               i += run - 1;
               lastWasHour = true;
               // continue skips the reset at the end of the loop, so the hour flag carries into
               // the next token.
               continue;
            }
            case 's':
               out.append(pad(cal.get(Calendar.SECOND), run));
               i += run - 1;
               break;
            case 'a':
               // i += 4 plus the loop's i++ steps past all five characters of am/pm; A/P works the
               // same way with 2.
               if (lower.startsWith("am/pm", i)) {
                  out.append(cal.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM");
                  i += 4;
               } else if (lower.startsWith("a/p", i)) {
                  out.append(cal.get(Calendar.HOUR_OF_DAY) < 12 ? "A" : "P");
                  i += 2;
               } else {
                  out.append(section.charAt(i));
               }
               break;
            // Elapsed units count from serial 0 and are truncated: serial 1.5 gives 36 for [h],
            // 2160 for [mm] and 129600 for [ss].
            case '[': {
               int end = section.indexOf(']', i);
               String unit = end > i ? lower.substring(i + 1, end) : "";
               if (elapsed && unit.startsWith("h")) {
                  out.append(pad((int) (serial * 24), unit.length()));
                  lastWasHour = true;
               } else if (elapsed && unit.startsWith("m")) {
                  out.append(pad((int) (serial * 1440), unit.length()));
               } else if (elapsed && unit.startsWith("s")) {
                  out.append(pad((int) (serial * 86400), unit.length()));
               }
               // With no closing ']', only the '[' itself is skipped.
               i = end < 0 ? i : end;
               continue;
            }
            case '"': {
               int end = section.indexOf('"', i + 1);
               if (end < 0) {
                  end = section.length();
               }
               out.append(section, i + 1, end);
               i = end;
               break;
            }
            case '\\':
               if (i + 1 < section.length()) {
                  out.append(section.charAt(++i));
               }
               break;
            case '_':
               out.append(' ');
               i++;
               break;
            case '*':
               i++;
               break;
            case '.':
               // A point followed by zeros shows fractional seconds, with one to three digits
               // taken from the milliseconds: ".00" with 250 ms prints ".25".
               if (i + 1 < section.length() && lower.charAt(i + 1) == '0') {
                  int n = 0;
                  while (i + 1 < section.length() && lower.charAt(i + 1) == '0') {
                     n++;
                     i++;
                  }
                  int ms = cal.get(Calendar.MILLISECOND);
                  out.append('.').append(String.format(Locale.US, "%03d", ms), 0, Math.min(n, 3));
               } else {
                  out.append('.');
               }
               break;
            default:
               out.append(section.charAt(i));
               break;
         }
         // ':' and ' ' keep the hour flag, so h:mm and h mm read m as minutes; any other token
         // clears it.
         if (c != 'h' && c != ':' && c != ' ') {
            lastWasHour = c == 'h' && lastWasHour;
         }
      }
      return out.toString();
   }

   /**
    * Looks ahead past separators for the next date letter; an s before any y, m, d or h means the
    * m run is minutes, as in "mm:ss".
    */
   private static boolean nextIsSecond(String lower, int from) {
      for (int i = from; i < lower.length(); i++) {
         char c = lower.charAt(i);
         if (c == 's') {
            return true;
         }
         if (c == 'y' || c == 'm' || c == 'd' || c == 'h') {
            return false;
         }
      }
      return false;
   }

   /**
    * Pads with zeros to the width, but never beyond two digits, and never truncates: pad(5, 2) is
    * "05", pad(5, 1) is "5", pad(5, 3) is also "05", and pad(36, 1) stays "36".
    */
   private static String pad(int value, int width) {
      String s = String.valueOf(value);
      while (s.length() < Math.min(width, 2)) {
         s = "0" + s;
      }
      return s;
   }
}
