/*
 * Runs the calc viewer's contextual action bar. Creating the mode turns on cell selection unless
 * shapes are selected, and shows or hides the copy, freeze and share items from the shape
 * selection and the export check. A click runs the activity action registered under a matching id
 * and then ends the mode through activity.actionMode, so that field must hold the running mode.
 * Destroying the mode turns selection off, clears the shape tracker target and nulls that field.
 */
package com.tf.thinkdroid.calc;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.tf.cvcalc.doc.Sheet;
import com.tf.drawing.DrawingObject;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.common.util.FileTypes;

final class ActionModeCallback implements ActionMode.Callback {
    
    protected final CalcViewerActivity activity;
    
    public ActionModeCallback(CalcViewerActivity activity) {
        this.activity = activity;
    }

    @Override
        public void onDestroyActionMode(ActionMode mode) {
            activity.fullScreener.setActionModeActive(false);
            // The selectionMode change event is sent only when selection mode was on, so listeners
            // hear of the switch-off once, before setSelectionMode(false) clears the flag.
            if (activity.bookView.selectionMode) {
                activity.propertyChange(
                        CVMutableEvent.create(this, "selectionMode", null, Boolean.FALSE));
            }
            activity.bookView.setSelectionMode(false);
            activity.getSheetBookView().setShapeTrackerTarget(null);
            // The click handler ends the mode through this field, so it is cleared only here, when
            // the mode has ended.
            activity.actionMode = null;
            activity.updateUnfreezeItem();
        }
    
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            activity.fullScreener.setActionModeActive(true);
            mode.getMenuInflater().inflate(R.menu.calc_actionmode, menu);
            // A non-empty shape selection wins: cell selection stays off and copy and freeze are
            // hidden. With no shapes, cell selection is on and copy shows; freeze is hidden as
            // well in export mode.
            if( activity.getShapeRange() != null && activity.getShapeRange().size() != 0 ){
                activity.bookView.setSelectionMode(false);
                menu.findItem(R.id.calc_actionmode_copy).setVisible(false);
                menu.findItem(R.id.calc_actionmode_freeze).setVisible(false);
            } else {
                if (FileTypes.isExport(activity)) {
                    activity.bookView.setSelectionMode(true);
                    menu.findItem(R.id.calc_actionmode_copy).setVisible(true);
                    menu.findItem(R.id.calc_actionmode_freeze).setVisible(false);
                } else {
                    activity.bookView.setSelectionMode(true);
                    menu.findItem(R.id.calc_actionmode_copy).setVisible(true);
                    menu.findItem(R.id.calc_actionmode_freeze).setVisible(true);
                }
            }
    
            //Set freeze/unfreeze item title
            if (activity.book.getActiveSheet() != null) {
                // One item both freezes and unfreezes, so its title follows the active sheet's
                // state. With no active sheet it keeps the title from the menu resource.
                if (activity.book.getActiveSheet().isFrozen()) {
                    menu.findItem(R.id.calc_actionmode_freeze)
                        .setTitle(activity.getResources().getString(R.string.calc_unfreeze_panes));
                    
                } else {
                    menu.findItem(R.id.calc_actionmode_freeze)
                        .setTitle(activity.getResources().getString(R.string.calc_freeze_panes));
                }
            }

            // Share is hidden in export mode and shown otherwise, whatever is selected.
            boolean isExport = FileTypes.isExport(activity);
            if (isExport) {
                menu.findItem(R.id.calc_actionmode_share).setVisible(false);
            } else {
                menu.findItem(R.id.calc_actionmode_share).setVisible(true);
            }
            // Returning true lets the action mode start.
            return true;
        }
    
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.calc_actionmode_copy) {
                activity.getAction(R.id.calc_act_copy_to_clipboard).action(null);
                activity.actionMode.finish();
                return true;
            } else if (item.getItemId() == R.id.calc_actionmode_share) {
                DrawingObject dwRange = activity.getShapeRange();
                // Share chooses from the selection. Any selected shape shares the shapes.
                // Otherwise a selection covering the whole active sheet shares the sheet, and any
                // other selection shares the cells.
                if(dwRange != null && dwRange.size() > 0){
                    activity.getAction(R.id.calc_act_shared_shape).action(null);
                } else {
                    Sheet sheet = activity.getBook().getActiveSheet();
                    if(sheet.getSelection().isEntireSheet(sheet))
                        activity.getAction(R.id.calc_act_shared_sheet).action(null);
                    else
                        activity.getAction(R.id.calc_act_shared_cell).action(null);
                }
                
                activity.actionMode.finish();
                return true;
            } else if (item.getItemId() == R.id.calc_actionmode_freeze) {
                activity.getAction(R.id.calc_act_freeze_panes).action(null);
                activity.actionMode.finish();
            }
            return false;
        }
    
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    
            // Returning false tells the framework the menu was not changed on prepare.
            return false;
        }
    
    }
