/*
 * Keeps the outgoing panel at the origin while the incoming one slides from x = 2 × panelWidth to
 * 0; at progress 0.25 it is at 1.5 × panelWidth.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

/**
 * A transition of ModelTransitionScene with the two slides as panels: cover from the right: the
 * incoming panel slides in from the right over the outgoing one, which stays.
 */
public final class PairPanelJ extends PanelPairMove {
    @Override
    final void place(float progress) {
        planes[0].setPosition(0.0f, 0.0f, -1.0f);
        planes[1].setPosition(2.0f * panelWidth * (1.0f - progress), 0.0f, -1.0f);
    }
}
