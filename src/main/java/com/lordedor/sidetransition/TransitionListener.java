/*
 * Single callback interface, fired as a transition's animation starts.
 */
package com.lordedor.sidetransition;

/**
 * Told when a started transition's model begins to animate.
 */
public interface TransitionListener {
    void onTransitionStart();
}
