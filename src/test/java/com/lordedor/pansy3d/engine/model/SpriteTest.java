package com.lordedor.pansy3d.engine.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A transition model's animation as the scene drives it. */
public class SpriteTest {

    /** A forward animation stopped half way ends as stopped (3), not as finished (2), and is told so once. */
    @Test
    public void stoppedAnimationEndsAsStopped() {
        Sprite sprite = new Sprite() {
            protected void reset() {
            }
        };
        sprite.onInit(800, 600, null);
        final int[] ends = new int[1];
        sprite.startAnimation(1.0f, 0, false, new RenderParams() {
            public void onEnd() {
                ends[0]++;
            }
        });
        sprite.update(0.05f);
        sprite.update(0.05f);
        sprite.stopAnimation();
        sprite.update(0.05f);
        assertEquals(3, sprite.animator.getState());
        assertEquals(1, ends[0]);
    }
}
