/*
 * Ordered list of cell states in which later additions take precedence. findCell scans from the
 * end and returns the newest state whose area contains the cell, or null if none does.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

public final class CellStateList {
    private List<CellState> states = new ArrayList<>();

    public final void add(CellState state) {
        this.states.add(state);
    }

    public final CellState findCell(int row, int col) {
        for (int i = this.states.size() - 1; i >= 0; i--) {
            CellState state = this.states.get(i);
            if (state.area.contains(row, col)) {
                return state;
            }
        }
        return null;
    }

    /**
     * Matches by identity, not equals, and returns the index the state held, or -1 if it isn't in
     * the list.
     */
    public final int remove(CellState state) {
        for (int i = 0; i < this.states.size(); i++) {
            CellState temp = this.states.get(i);
            if (state == temp) {
                this.states.remove(i);
                return i;
            }
        }
        return -1;
    }
}
