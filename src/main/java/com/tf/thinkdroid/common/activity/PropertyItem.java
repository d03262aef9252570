package com.tf.thinkdroid.common.activity;

/**
 * One line of the file properties: a label (a string resource or text) and its value.
 */
final class PropertyItem {

    final int labelResId;
    final String label;
    Object value;

    PropertyItem(String label, String value) {
        this.labelResId = -1;
        this.label = label;
        this.value = value;
    }

    PropertyItem(int labelResId, String value) {
        this.labelResId = labelResId;
        this.label = null;
        this.value = value;
    }
}
