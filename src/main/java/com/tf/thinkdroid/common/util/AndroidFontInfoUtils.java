package com.tf.thinkdroid.common.util;

import com.tf.common.font.FontInfoUtils;

/** The font information of the Android platform, set by the document service at its start. */
public class AndroidFontInfoUtils extends FontInfoUtils {
}
