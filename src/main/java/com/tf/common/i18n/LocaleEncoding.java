/*
 * Picks a charset name from a locale's language code, consulting the country only for Chinese, and
 * wraps it in an immutable holder. The private constructor leaves forLocale as the only way to get
 * one. The name is returned as a string and not resolved to a Charset here.
 */
package com.tf.common.i18n;

import java.util.Locale;

/**
 * The charset in which text files of a locale are usually written: the legacy code page of its
 * language, as spreadsheet programs save text and CSV files.
 */
public final class LocaleEncoding {

	public final String charsetName;

	private LocaleEncoding(String charsetName) {
		this.charsetName = charsetName;
	}

	public static LocaleEncoding forLocale(Locale locale) {
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String charset;
		if (language.equals("ko")) { //$NON-NLS-1$
			charset = "MS949"; //$NON-NLS-1$
		} else if (language.equals("ja")) { //$NON-NLS-1$
			charset = "Shift_JIS"; //$NON-NLS-1$
		} else if (language.equals("zh")) { //$NON-NLS-1$
			// Taiwan and Hong Kong get Big5, and every other Chinese locale gets GBK, e.g. zh_CN,
			// zh_SG and plain zh without a country.
			charset = country.equals("TW") || country.equals("HK") ? "Big5" : "GBK"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else if (language.equals("ru") || language.equals("uk") || language.equals("bg")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			charset = "windows-1251"; //$NON-NLS-1$
		} else if (language.equals("pl") || language.equals("cs") || language.equals("hu")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			charset = "windows-1250"; //$NON-NLS-1$
		} else if (language.equals("el")) { //$NON-NLS-1$
			charset = "windows-1253"; //$NON-NLS-1$
		} else if (language.equals("tr")) { //$NON-NLS-1$
			charset = "windows-1254"; //$NON-NLS-1$
		} else {
			// Every language not listed, English included, falls back here, e.g. a Korean locale
			// gives MS949 while de_DE gives windows-1252.
			charset = "windows-1252"; //$NON-NLS-1$
		}
		return new LocaleEncoding(charset);
	}
}
