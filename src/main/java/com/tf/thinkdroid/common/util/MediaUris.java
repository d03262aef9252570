/*
 * Holds a content resolver and a file together with the external MediaStore files and images table
 * URIs, all set once in the constructor as public final fields for callers to use together.
 */
package com.tf.thinkdroid.common.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Utility class that embodies mediastore uris for files and photos.
 *
 */
public final class MediaUris {

	public final Uri filesUri, imagesUri;

	public final File file;
	public final ContentResolver resolver;

	public MediaUris(ContentResolver resolver, File file) {
		this.file = file;
		this.resolver = resolver;

		filesUri = MediaStore.Files.getContentUri("external");
		imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}
}
