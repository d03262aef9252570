package com.tf.cvcalc.doc.dex;

/**
 * Settings that a user gives for an import, handed from the dialog to the loader.
 */
public abstract class ImportInfo {
}
