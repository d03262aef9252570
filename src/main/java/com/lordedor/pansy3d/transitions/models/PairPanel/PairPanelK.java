/*
 * Keeps the outgoing panel at the origin while the incoming one rises from y = −2 × panelHeight to
 * 0; at progress 0.5 it is at −panelHeight.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

/**
 * A transition of ModelTransitionScene with the two slides as panels: cover from the bottom: the
 * incoming panel slides up from the bottom over the outgoing one, which stays.
 */
public final class PairPanelK extends PanelPairMove {
    @Override
    final void place(float progress) {
        planes[0].setPosition(0.0f, 0.0f, -1.0f);
        planes[1].setPosition(0.0f, -2.0f * panelHeight * (1.0f - progress), -1.0f);
    }
}
