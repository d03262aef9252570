/*
 * Holds the built-in messages that ResourceManager finds by this class's name.
 */
package com.tf.common.util;

import java.util.ListResourceBundle;

/**
 * The messages of ResourceManager.
 */
public final class CommonResource extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        // Each row is a key and its message.
        return new Object[][] {
            { "SAVE_ERROR_BACKUP_FILE", "A backup file with this name already exists. Save the document under another name." },
        };
    }
}
