/*
 * Host control shape of type 201 that can't be adjusted and keeps a data source, a chart container
 * and a host object in objectProp38 to objectProp40. isRotateOK returns false unless booleanProp6
 * is explicitly defined, and in that case the base rule decides. A sheet-backed source stays
 * linked to the shape in two ways: setContainer points it at the containing Sheet, and copy
 * rebinds a cloned source to the copy's shape id.
 */
package com.tf.cvcalc.doc;

import com.tf.cvchart.doc.GelFrameContainer;
import com.tf.drawing.IShape;
import com.tf.drawing.ShapeBounds;
import com.tf.drawing.ShapeContainer;
import com.tf.spreadsheet.doc.Sheet;

public class CVHostControlShape extends CVAutoShape {
    @Override
    public int getShapeType() {
        return 201;
    }

    @Override
    public boolean getBooleanDefaultValue(IShape.Key id) {
        // Keys are matched by flag, so the default of false applies to any key that shares
        // booleanProp6's flag. Every other key gets the base default.
        if (id.flag == booleanProp6.flag) {
            return false;
        }
        return super.getBooleanDefaultValue(id);
    }

    @Override
    public boolean isAdjustable() {
        return false;
    }

    @Override
    public boolean isRotateOK() {
        if (isDefined_BooleanProperty(booleanProp6)) {
            return super.isRotateOK();
        }
        return getBooleanDefaultValue(booleanProp6);
    }

    @Override
    public IShape copy() {
        DataSource src = getDataSource();
        CVHostControlShape shape = (CVHostControlShape) super.copy();
        ShapeBounds bounds = (ShapeBounds) getBounds().clone();
        shape.setBounds(bounds);
        // With no data source nothing below runs, so the copy keeps intProp12 and is not given a
        // chart container here.
        if (src != null) {
            DataSource dataSource = (DataSource) src.clone();
            // A cloned sheet source would still carry the original shape's id, so it is rebound to
            // the copy.
            if (dataSource instanceof SheetDataSource) {
                ((SheetDataSource) dataSource).shapeId = shape.getShapeID();
            }
            shape.setDataSource(dataSource);
            shape.removeIntProperty(intProp12);
            GelFrameContainer chartCon = getChartContainer();
            if (chartCon != null) {
                shape.setChartContainer(chartCon);
            }
        }
        return shape;
    }

    public final DataSource getDataSource() {
        return (DataSource) getObjectProperty(objectProp38);
    }

    public final void setDataSource(DataSource dataSource) {
        setObjectProperty(objectProp38, dataSource);
        // Reads the stored slot rather than the argument. Only a sheet-backed source turns off
        // booleanProp7 to booleanProp10; any other source leaves them as they were.
        if (this.objectProps[objectProp38.index] instanceof SheetDataSource) {
            setBooleanProperty(booleanProp7, false);
            setBooleanProperty(booleanProp8, false);
            setBooleanProperty(booleanProp9, false);
            setBooleanProperty(booleanProp10, false);
        }
    }

    public final GelFrameContainer getChartContainer() {
        return (GelFrameContainer) getObjectProperty(objectProp39);
    }

    public final void setChartContainer(GelFrameContainer con) {
        setObjectProperty(objectProp39, con);
    }

    @Override
    public void setContainer(ShapeContainer con) {
        super.setContainer(con);
        DataSource src = getDataSource();
        // Runs after the base update, and only when the source is sheet-backed and the container
        // is a Sheet. Any other container leaves the source's earlier sheet in place.
        if ((src instanceof SheetDataSource) && (con instanceof Sheet)) {
            ((SheetDataSource) src).sheet = (Sheet) con;
        }
    }

    public final boolean isSheetSource() {
        DataSource dataSource = getDataSource();
        return dataSource != null && (dataSource instanceof SheetDataSource);
    }

    /** What the shape shows (its chart); null while nothing is attached. */
    public final HostObject getHostObject() {
        return (HostObject) getObjectProperty(objectProp40);
    }

    public final void setHostObject(HostObject object) {
        setObjectProperty(objectProp40, object);
    }
}
