/*
 * Replaces the base decryption with one that turns two specific native error codes into localized
 * messages. The messages come from a resource bundle loaded once, with the default locale, when
 * the class is initialized.
 */
package com.tf.common.drm.fasoo.seoul;

import com.tf.base.TFLog;
import com.tf.common.drm.DRMException;
import com.tf.common.drm.fasoo.FasooDRMHandlerSpi;
import com.tf.common.drm.fasoo.FasooDrmFile;
import com.tf.common.util.ConfigHolder;

import java.util.Locale;

public class SeoulDrmFile extends FasooDrmFile {
    private static ConfigHolder resources = ConfigHolder.getBundle("com.tf.common.drm.fasoo.SeoulDRMResource", Locale
            .getDefault(), SeoulDrmFile.class.getClassLoader());

    public SeoulDrmFile(String path) {
        super(path);
    }

    @Override
    public final void decryptTo(String outputPath) {
        long errorCode = FasooDRMHandlerSpi.DecryptTo(FasooDRMHandlerSpi.handle, path, outputPath);

        // The raw result is logged on every call, including success.
        TFLog.debug(TFLog.Category.COMMON, "[DRM] decryption() [errorCode : " + Long.toHexString(errorCode)+"]");
        if (errorCode != 0) {
            String message = null;

            // Only 0x0801 and 0x0802 get a bundle message, and these two are not logged at error
            // level. Every other nonzero code is logged at error level and then thrown with a null
            // message.
            if (errorCode == 0x0801) {
                message = resources.getString("DRM_CONNECTION_OPEN_ERROR_FAILED_BUSINESS");
            } else if (errorCode == 0x0802) {
                message = resources.getString("DRM_CONNECTION_OPEN_ERROR_FAILED_RECORD");
            } else {
                TFLog.error(TFLog.Category.COMMON, "[DRM] decryption to failure. [errorCode : "
                        + Long.toHexString(errorCode)+"]");
            }

            throw new DRMException(message);
        }
    }
}
