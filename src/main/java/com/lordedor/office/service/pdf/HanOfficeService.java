/*
 * Supplies the inherited office service with a PdfCore converter.
 */
package com.lordedor.office.service.pdf;

import android.content.Intent;

import com.tf.thinkdroid.common.service.CoreConverter;
import com.tf.thinkdroid.common.service.OfficeBaseService;

public class HanOfficeService extends OfficeBaseService {
	@SuppressWarnings("unused")
   private static final String TAG = "Server-pdf";
	
	@Override
	public CoreConverter getCoreConverter(Intent intent) {
		// Each call returns a new PdfCore bound to the application context, whatever the intent
		// holds.
		return new PdfCore(getApplicationContext());
	}
}
