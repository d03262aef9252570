/*
 * Builds the XML pull parser used for reading: a TFPullParser whose namespace processing follows
 * isNSAware, with the relaxed feature turned on only when isRelaxed is true, and logged when debug
 * output is enabled.
 */
package com.tf.common.xml;

import com.tf.base.DebugFlags;
import com.tf.base.TFLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParsers {
    public static XmlPullParser createPullParser(boolean isRelaxed, boolean isNSAware) throws XmlPullParserException {
        XmlPullParser pullParser = new TFPullParser();
        pullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", isNSAware);
        if (isRelaxed) {
            pullParser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        }
        if (DebugFlags.isEnabled()) {
            TFLog.debug(TFLog.Category.COMMON, "createPullParser : " + pullParser);
        }
        return pullParser;
    }
}
