/*
 * Bundles the annotation records of one chart object and copies them to another context. The four
 * records are held in public fields that callers assign directly, while annotations go into a
 * private list through addAnnotation. The copy method builds a new bundle bound to the target
 * context, cloning every non-null record and each annotation in order.
 */
package com.tf.cvchart.doc;

import com.tf.cvchart.doc.rec.AnnotationRecord;
import com.tf.cvchart.doc.rec.CategoryAxisAuto;
import com.tf.cvchart.doc.rec.DataLabelRecord;
import com.tf.cvchart.doc.rec.LegendRecord;

import java.util.ArrayList;

/**
 * Holds a plot area record, a list of annotation records, an axis group
 * record and a legend record.
 */
public final class ChartAnnotations extends com.tf.cvchart.doc.ChartObject {

    public DataLabelRecord plotArea;
    /**
     * Kept in insertion order. Only addAnnotation adds to it, so every element is an
     * AnnotationRecord, which the cast in getAnnotation relies on.
     */
    private ArrayList annotationList = new ArrayList();
    public CategoryAxisAuto axisGroup;
    public LegendRecord legendRecord;

    //=================================================================================================================
    public ChartAnnotations(ChartContext context) {
        super(context);
    }

   
    //=================================================================================================================
    /**
     * Appends an annotation record to the list.
     */
    public final void addAnnotation(AnnotationRecord child) {
        this.annotationList.add(child);
    }

    //=================================================================================================================
    /**
     * Returns the annotation record at the given position.
     */
    public final AnnotationRecord getAnnotation(int index) {
        // The index is zero-based in insertion order. An index outside the list makes ArrayList
        // throw IndexOutOfBoundsException.
        return (AnnotationRecord) this.annotationList.get(index);
    }

	@Override
	public final Object copy(ChartContext context) {
            
            // The copy is bound to the passed context, not this object's, and gets its own list,
            // so later additions to either object leave the other unchanged.
            ChartAnnotations selection = new ChartAnnotations(context);
		
            if (this.plotArea != null)
		selection.plotArea = (DataLabelRecord) this.plotArea.clone();

            // Each annotation is cloned on its own and appended in the same order, so a given
            // index returns the same annotation in the copy as in the original.
            for(int i=0, imax = this.annotationList.size(); i<imax; i++){                
                selection.addAnnotation((AnnotationRecord)((AnnotationRecord)this.annotationList.get(i)).clone());
            }

            if (this.axisGroup != null) {
                selection.axisGroup = (CategoryAxisAuto) this.axisGroup.clone();
            }

            if (this.legendRecord != null) {
                selection.legendRecord = (LegendRecord) this.legendRecord.clone();
            }
            
            return selection;
	}

}
