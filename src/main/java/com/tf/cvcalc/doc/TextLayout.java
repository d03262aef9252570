/*
 * Works out how much of a sheet fits on one printed page. prepare reads the paper size,
 * orientation and margins from the page setup and converts them to pixels. layout then uses these
 * sizes, startRow and startCol to measure the repeated print titles, fill the remaining space with
 * rows and columns, and place the content, centred when the page setup flags ask for it. prepare
 * must run before layout, because layout reads the inner sizes and borders that prepare sets.
 */
package com.tf.cvcalc.doc;

public final class TextLayout {
    private float rowScale;
    private float colScale;
    private Sheet sheet = null;
    private PageSetup pageSetup = null;
    private int paperWidth = 0;
    private int paperHeight = 0;
    public int widthPix = 0;
    public int heightPix = 0;
    int borderLeft = 0;
    int borderTop = 0;
    public int borderRight = 0;
    public int borderBottom = 0;
    public int innerWidth = 0;
    public int innerHeight = 0;
    private int contentX = 0;
    private int contentY = 0;
    private double contentWidth = 0.0;
    private double contentHeight = 0.0;
    public int originX = 0;
    public int originY = 0;
    double bodyWidth = 0.0;
    double bodyHeight = 0.0;
    private float fullBodyWidth = 0.0F;
    private float fullBodyHeight = 0.0F;
    public int startRow = 0;
    private int rowCount = 0;
    public int startCol = 0;
    private int colCount = 0;
    private int titleWidth = 0;
    private int titleHeight = 0;
    /**
     * Last row and column of the set range. They start at the sheet limits, and setMaxRange can
     * change them.
     */
    private int maxRow;
    private int maxCol;

    public TextLayout(Sheet sheet) {
        this.sheet = sheet;
        this.pageSetup = sheet.pageSetup;
        this.maxRow = sheet.getLimits().getMaxRow();
        this.maxCol = sheet.getLimits().getMaxColumn();
    }

    public final void setMaxRange(int maxRow, int maxCol) {
        this.maxRow = maxRow;
        this.maxCol = maxCol;
    }

    public final void layout() {
        // A zero scale counts as unset and is loaded from the page setup's scaleFactors: index 0
        // for columns and index 1 for rows.
        if ((this.rowScale == 0.0f || this.colScale == 0.0f) && this.sheet != null) {
            float[] scale = this.pageSetup.scaleFactors;
            this.colScale = scale[0];
            this.rowScale = scale[1];
        }
        com.tf.spreadsheet.doc.AreaList titleRows = this.pageSetup.printTitleRows;
        com.tf.spreadsheet.doc.CellArea rowTitleArea = titleRows != null && titleRows.size() > 0 ? titleRows.get(0) : null;
        // Titles are repeated only on pages that start past the title area. For example, with
        // title rows 0 to 1, startRow 2 repeats them and startRow 0 does not.
        boolean repeatRowTitles = rowTitleArea != null && this.startRow > rowTitleArea.lastRow;
        com.tf.spreadsheet.doc.CellArea colTitleArea = null;
        if (this.pageSetup.printTitleColumns != null && this.pageSetup.printTitleColumns.size() > 0) {
            colTitleArea = this.pageSetup.printTitleColumns.get(0);
        }
        boolean repeatColTitles = colTitleArea != null && this.startCol > colTitleArea.lastCol;
        boolean centerHorizontally = (this.pageSetup.flags & 4) == 4;
        boolean centerVertically = (this.pageSetup.flags & 8) == 8;
        this.titleHeight = 0;
        if (repeatRowTitles) {
            // lastRow + 1 is clipped to the sheet's last row. As in measureExtent, row heights are
            // divided by 20, which column widths are not.
            int end = Math.min(this.sheet.getLimits().getMaxRow(), rowTitleArea.lastRow + 1);
            this.titleHeight = (int) (this.sheet.getRowsHeight(rowTitleArea.firstRow, end, this.rowScale) / 20.0F);
        }
        this.titleWidth = 0;
        if (repeatColTitles) {
            int end = Math.min(this.sheet.getLimits().getMaxColumn(), colTitleArea.lastCol + 1);
            this.titleWidth = (int) this.sheet.getColumnsWidth(colTitleArea.firstCol, end, this.colScale);
        }
        this.contentWidth = measureExtent(this.titleWidth, false, true);
        this.contentHeight = measureExtent(this.titleHeight, true, true);
        // Centring splits the leftover space. For example, innerWidth 600 and contentWidth 400
        // give contentX = 100 + borderLeft. Content wider than the page gives a negative offset.
        this.contentX = centerHorizontally ? ((this.innerWidth - (int) this.contentWidth) >> 1) + this.borderLeft : this.borderLeft;
        this.contentY = centerVertically ? ((this.innerHeight - (int) this.contentHeight) >> 1) + this.borderTop : this.borderTop;
        this.originX = this.contentX + this.titleWidth;
        this.originY = this.contentY + this.titleHeight;
        // This equals the content size minus the title size, which is the space left for the body
        // after the titles.
        this.bodyWidth = this.contentX + this.contentWidth - this.originX;
        this.bodyHeight = this.contentY + this.contentHeight - this.originY;
        // the same measure against the whole sheet instead of the set range
        float fullWidth = (float) measureExtent(this.titleWidth, false, false);
        // These calls run last, so rowCount and colCount end up holding the whole-sheet counts,
        // not the set-range ones.
        float fullHeight = (float) measureExtent(this.titleHeight, true, false);
        int fullX = centerHorizontally ? ((this.innerWidth - (int) fullWidth) >> 1) + this.borderLeft : this.borderLeft;
        int fullY = centerVertically ? ((this.innerHeight - (int) fullHeight) >> 1) + this.borderTop : this.borderTop;
        int fullOriginX = this.titleWidth + fullX;
        int fullOriginY = this.titleHeight + fullY;
        this.fullBodyWidth = fullX + fullWidth - fullOriginX;
        this.fullBodyHeight = fullY + fullHeight - fullOriginY;
    }

    /**
     * Returns this so the call can be chained before layout. Without a page setup, every size
     * keeps its earlier value, which is zero at first.
     */
    public final TextLayout prepare() {
        this.pageSetup = this.sheet.pageSetup;
        if (this.pageSetup != null) {
            short index = this.pageSetup.paperSize;
            // paperSize is used directly as an index into PAPER_SIZES. Landscape swaps the width
            // and height before conversion.
            PageSetup.PaperSize paper = PageSetup.PAPER_SIZES[index];
            this.paperWidth = this.pageSetup.isLandscape() ? paper.height : paper.width;
            this.paperHeight = this.pageSetup.isLandscape() ? paper.width : paper.height;
            // toPixels takes false for horizontal lengths and true for vertical ones, here and for
            // every margin below.
            this.widthPix = com.tf.spreadsheet.doc.util.UnitConverter.toPixels(this.paperWidth, false);
            this.heightPix = com.tf.spreadsheet.doc.util.UnitConverter.toPixels(this.paperHeight, true);
            this.innerWidth = com.tf.spreadsheet.doc.util.UnitConverter.toPixels(this.paperWidth - this.pageSetup.leftMargin - this.pageSetup.rightMargin, false);
            this.borderLeft = com.tf.spreadsheet.doc.util.UnitConverter.toPixels(this.pageSetup.leftMargin, false);
            this.borderRight = com.tf.spreadsheet.doc.util.UnitConverter.toPixels(this.pageSetup.rightMargin, false);
            this.innerHeight = com.tf.spreadsheet.doc.util.UnitConverter.toPixels(this.paperHeight - this.pageSetup.topMargin - this.pageSetup.bottomMargin, true);
            this.borderTop = com.tf.spreadsheet.doc.util.UnitConverter.toPixels(this.pageSetup.topMargin, true);
            this.borderBottom = com.tf.spreadsheet.doc.util.UnitConverter.toPixels(this.pageSetup.bottomMargin, true);
        }
        return this;
    }

    // adds row heights or column widths from the start cell until the page space is used up
    private double measureExtent(int extent, boolean isVertical, boolean useSetRange) {
        // extent is the title size. It is reserved by being taken out of the space here and added
        // back to the result.
        int available = (isVertical ? this.innerHeight : this.innerWidth) - extent;
        float total = 0.0f;
        int index = isVertical ? this.startRow : this.startCol;
        int last = isVertical
                ? (useSetRange ? this.maxRow : this.sheet.getLimits().getMaxRow())
                : (useSetRange ? this.maxCol : this.sheet.getLimits().getMaxColumn());
        double sumExtent = 0.0;
        // The loop runs through index last + 1 and records the total from before each addition. So
        // when everything fits, sumExtent is exactly the sum from start to last. Once the total
        // passes the space, sumExtent is capped at available. For example, with 100 available and
        // rows of 40, the totals 40, 80 and 120 give sumExtent 0, 40 and then 100, and three rows
        // are counted.
        while (Math.floor(total) <= available && index <= last + 1) {
            double previous = total;
            // Row heights are divided by 20 and multiplied by rowScale. Column widths come from
            // the column set with colScale passed in.
            total = (float) ((isVertical ? this.sheet.getRowHeight(index) / 20.0F * this.rowScale : this.sheet.getColumns().getWidthOf(index, this.colScale)) + previous);
            index++;
            sumExtent = total > available ? available : previous;
        }
        if (isVertical) {
            this.rowCount = index - this.startRow;
        } else {
            this.colCount = index - this.startCol;
        }
        return sumExtent + extent;
    }

    public final void setScale(float zoom) {
        // For example, factors 0.5 and 0.75 with zoom 2 give colScale 1.0 and rowScale 1.5. A zoom
        // of 0 leaves both scales at zero, so layout reloads the unzoomed factors.
        float[] scale = this.pageSetup.scaleFactors;
        this.colScale = scale[0] * zoom;
        this.rowScale = zoom * scale[1];
    }
}
