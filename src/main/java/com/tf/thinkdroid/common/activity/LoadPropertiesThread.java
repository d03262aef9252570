package com.tf.thinkdroid.common.activity;

/**
 * Reads the properties of FilePropertiesActivity's file off the UI thread, with the loading
 * dialog up, then shows them.
 */
final class LoadPropertiesThread extends Thread {

    private final FilePropertiesActivity activity;

    LoadPropertiesThread(FilePropertiesActivity activity) {
        super("LoadPropertiesThread");
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(new LoadingDialogRunnable(activity));
        if (activity.propertyMode == FilePropertiesActivity.PROPERTY_MODE_DRM) {
            activity.initDrmProperties();
        } else {
            activity.loadProperties();
        }
        activity.handler.post(new PreferenceUpdateRunnable(activity));
        activity.handler.post(new ListRefreshRunnable(activity));
    }
}
