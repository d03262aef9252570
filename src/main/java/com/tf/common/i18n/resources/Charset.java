/*
 * Supplies display labels for charset names as a ListResourceBundle, so getString("windows-1251")
 * returns "Cyrillic (Windows-1251)". Keys must match exactly, case included. A key not listed
 * makes getString throw MissingResourceException. The class name matches java.nio.charset.Charset,
 * so code that uses both must qualify one.
 */
package com.tf.common.i18n.resources;

import java.util.ListResourceBundle;

/**
 * The names that the text encoding choice shows for the encodings it offers, by charset name.
 */
public class Charset extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        // The bundle reads this array when it first looks up a key and keeps the pairs in a map,
        // so row order does not affect lookups. Every name CharsetDetector can return (UTF-8,
        // UTF-16BE, UTF-16LE) has a row, as do windows-1250 to windows-1254, Shift_JIS, Big5 and
        // GBK from LocaleEncoding.
        return new Object[][] {
                { "UTF-8", "Unicode (UTF-8)" },
                { "UTF-16", "Unicode (UTF-16)" },
                { "UTF-16BE", "Unicode (UTF-16 Big-Endian)" },
                { "UTF-16LE", "Unicode (UTF-16 Little-Endian)" },
                { "US-ASCII", "US-ASCII" },
                { "ISO-8859-1", "Western European (ISO-8859-1)" },
                { "windows-1252", "Western European (Windows-1252)" },
                { "ISO-8859-2", "Central European (ISO-8859-2)" },
                { "windows-1250", "Central European (Windows-1250)" },
                { "ISO-8859-5", "Cyrillic (ISO-8859-5)" },
                { "windows-1251", "Cyrillic (Windows-1251)" },
                { "KOI8-R", "Cyrillic (KOI8-R)" },
                { "ISO-8859-7", "Greek (ISO-8859-7)" },
                { "windows-1253", "Greek (Windows-1253)" },
                { "ISO-8859-9", "Turkish (ISO-8859-9)" },
                { "windows-1254", "Turkish (Windows-1254)" },
                { "ISO-8859-8", "Hebrew (ISO-8859-8)" },
                { "windows-1255", "Hebrew (Windows-1255)" },
                { "ISO-8859-6", "Arabic (ISO-8859-6)" },
                { "windows-1256", "Arabic (Windows-1256)" },
                { "windows-1257", "Baltic (Windows-1257)" },
                { "windows-1258", "Vietnamese (Windows-1258)" },
                { "TIS-620", "Thai (TIS-620)" },
                { "EUC-KR", "Korean (EUC-KR)" },
                { "x-windows-949", "Korean (Windows-949)" },
                { "ISO-2022-KR", "Korean (ISO-2022-KR)" },
                { "Shift_JIS", "Japanese (Shift_JIS)" },
                { "EUC-JP", "Japanese (EUC-JP)" },
                { "ISO-2022-JP", "Japanese (ISO-2022-JP)" },
                { "GB2312", "Chinese Simplified (GB2312)" },
                { "GBK", "Chinese Simplified (GBK)" },
                { "GB18030", "Chinese Simplified (GB18030)" },
                { "Big5", "Chinese Traditional (Big5)" },
        };
    }
}
