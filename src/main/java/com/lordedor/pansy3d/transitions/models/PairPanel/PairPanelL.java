/*
 * Keeps both panels centred and moves the incoming one in depth from z −10 to −1, the outgoing
 * panel's depth; at progress 0.5 its z is −5.5.
 */
package com.lordedor.pansy3d.transitions.models.PairPanel;

/**
 * A transition of ModelTransitionScene with the two slides as panels: zoom in: the incoming panel
 * comes forward from far behind, over the outgoing one, until it fills the view.
 */
public final class PairPanelL extends PanelPairMove {
    @Override
    final void place(float progress) {
        planes[0].setPosition(0.0f, 0.0f, -1.0f);
        planes[1].setPosition(0.0f, 0.0f, -1.0f - 9.0f * (1.0f - progress));
    }
}
