/*
 * Holds the viewer activity, a SheetView built from it and the current workbook.
 * updateMenuVisibility makes the send and find items visible in the activity's options menu.
 */
package com.tf.thinkdroid.calc;

import android.view.Menu;
import android.view.MenuItem;

import com.tf.cvcalc.doc.Workbook;
import com.tf.thinkdroid.calc.view.SheetView;
import com.tf.thinkdroid.calc.viewer.R;

/**
 * <code>CalcMenuController</code> controls the visibility of the menu items.
 */
public final class CalcMenuController {
    
    protected CalcViewerActivity activity;
    
    private SheetView sheetView;
    
    protected Workbook document;
    
    public CalcMenuController(CalcViewerActivity activity) {
        this.activity = activity;
        if(sheetView == null) {
            this.sheetView = new SheetView(this.activity);
        }
    }
    
    public final void setDocument(Workbook document) {
        this.document = document;
    }

    /**
     * Update the menu items's visibility.
     */
    public final void updateMenuVisibility(){
       
        Menu menu = activity.optionsMenu;
        // Before the options menu exists there is nothing to update. An item missing from the menu
        // is skipped, not treated as an error.
        if (menu == null) return;
        
        MenuItem item = menu.findItem(R.id.calc_menu_integrated_send);
        if(item != null) {
             item.setVisible(true);
        }
        
        item = menu.findItem(R.id.calc_menu_find);
        if(item != null) {
             item.setVisible(true);
        }
        
    }
}
