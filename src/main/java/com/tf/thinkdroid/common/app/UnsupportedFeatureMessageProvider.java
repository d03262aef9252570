/*
 * Maps an import error's feature id to a localized "unsupported feature" message. The messages
 * come from the "com.tf.common.filter.TFUnSupportedData" config bundle loaded for the current
 * locale. One id, 3061, also fills in the names of unsupported functions read from the current
 * document's context. Unknown ids log a debug line and return an empty string.
 */
package com.tf.thinkdroid.common.app;

import com.tf.base.TFLog;
import com.tf.common.api.UnsupportedMessageProvider;
import com.tf.common.framework.context.ContextValue;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.context.ExtendedDocumentContext;
import com.tf.common.framework.context.ImportErrorInfo;
import com.tf.common.i18n.LocaleProvider;
import com.tf.common.util.ConfigHolder;

import java.util.HashSet;

final class UnsupportedFeatureMessageProvider implements UnsupportedMessageProvider {
    final TFActivity activity;
    private ConfigHolder resources;

    UnsupportedFeatureMessageProvider(TFActivity activity) {
        this.activity = activity;
        // The bundle is loaded once in the constructor with the locale current at that time. A
        // later locale change doesn't reload it.
        resources = ConfigHolder.getBundle("com.tf.common.filter.TFUnSupportedData", LocaleProvider.getLocale(), TFActivity.class.getClassLoader());
    }

    @Override
    public final String getUnsupportedMessage(ImportErrorInfo ieInfo) {
        // Each id maps to one bundle key. Ids 4002 and 4003 share a message.
        int featureId = ieInfo.featureId;
        String s;
        switch (featureId) {
        case 1001:
            s = resources.getString("IDS_IMPORTMSG_COMMON_OCX");
            break;

        case 1002:
            s = resources.getString("IDS_IMPORTMSG_COMMON_OLE");
            break;

        case 1003:
            s = resources.getString("IDS_IMPORTMSG_COMMON_MACRO");
            break;

        case 1004:
            s = resources.getString("IDS_IMPORTMSG_COMMON_WORDART");
            break;

        case 1005:
            s = resources.getString("IDS_IMPORTMSG_COMMON_SMARTART");
            break;

        case 1006:
            s = resources.getString("IDS_IMPORTMSG_COMMON_DIAGRAM");
            break;

        case 1007:
            s = resources.getString("IDS_IMPORTMSG_COMMON_CHART");
            break;

        case 1008:
            s = resources.getString("IDS_IMPORTMSG_COMMON_DUOTONE");
            break;

        case 1009:
            s = resources.getString("IDS_IMPORTMSG_COMMON_BRIGHTNESS_CONTRAST");
            break;

        case 2002:
            s = resources.getString("IDMS_UC_2");
            break;

        case 2003:
            s = resources.getString("IDMS_UC_3");
            break;

        case 2004:
            s = resources.getString("IDMS_UC_4");
            break;

        case 2005:
            s = resources.getString("IDMS_UC_5");
            break;

        case 2008:
            s = resources.getString("IDMS_UC_8");
            break;

        case 2009:
            s = resources.getString("IDMS_UC_9");
            break;

        case 2010:
            s = resources.getString("IDMS_UC_10");
            break;

        case 2011:
            s = resources.getString("IDMS_UC_11");
            break;

        case 2012:
            s = resources.getString("IDMS_UC_12");
            break;

        case 2013:
            s = resources.getString("IDMS_UC_13");
            break;

        case 2014:
            s = resources.getString("IDMS_UC_14");
            break;

        case 2015:
            s = resources.getString("IDMS_UC_15");
            break;

        case 2016:
            s = resources.getString("IDMS_UC_16");
            break;

        case 2017:
            s = resources.getString("IDMS_UC_17");
            break;

        case 3020:
            s = resources.getString("ID_FILTER_MSG_CF");
            break;

        case 3021:
            s = resources.getString("ID_FILTER_MSG_STYLE");
            break;

        case 3022:
            s = resources.getString("ID_FILTER_MSG_PHONETIC_GUIDE");
            break;

        case 3023:
            s = resources.getString("ID_FILTER_MSG_BACKGROUND");
            break;

        case 3030:
            s = resources.getString("ID_FILTER_MSG_SHARE_WORKBOOK");
            break;

        case 3031:
            s = resources.getString("ID_FILTER_MSG_SCENARIO");
            break;

        case 3043:
            s = resources.getString("ID_FILTER_MSG_DATA_VALIDATION");
            break;

        case 3044:
            s = resources.getString("ID_FILTER_MSG_TABLE");
            break;

        case 3045:
            s = resources.getString("ID_FILTER_MSG_DATA_CONSOLIDATION");
            break;

        case 3046:
            s = resources.getString("ID_FILTER_MSG_PIVOT_TABLE");
            break;

        case 3052:
            s = resources.getString("ID_FILTER_MSG_UNSUPPORTED_EXCEL_2007_WORKBOOK");
            break;

        case 3053:
            s = resources.getString("ID_FILTER_MSG_UNSUPPORTED_EXCEL_95_WORKBOOK");
            break;

        case 3055:
            s = resources.getString("ID_FILTER_MSG_WORKBOOK_PROTECTION");
            break;

        case 3056:
            s = resources.getString("ID_FILTER_MSG_WORKBOOK_FEATHDR11");
            break;

        case 3057:
            s = resources.getString("ID_FILTER_MSG_DATA_CALC_FEAT_PROTECTION");
            break;

        case 3058:
            s = resources.getString("ID_FILTER_MSG_PIVOT_CHART");
            break;

        case 4001:
            s = resources.getString("IDS_IMPORTMSG_SHOW_NOTES_HEADERFOOTER");
            break;

        case 4002:
        case 4003:
            s = resources.getString("IDS_IMPORTMSG_HANOUTMASTER");
            break;

        case 4004:
            s = resources.getString("IDS_IMPORTMSG_NOTEMASTER");
            break;

        case 4005:
            s = resources.getString("IDS_IMPORTMSG_MEMO");
            break;

        case 4006:
            s = resources.getString("IDS_IMPORTMSG_TEXT_COLUMN");
            break;

        case 4007:
            s = resources.getString("IDS_IMPORTMSG_PHOTOALBUM");
            break;

        case 3000:
            s = resources.getString("ID_FILTER_MSG_HEADER_FOOTER_PICTURE");
            break;

        case 3010:
            s = resources.getString("ID_FILTER_MSG_CUSTOM_VIEW");
            break;

        case 3050:
            s = resources.getString("ID_FILTER_MSG_UNSUPPORTED_FILEPASS");
            break;

        case 3061: // unsupported function, the message lists the function names
            s = resources.getString("ID_FILTER_MSG_DATA_UNSUPPORT_FUNCTION");
            // The function names come from the document context's "calcUnsupportFunction"
            // property, cast to a set of strings. Without the property, the template is returned
            // unchanged.
            ContextValue unsupportList = ((ExtendedDocumentContext) DocumentContext.get(activity.getDocument()))
                    .getProperty("calcUnsupportFunction");
            if (unsupportList != null) {
                HashSet<String> set = (HashSet<String>) unsupportList.value;
                StringBuilder function = new StringBuilder();
                for (String str : set) {
                    function.append(str);
                    function.append(",");
                }

                // Joins the names with commas and removes the trailing comma. For example, a set
                // holding "A" and "B" gives "A,B" (order follows the set's iteration). That text
                // replaces every "%s" in the template.
                function.deleteCharAt(function.length() - 1);
                s = s.replaceAll("%s", function.toString());
            }
            break;

        // Ids with no mapping log a debug message and yield an empty string, not null.
        default:
            TFLog.debug(TFLog.Category.COMMON, "Description not found.");
            s = "";
            break;
        }
        return s;
    }
}
