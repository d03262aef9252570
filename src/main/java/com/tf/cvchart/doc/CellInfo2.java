/*
 * A chart frame holding its frame record, line and area formats and an optional picture format and
 * fill effect. createDefault gives a frame with preset flags, and copy binds a new frame to
 * another context with its own cloned record objects, the optional ones cloned only when set.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.AreaFormat;
import com.tf.cvchart.doc.rec.AxisFormatRecord;
import com.tf.cvchart.doc.rec.ErrorBarRecord;
import com.tf.cvchart.doc.rec.FrameRec;
import com.tf.cvchart.doc.rec.PictureFormat;

/**
 * A frame (BIFF Frame block, 0x1032): border and area of a chart, plot area, legend or text.
 */
public class CellInfo2 extends ChartObject {

    public FrameRec frameRec = new FrameRec();
    public AxisFormatRecord lineFormat = new AxisFormatRecord();
    public AreaFormat areaFormat = new AreaFormat();
    /**
     * null when the frame has no picture format; copy then leaves the copy's null as well.
     */
    public PictureFormat pictureFormat;
    public ErrorBarRecord fillEffect;

    public CellInfo2(ChartContext context) {
        super(context);
    }

    /** A frame with an automatic border and area. */
    public static CellInfo2 createDefault(ChartContext context) {
        CellInfo2 frame = new CellInfo2(context);
        frame.frameRec.setFlags((short) 0x3);
        return frame;
    }

    /** True when the frame casts a shadow (frame type 4). */
    public boolean hasShadow() {
        // Only frame type 4 counts; every other value means no shadow.
        return frameRec.border == 4;
    }

    @Override
    public Object copy(ChartContext context) {
        // The copy belongs to the context passed in, not to this frame's.
        CellInfo2 out = new CellInfo2(context);
        out.frameRec = (FrameRec) frameRec.clone();
        out.lineFormat = (AxisFormatRecord) lineFormat.clone();
        out.areaFormat = (AreaFormat) areaFormat.clone();
        if (pictureFormat != null) {
            out.pictureFormat = (PictureFormat) pictureFormat.clone();
        }
        if (fillEffect != null) {
            out.fillEffect = (ErrorBarRecord) fillEffect.clone();
        }
        return out;
    }
}
