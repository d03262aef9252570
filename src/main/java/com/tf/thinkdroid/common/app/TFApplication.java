/*
 * Application object that publishes its context statically at start and creates the licence
 * service on first request.
 */
package com.tf.thinkdroid.common.app;

import android.app.Application;
import android.content.Context;

import com.tf.thinkdroid.common.license.LicenseManager;
import com.tf.thinkdroid.common.license.LicenseService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's Application: its context for code that has none of its own
 * ({@link #applicationContext}), the auto-save timers that the document screens reschedule, and
 * the store licence service that {@code LicenseCheckActivity} asks.
 */
public class TFApplication extends Application {
	/**
	 * Null until onCreate runs; content providers are created before it, so their onCreate can't
	 * rely on it.
	 */
	public static Context applicationContext;

	private final List<AutoSaveTimer> autoSaveTimers = new ArrayList<AutoSaveTimer>();
	private LicenseService licenseService;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = getApplicationContext();
	}

	/**
	 * Iterates the live list, not a copy.
	 */
	public Iterator<AutoSaveTimer> getAutoSaveTimers() {
		return autoSaveTimers.iterator();
	}

	/**
	 * Synchronized, so concurrent first calls still create a single LicenseManager.
	 */
	public synchronized LicenseService getLicenseService() {
		if (licenseService == null) {
			licenseService = new LicenseManager(this);
		}
		return licenseService;
	}
}
