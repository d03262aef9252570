/*
 * Moves the outgoing panel from x 0 to −2 × panelWidth while the incoming one goes from +2 ×
 * panelWidth to 0; at progress 0.5 they stand at −panelWidth and +panelWidth.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

/**
 * A transition of ModelTransitionScene with the two slides as panels: push to the left: the
 * outgoing panel moves out to the left as the incoming one follows it in from the right.
 */
public final class PairPanelB extends PanelPairMove {
    @Override
    final void place(float progress) {
        planes[0].setPosition(-2.0f * panelWidth * progress, 0.0f, -1.0f);
        planes[1].setPosition(2.0f * panelWidth * (1.0f - progress), 0.0f, -1.0f);
    }
}
