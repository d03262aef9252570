package com.tf.common.drm.markany;

import com.tf.common.drm.DrmHandler;

/**
 * The MarkAny document security library as a DrmHandler.
 */
public interface IMarkanyDRMHandlerSpi extends DrmHandler {
}
