/*
 * Keeps the page breaks for one direction in insertion order, not sorted by index. Each break has
 * an index and a start and end span. A break covering the whole sheet at an index replaces the
 * partial breaks stored there. A partial break is ignored when a full one already exists at its
 * index.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.SheetLimits;

import java.util.ArrayList;
import java.util.List;

public final class RangeList implements PageBreakStore, Cloneable {
    List<PageBreak> entries = new ArrayList<>();

    @Override
    public final void add(SheetLimits bounds, PageBreak entry, boolean isRowBreak) {
        // n is the list size and drops with each removal, so the loop bound keeps up with the
        // shrinking list.
        int n = this.entries.size();
        if (isRowBreak) {
            // A row break is full when it covers every column from 0 to the sheet's last column.
            if (RangeMatcher.spansAllColumns(bounds, entry)) {
                int i = 0;
                while (true) {
                    if (i < n) {
                        PageBreak storedEntry = this.entries.get(i);
                        if (entry.index == storedEntry.index) {
                            if (!RangeMatcher.spansAllColumns(bounds, storedEntry)) {
                                this.entries.remove(i);
                                // Stepping back keeps the scan on the element that slid into the
                                // removed slot.
                                i--;
                                n--;
                            } else {
                                // A full break already exists here, so the new one is not stored.
                                // Any partial breaks removed earlier in this scan stay removed.
                                return;
                            }
                        }
                        i++;
                    } else {
                        break;
                    }
                }
            } else {
                // A partial row break is skipped when a full-width break sits at the same index.
                for (int i = 0; i < n; i++) {
                    PageBreak storedEntry = this.entries.get(i);
                    if (entry.index == storedEntry.index && RangeMatcher.spansAllColumns(bounds, storedEntry)) {
                        return;
                    }
                }
            }
            // Otherwise the entry is appended, so several partial breaks may share an index.
            this.entries.add(entry);
            return;
        }
        // Column breaks follow the same rules, with coverage of all rows in place of all columns.
        if (RangeMatcher.spansAllRows(bounds, entry)) {
            int i = 0;
            while (true) {
                if (i < n) {
                    PageBreak storedEntry = this.entries.get(i);
                    if (entry.index == storedEntry.index) {
                        if (!RangeMatcher.spansAllRows(bounds, storedEntry)) {
                            this.entries.remove(i);
                            i--;
                            n--;
                        } else {
                            return;
                        }
                    }
                    i++;
                } else {
                    break;
                }
            }
        } else {
            for (int i = 0; i < n; i++) {
                PageBreak storedEntry = this.entries.get(i);
                if (entry.index == storedEntry.index && RangeMatcher.spansAllRows(bounds, storedEntry)) {
                    return;
                }
            }
        }
        // Reached when no full break already holds this index.
        this.entries.add(entry);
    }

    @Override
    public final Object clone() {
        // Each entry is cloned, so the copy can be edited without touching this list.
        RangeList clonedRangeList = new RangeList();
        for (PageBreak entry : this.entries) {
            PageBreak clonedEntry = (PageBreak) entry.clone();
            clonedRangeList.entries.add(clonedEntry);
        }
        return clonedRangeList;
    }
}
