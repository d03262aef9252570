package com.tf.common.drm.fasoo;

import com.tf.common.drm.DrmHandler;

/**
 * The Fasoo DRM library as a DrmHandler.
 */
public interface IFasooDRMHandlerSpi extends DrmHandler {
}
