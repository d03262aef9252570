package com.tf.common.drm.fasoo;

import com.tf.common.drm.DrmFile;

/**
 * A file of the Fasoo DRM library.
 */
public interface IFasooDrmFile extends DrmFile {
}
