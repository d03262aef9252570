package com.tf.thinkdroid.common.activity;

import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;

import com.tf.thinkdroid.common.registration.LicenseActivator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The background work of two screens: the size of a folder for FilePropertiesActivity, or the
 * activation request of ActivationActivity.
 */
final class DirectorySizeThread extends Thread {

    private final ActivationActivity activation;
    private final FilePropertiesActivity properties;
    private final File directory;
    private final PropertyItem item;

    /** Activates the application with the licence server. */
    DirectorySizeThread(ActivationActivity activity) {
        super("ActivationThread");
        this.activation = activity;
        this.properties = null;
        this.directory = null;
        this.item = null;
    }

    /** Adds up the sizes of the files below directory into item. */
    DirectorySizeThread(FilePropertiesActivity activity, File directory, PropertyItem item) {
        super("DirectorySizeThread");
        this.activation = null;
        this.properties = activity;
        this.directory = directory;
        this.item = item;
    }

    @Override
    public void run() {
        if (activation != null) {
            activate();
        } else {
            measure();
        }
    }

    private void measure() {
        long size = sizeOf(directory);
        if (size < 0 || isInterrupted()) {
            return;
        }
        String text = Formatter.formatFileSize(properties, size);
        item.value = text;
        properties.summaryValues.put(2, text);
        properties.handler.post(new PreferenceUpdateRunnable(properties));
        properties.handler.post(new ListRefreshRunnable(properties));
    }

    /** The size of the files below f; -1 once the thread is interrupted. */
    private long sizeOf(File f) {
        if (isInterrupted()) {
            return -1;
        }
        File[] children = f.listFiles();
        if (children == null) {
            return f.length();
        }
        long total = 0;
        for (File c : children) {
            long s = sizeOf(c);
            if (s < 0) {
                return -1;
            }
            total += s;
        }
        return total;
    }

    /**
     * Asks the licence server for a serial and keeps it in the private file "license". The
     * dialog shown tells the outcome: 0 activated, 1 no network, 2 this device refused, 3 the
     * server failed, 11 any other failure.
     */
    private void activate() {
        activation.handler.post(new ShowDialogRunnable(activation));
        int dialog;
        try {
            String hwId = Settings.Secure.getString(activation.getContentResolver(), Settings.Secure.ANDROID_ID);
            String serial = LicenseActivator.requestActivation(Build.PRODUCT, Build.TYPE, Build.MODEL,
                    Build.VERSION.RELEASE, "A", hwId == null ? "" : hwId);
            if (serial == null) {
                dialog = 11;
            } else {
                FileOutputStream out = activation.openFileOutput("license", 0);
                try {
                    out.write(serial.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                dialog = 0;
            }
        } catch (IOException e) {
            dialog = 11;
        } catch (Exception e) {
            String code = e.getMessage();
            if ("-10".equals(code)) {
                dialog = 1;
            } else if ("-7".equals(code)) {
                dialog = 2;
            } else if ("-8".equals(code)) {
                dialog = 3;
            } else {
                dialog = 11;
            }
        }
        if (!isInterrupted()) {
            activation.showDialogDelayed(dialog);
        }
    }
}
