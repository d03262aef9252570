/*
 * Moves the outgoing panel from y 0 to +2 × panelHeight while the incoming one rises from −2 ×
 * panelHeight to 0; at progress 0.5 they meet at ±panelHeight.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

/**
 * A transition of ModelTransitionScene with the two slides as panels: push up: the outgoing panel
 * moves out at the top as the incoming one follows it in from the bottom.
 */
public final class PairPanelH extends PanelPairMove {
    @Override
    final void place(float progress) {
        planes[0].setPosition(0.0f, 2.0f * panelHeight * progress, -1.0f);
        planes[1].setPosition(0.0f, -2.0f * panelHeight * (1.0f - progress), -1.0f);
    }
}
