package com.tf.spreadsheet.filter;

/**
 * Something of the file that a filter could not keep.
 */
public class LossInfo {
}
