/*
 * Moves the outgoing panel from y 0 to −2 × panelHeight while the incoming one falls from +2 ×
 * panelHeight to 0; at progress 0.5 they meet at ±panelHeight.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

/**
 * A transition of ModelTransitionScene with the two slides as panels: push down: the outgoing
 * panel moves out at the bottom as the incoming one follows it in from the top.
 */
public final class PairPanelI extends PanelPairMove {
    @Override
    final void place(float progress) {
        planes[0].setPosition(0.0f, -2.0f * panelHeight * progress, -1.0f);
        planes[1].setPosition(0.0f, 2.0f * panelHeight * (1.0f - progress), -1.0f);
    }
}
