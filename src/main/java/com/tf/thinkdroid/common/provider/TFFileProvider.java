package com.tf.thinkdroid.common.provider;

import android.support.v4.content.FileProvider;

/**
 * The app's file provider: content URIs for the files that the app hands to other apps (sent
 * files, documents opened by URI), within the folders of res/xml/file_paths.xml.
 */
public class TFFileProvider extends FileProvider {
}
