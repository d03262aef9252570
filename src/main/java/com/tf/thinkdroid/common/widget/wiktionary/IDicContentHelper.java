/*
 * Lists the languages a dictionary lookup can use, each with the code that picks that language's
 * site.
 */
package com.tf.thinkdroid.common.widget.wiktionary;

/**
 * Where the dictionary looks words up: the languages of the dictionaries it offers.
 */
public interface IDicContentHelper {
    enum Languages {
        ENGLISH("en"), KOREAN("ko"), JAPANESE("ja"), SPANISH("es"), FRENCH("fr"), PORTUGUESE("pt"), CHINESE("zh");

        private final String code;

        Languages(String code) {
            this.code = code;
        }

        /** The ISO 639-1 code of the language. */
        public String getCode() {
            return code;
        }

        /** The dictionary of the locale's language; English when there is none. */
        public static Languages fromLocale(java.util.Locale locale) {
            // Compares the locale's language code exactly against each code; for example, language
            // ko gives KOREAN, while de matches none and falls through to ENGLISH.
            for (Languages language : values()) {
                if (language.code.equals(locale.getLanguage())) {
                    return language;
                }
            }
            return ENGLISH;
        }
    }
}
