/*
 * Supplies the inherited office service with an HwlCore converter.
 */
package com.lordedor.office.service.hwrite;

import android.content.Intent;

import com.tf.thinkdroid.common.service.CoreConverter;
import com.tf.thinkdroid.common.service.OfficeBaseService;

public class HanOfficeService extends OfficeBaseService{
	@SuppressWarnings("unused")
   private static final String TAG = "Server-Hwl-viewer";

	@Override
	public CoreConverter getCoreConverter(Intent intent) {
		// Builds a new converter on each call from the application context, and the intent is not
		// consulted.
		return new HwlCore(getApplicationContext());
	}
}
