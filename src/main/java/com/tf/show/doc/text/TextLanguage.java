/*
 * Fixed set of text languages, each holding language and country codes and the Locale built from
 * them. fromLocaleString maps a tag such as ko-KR or zh_TW to a constant, and getLanguageTag turns
 * a numeric language id into a hyphenated tag.
 */
package com.tf.show.doc.text;

import com.tf.common.i18n.LocaleMapper;
import com.tf.common.i18n.LocaleProvider;

import java.util.Locale;
import java.util.StringTokenizer;

public enum TextLanguage {
    
    ENGLISH("en", "US"),
    KOREA("ko", "KR"),
    JAPAN("ja", "JP"),
    CHINA("zh", "CN"),
    TRADITIONAL_CHINA("zh", "TW"),
    ARABIC("ar", "SA"),
    HEBREW("he", "IL"),
    THAI("th", "TH");
    
    
    private String language, country, lang;
    public Locale locale;
    
    
    private TextLanguage(String language, String country) {
        this.language = language;
        this.country = country;
        locale = new Locale(language, country);
        lang = language + "-" + country;
    }
    
    
    /**
     * <p>LocaleString 을 전달해주면 TextLanguage 를 초기화 하여 돌려줍니다.</p>
     * 
     */
    static public TextLanguage fromLocaleString(String localeString) {
        
        StringTokenizer st = null;            

        // Hyphen is checked before underscore, and only the first two tokens are read.
        if (localeString.indexOf('-') != -1) {
            st = new StringTokenizer(localeString,"-");
        } else if (localeString.indexOf('_') != -1) {
            st = new StringTokenizer(localeString,"_");
        }

        // With no separator the whole string serves as both language and country, so fr matches
        // nothing and returns ENGLISH.
        String lang = localeString;        

        if(st != null) {
            lang = st.nextToken();
            localeString = st.nextToken();                              
        }
        
        for (int i = 0, leng = TextLanguage.values().length; i < leng; ++i) {
            TextLanguage tl = TextLanguage.values()[i];
            if (tl.language.equals(lang) && tl.country.equals(localeString)) {
                return tl;
            }
        }
        
        // es-US matches ENGLISH by country; zh-HK matches CHINA, declared before
        // TRADITIONAL_CHINA.
        for (int i = 0, leng = TextLanguage.values().length; i < leng; ++i) {
            TextLanguage tl = TextLanguage.values()[i];
            // Without an exact language and country match, the first match in declaration order
            // wins, on language or country.
            if (tl.language.equals(lang) || tl.country.equals(localeString)) {
                return tl;
            }
        }
        return ENGLISH;
    }
    
    
    public static String getLanguageTag(int lang) {
        Locale l = LocaleMapper.localeOf(lang);        
        if (l!= null) {
            // Locale.toString joins with an underscore, so ko_KR becomes ko-KR.
            return l.toString().replace("_", "-");
        }
        return LocaleProvider.getLocale().toString().replace("_", "-");
    }
}
