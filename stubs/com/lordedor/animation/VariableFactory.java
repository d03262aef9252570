package com.lordedor.animation;

/**
 * Stand-in for the native animation library's variable factory (libanimation, not shipped): where
 * SlideShowView enters each shape's start values (place, size, turn, fill, stroke, flips). Without
 * the library handle stays 0 and the values go nowhere.
 */
public final class VariableFactory {
    public long handle = 0L;
    public final NativeApi nativeApi = new NativeApi();

    public final void release() {
        handle = 0L;
    }

    /** The factory's native entry points. */
    public static final class NativeApi {
        public void StartVariableInput(long factory, long shapeId) {
        }

        public void SetVisible(long factory, boolean visible) {
        }

        public void SetX(long factory, double x) {
        }

        public void SetY(long factory, double y) {
        }

        public void SetW(long factory, double w) {
        }

        public void SetH(long factory, double h) {
        }

        public void SetRotate(long factory, double degrees) {
        }

        public void SetFillOn(long factory, boolean on) {
        }

        public void SetFillColor(long factory, long color) {
        }

        public void SetStyleOpacity(long factory, double opacity) {
        }

        public void SetStrokeOn(long factory, boolean on) {
        }

        public void SetScaleX(long factory, double scale) {
        }

        public void SetScaleY(long factory, double scale) {
        }

        public void SetFlipH(long factory, boolean flip) {
        }

        public void SetFlipV(long factory, boolean flip) {
        }

        public void FinishVariableInput(long factory) {
        }
    }
}
