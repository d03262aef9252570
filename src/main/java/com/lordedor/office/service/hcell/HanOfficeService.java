/*
 * Service whose converter for every intent is a new HclCore built on the application context.
 */
package com.lordedor.office.service.hcell;

import android.content.Intent;

import com.tf.thinkdroid.common.service.CoreConverter;
import com.tf.thinkdroid.common.service.OfficeBaseService;

public class HanOfficeService extends OfficeBaseService {
	private static final String TAG = "Server-Hcl-viewer";
	public HanOfficeService() {
	}

	@Override
	public CoreConverter getCoreConverter(Intent intent) {
		return new HclCore(getApplicationContext());
	}
}
