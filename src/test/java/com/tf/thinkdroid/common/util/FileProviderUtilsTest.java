/*
 * Checks FileProviderUtils against the manifest's file provider: the authority is the package name
 * plus ".fileprovider", a file in the share folder becomes a content URI under that authority, and
 * a file URI maps back to its plain path.
 */
package com.tf.thinkdroid.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.net.Uri;

/**
 * Files handed to other apps go as content URIs of the manifest's TFFileProvider, which serves
 * every folder (the viewers share every document that they open).
 */
@RunWith(RobolectricTestRunner.class)
public class FileProviderUtilsTest {

	/** The provider keeps its folders per authority for the process; each test has new folders. */
	@Before
	public void forgetFoldersOfEarlierTests() throws Exception {
		// Reflection is needed because sCache is a private static field; get(null) reads it, since
		// it belongs to no instance.
		java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void contentUrisOfTheProvider() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String authority = FileProviderUtils.getAuthority(context);
		assertEquals(context.getPackageName() + ".fileprovider", authority);

		File shared = new File(StoragePaths2.getShareDir(context), "a b.pdf");
		// The file is created so that the URI is built for a file that exists; the space in its
		// name checks that such names still map.
		shared.createNewFile();
		Uri uri = FileProviderUtils.getContentUri(context, shared.getPath());
		assertNotNull(uri);
		assertEquals("content", uri.getScheme());
		assertEquals(authority, uri.getAuthority());

		// Uri.fromFile gives a file URI, whose path is expected back unchanged.
		assertEquals(shared.getPath(), FileProviderUtils.getRealPath(context, Uri.fromFile(shared)));
	}
}
