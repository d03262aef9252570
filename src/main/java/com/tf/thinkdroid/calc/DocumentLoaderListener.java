/*
 * Reacts to the loader's callbacks. On load it installs a SheetCellMetrics as the shared metrics
 * provider if none exists, then passes the workbook to the activity and to its delegate. Unload
 * does nothing.
 */
package com.tf.thinkdroid.calc;

import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.documentloader.OnDocumentLoadListener;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.MetricsProvider;

final public class DocumentLoaderListener implements OnDocumentLoadListener {
    private CalcViewerActivity activity;
    
    public DocumentLoaderListener(CalcViewerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDocumentLoaded(DocumentHandle handle) {
        // Metrics are set once, before the book reaches the activity. Later loads keep the
        // provider already installed.
        if (MetricsProvider.getInstance() == null) {
            SheetCellMetrics calcMetrics = new SheetCellMetrics("CMCalc");
            MetricsProvider.setInstance(calcMetrics);
        }
        
        // The handle must be a Workbook, or this cast throws.
        Workbook book = (Workbook) handle;
        activity.setBook(book);
        // The book is set on the activity before the delegate is told loading has finished.
        activity.activityDelegate.onModelLoadCompleted(book);
    }
    
    @Override
    public void onDocumentUnloaded(DocumentHandle handle) {
    	
    }
    

}
