/*
 * A DrmHandler backed by the DsTFBridge native library, which is loaded once at class
 * initialization. If the library does not load, or GetDsInstance returns -1, initialization throws
 * DRMException and the class is unusable. All native calls take the shared static handle and
 * return 0 on success. Nonzero results are logged in decimal, alongside a boolean.
 */
package com.tf.common.drm.markany;

import com.tf.base.TFLog;
import com.tf.common.drm.DRMException;
import com.tf.common.drm.DrmFile;
import com.tf.common.util.FeatureFlags;

/**
 * implementation for {@link com.tf.common.drm.DrmHandler}
 */
public class MarkanyDRMHandlerSpi implements IMarkanyDRMHandlerSpi {
	public static final long handle;
	static {
		boolean DsTFBridge = FeatureFlags.loadLibrary("DsTFBridge");
		if (DsTFBridge) {
			handle = GetDsInstance();
			if (handle == -1) {
				throw new DRMException("[DRM] DsHINSTANCE failed to load");
			}
		} else {
			throw new DRMException("[DRM] Native code library failed to load");
		}
	}
	
	public native static long GetDsInstance();

	public native static long DsFileCheck(long handle,String str);
	
	public native static long DsEncryptFileInPlace(long handle,String src, String dst);
	
	public native static long DsEncryptFileInPlaceA(long handle,String src);
	

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#initialize()
	 */
	@Override
	public final boolean initialize() {
		// There is no native initialization step, so DrmManager.isInitialized always reports true
		// for this handler.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#isDrmFile(java.lang.String)
	 */
	@Override
	public final boolean isDrmFile(String path) {
		long result = MarkanyDRMHandlerSpi.DsFileCheck(MarkanyDRMHandlerSpi.handle, path);
		// A zero result is the only answer taken as a protected document. Any other value, error
		// codes included, yields false.
		boolean remark = (result == 0) ? true : false;

		TFLog.debug(TFLog.Category.COMMON, "[DRM] document is drmFile? " + remark);
		return remark;
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#createFile(java.lang.String)
	 */
	@Override
	public DrmFile createFile(String path) {
		return new MarkanyDrmFile(path);
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#encryptFile(java.lang.String, java.lang.String)
	 */
	@Override
	public final void encryptFile(String src, String dst) {
		// This is the two-path variant: the source is encrypted into dst. A nonzero result raises
		// a DRMException that does not carry the code, which appears only in the debug log.
		long result = MarkanyDRMHandlerSpi.DsEncryptFileInPlace(MarkanyDRMHandlerSpi.handle, src, dst);
		boolean remark = (result == 0) ? true : false;
	

		TFLog.debug(TFLog.Category.COMMON, "[DRM] encryption is succeded ? " + remark + " " + result);

		if(!remark){
			throw new DRMException("[DRM] encryption is failed");
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.tf.common.drm.DrmHandler#encryptFileInPlace(java.lang.String)
	 */
	@Override
	public final void encryptFileInPlace(String path) {
		// This is the single-path variant used by DrmManager.releaseDrm. It fails the same way as
		// encryptFile.
		long result = MarkanyDRMHandlerSpi.DsEncryptFileInPlaceA(MarkanyDRMHandlerSpi.handle, path);
		boolean remark = (result == 0) ? true : false;
	
		TFLog.debug(TFLog.Category.COMMON, "[DRM] encryption is succeded ? " + remark + " " + result);

		if(!remark){
			throw new DRMException("[DRM] encryption is failed");
		}
	}
}
