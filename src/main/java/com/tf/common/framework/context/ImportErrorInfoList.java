/*
 * A list whose add drops repeat entries, comparing them by feature id through
 * ImportErrorInfo.equals.
 */
package com.tf.common.framework.context;

import java.util.ArrayList;

/**
 * The features that an import could not keep, each once.
 */
public final class ImportErrorInfoList extends ArrayList<ImportErrorInfo> {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean add(ImportErrorInfo info) {
        // contains is checked first, so a repeat returns false and leaves the list unchanged; the
        // check scans the whole list.
        return !contains(info) && super.add(info);
    }
}
