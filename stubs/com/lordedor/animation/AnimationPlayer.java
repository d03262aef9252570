package com.lordedor.animation;

/**
 * Stand-in for the native animation library's player (libanimation, not shipped). Without the
 * library no native player is made: handle stays 0, which SlideShowView reads as "no animation",
 * and the calls below do nothing.
 */
public final class AnimationPlayer {
    public long handle = 0L;
    public final NativeApi nativeApi = new NativeApi();

    public final void release() {
        handle = 0L;
    }

    /** The player's native entry points. */
    public static final class NativeApi {
        public void SetVariableExternFactory(long player, long variableFactory, int slideId) {
        }

        public void MakeActors(long player, long actorFactory, int slideId) {
        }

        public void Attach(long player, long variableFactory, int slideId) {
        }

        public void OnClick(long player, long target) {
        }

        public void Update(long player, double seconds) {
        }
    }
}
