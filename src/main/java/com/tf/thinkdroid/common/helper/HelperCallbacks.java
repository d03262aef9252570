/*
 * Single callback by which the setting observer asks its screen to refresh the URIs it beams.
 */
package com.tf.thinkdroid.common.helper;

/**
 * A screen that shares its document by S Beam: {@link BeamStateObserver} asks it to hand its
 * document's URIs to the beam again when the S Beam setting changes.
 */
public interface HelperCallbacks {
    void setSBeamUris();
}
