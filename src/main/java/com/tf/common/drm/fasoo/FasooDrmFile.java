/*
 * One Fasoo-protected document, fixed to the path given at construction. Both operations call the
 * native library through FasooDRMHandlerSpi.handle, so using this class first triggers that
 * handler's static initialization.
 */
package com.tf.common.drm.fasoo;

import com.tf.base.TFLog;
import com.tf.common.drm.DRMException;

/**
 * FasooDrmFile
 */
public class FasooDrmFile implements IFasooDrmFile {
	protected final String path;

	/**
	 * <code>FasooDrmFile</code> constructor
	 */
	public FasooDrmFile(String path) {
		this.path = path;
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.fasoo.DrmFile#isEditable()
	 */
	@Override
	public final boolean isEditable() {
		long result = FasooDRMHandlerSpi.IsEditable(FasooDRMHandlerSpi.handle, path);
		// A zero result means editable. Any other code is logged at error level and reported as
		// false rather than thrown.
		if (result == 0) {
			TFLog.debug(TFLog.Category.COMMON, "[DRM] isEditable() to succeeded !");
			return true;

		} else {
			TFLog.error(TFLog.Category.COMMON, "[DRM] isEditable() to Failure. [error code : " + Long.toHexString(result)+"]");
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.fasoo.DrmFile#decryptTo(java.lang.String)
	 */
	@Override
	public void decryptTo(String targetPath) {
		long errorCode = FasooDRMHandlerSpi.DecryptTo(FasooDRMHandlerSpi.handle, path, targetPath);
		// A nonzero code is logged in hex and raised as a DRMException with an empty message. The
		// success line below is logged only when no exception was thrown.
		if (errorCode != 0) {
			TFLog.error(TFLog.Category.COMMON, "[DRM] decryption to Failure. [errorCode : " + Long.toHexString(errorCode)+"]");
			throw new DRMException("");
        }

        TFLog.debug(TFLog.Category.COMMON, "[DRM] decryption to succeeded !");
	}
}
