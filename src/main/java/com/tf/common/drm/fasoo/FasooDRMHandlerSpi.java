/*
 * A DrmHandler that forwards every operation to a native library through one handle, obtained once
 * when the class is initialized. Both native libraries are loaded before either result is checked.
 * If either fails, or GetAdkInstance returns -1, class initialization throws DRMException and the
 * class cannot be used. The handle is a public static field that FasooDrmFile and SeoulDrmFile
 * also pass to their native calls. Each native call returns 0 for success, and any other value is
 * treated as an error code and logged in hex.
 */
package com.tf.common.drm.fasoo;

import com.tf.base.TFLog;
import com.tf.common.drm.DRMException;
import com.tf.common.drm.DrmFile;
import com.tf.common.util.FeatureFlags;

/**
 * <code>FasooDRMHandlerSpi</code>
 */
public class FasooDRMHandlerSpi implements IFasooDRMHandlerSpi {
	public static final long handle;
	static {
		boolean f_adkBridge = FeatureFlags.loadLibrary("f_adkBridge");
		boolean f_extadk = FeatureFlags.loadLibrary("f_extadk");
		if (f_adkBridge && f_extadk) {
			handle = GetAdkInstance();
			if (handle == -1) {
				throw new DRMException("ADK HINSTANCE failed to load");
			}
		} else {
			throw new DRMException("Native code library failed to load");
		}
	}

	public native static long GetAdkInstance();
	
	public native static long AdkInitialize(long handle);
	
	public native static long ApplyDRMSecure(long handle, String in, String out);
	
	public native static long IsDRMSecureFile(long handle, String in);
	
	public native static long DecryptTo(long handle, String in, String out);
	
	public native static long IsEditable(long handle, String in);

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#initialize()
	 */
	@Override
	public final boolean initialize() {
		// Returns true only for a zero result. The nonzero code is logged but not thrown, so
		// callers only see false.
		long errorCode = FasooDRMHandlerSpi.AdkInitialize(handle);

		if (errorCode == 0) {
			TFLog.debug(TFLog.Category.COMMON, "[DRM] f_extadk Initialized succeeded !");
			return true;

		} else {
			TFLog.debug(TFLog.Category.COMMON, "[DRM] f_extadk Initialized Failure. [error code : " + Long.toHexString(errorCode)+"]");
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#encryptFile(java.lang.String, java.lang.String)
	 */
	@Override
	public final void encryptFile(String inputPath, String outputPath) {
		// A nonzero result is logged and then thrown as a DRMException whose message carries the
		// hex code.
		long errorCode = FasooDRMHandlerSpi.ApplyDRMSecure(FasooDRMHandlerSpi.handle, inputPath, outputPath);
	
		if (errorCode == 0) {
			TFLog.debug(TFLog.Category.COMMON, "[DRM] applyDRM succeeded !");
			return;

		} else {
			TFLog.debug(TFLog.Category.COMMON, "[DRM] applyDRM Failure. [error code : " + Long.toHexString(errorCode)+"]");
			throw new DRMException("applyDRM failed [error code : " + Long.toHexString(errorCode) + "]");
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#encryptFileInPlace(java.lang.String)
	 */
	@Override
	public final void encryptFileInPlace(String path) {
		// N/A
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#isDrmFile(java.lang.String)
	 */
	@Override
	public final boolean isDrmFile(String path) {
		long result = FasooDRMHandlerSpi.IsDRMSecureFile(FasooDRMHandlerSpi.handle, path);
		// Any nonzero result, whether it marks a plain document or an actual error, reports false.
		// Callers therefore cannot tell a native failure from an unprotected file.
		if (result == 0L) {
			TFLog.debug(TFLog.Category.COMMON, "[DRM] document is DRMFile !");
			return true;

		} else {
			TFLog.debug(TFLog.Category.COMMON, "[DRM] document is Not DRMFile ! " + "or [errorCode : " + Long.toHexString(result)+"]");
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#createFile(java.lang.String)
	 */
	@Override
	public DrmFile createFile(String path) {
		// Always returns the base FasooDrmFile, not the SeoulDrmFile subclass.
		return new FasooDrmFile(path);
	}
}
