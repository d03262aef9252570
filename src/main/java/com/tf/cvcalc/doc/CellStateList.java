package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

public final class CellStateList {
    private List<CellState> cells = new ArrayList<>();

    public final void add(CellState c) {
        this.cells.add(c);
    }

    public final CellState findCell(int row, int col) {
        // Scans from newest to oldest, so the most recently added state covering the cell wins.
        for (int i = this.cells.size() - 1; i >= 0; i--) {
            CellState state = this.cells.get(i);
            if (state.area.contains(row, col)) {
                return state;
            }
        }
        return null;
    }

    public final int remove(CellState cell) {
        // Matches by identity, not equals. Returns the removed index, or -1 if the state is
        // absent.
        for (int i = 0; i < this.cells.size(); i++) {
            CellState temp = this.cells.get(i);
            if (cell == temp) {
                this.cells.remove(i);
                return i;
            }
        }
        return -1;
    }
}
