package com.lordedor.animation;

/**
 * Stand-in for the native animation library's actor factory (libanimation, not shipped), which
 * the player makes a slide's animated actors from. Without the library handle stays 0.
 */
public final class ActorFactory {
    public long handle = 0L;

    public final void release() {
        handle = 0L;
    }
}
