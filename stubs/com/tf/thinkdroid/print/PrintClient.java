package com.tf.thinkdroid.print;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the client of the Software Imaging print service, a separate printer app that
 * can't be had: connecting always fails, as it does on a phone without that service.
 */
public class PrintClient {
    /** The action of the service's page-print component. */
    public static String PAGE_PRINT_SERVICE;

    /** A connection to the service, which makes print jobs. */
    public interface Connection {
        com.softwareimaging.print.service.a a(Bundle options, String jobName);
    }

    public PrintClient(Context context) {
    }

    public Connection connect(long timeoutMillis) {
        throw new IllegalStateException("print service " + PAGE_PRINT_SERVICE + " is not installed");
    }

    public void disconnect() {
    }
}
