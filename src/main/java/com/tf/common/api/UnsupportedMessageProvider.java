/*
 * Maps an ImportErrorInfo from the import to text that is shown to the user.
 */
package com.tf.common.api;

import com.tf.common.framework.context.ImportErrorInfo;

/**
 * Turns a feature that the import could not keep into a message for the user.
 */
public interface UnsupportedMessageProvider {
    String getUnsupportedMessage(ImportErrorInfo info);
}
