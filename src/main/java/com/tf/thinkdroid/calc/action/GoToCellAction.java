/*
 * Opens a go-to-reference dialog and, when a dialog button is clicked, compiles the typed text as
 * a formula reference and moves the view there. A reference on another sheet switches the active
 * sheet. A reference on the active sheet selects the cell, or its merged area if it has one. The
 * book view's show-dialog flag is set to true while the dialog is open and cleared 3000 ms after
 * it is dismissed. Any failure in parsing or resolving, or a target that cannot be shown, ends in
 * the same invalid-reference toast.
 */
package com.tf.thinkdroid.calc.action;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.spreadsheet.doc.formula.FormulaManager;
import com.tf.spreadsheet.doc.util.SheetNameUtil;
import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcPreferences;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;

public final class GoToCellAction extends CalcMenuAction implements DialogInterface.OnClickListener, View.OnClickListener {

	public GoToCellAction(TFActivity target, int id) {
		super(target, id);
	}

	@Override
	protected final void doIt(Action.ActionArgs args) {
		final CalcViewerActivity activity = getCalcActivity();

		AlertDialog dialog = getCalcActivity().createGotoDialog();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public final void onDismiss(DialogInterface arg0) {
				// The flag is cleared through the activity's handler after a 3000 ms delay rather
				// than at once.
				activity.getHandler().postDelayed(new Runnable() {

					@Override
					public final void run() {
						activity.getSheetBookView().setShowDialog(false);
					}
				}, 3000);
			}
		});
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The dialog must be shown before getButton is called, because an AlertDialog creates its
		// buttons when it is shown. Earlier calls would return null.
		dialog.show();
		// The positive button starts out disabled.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.actionbar_item_bg);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.actionbar_item_bg);

		activity.getSheetBookView().setShowDialog(true);
	}

	@Override
	public final void onClick(DialogInterface dialog, int indexd) {
		CalcViewerActivity activity = getCalcActivity();
		Dialog gotoDialog = (Dialog) dialog;
		EditText editText = (EditText) gotoDialog.findViewById(R.id.field_input);
		editText.selectAll();
		String input = editText.getText().toString();

		boolean valid = true;
		try {
			// Only the text before the first '!' is treated as a sheet name. For example, Sales!B2
			// becomes 'Sales'!B2 when needsQuoting returns true for Sales.
			int index = input.indexOf('!');
			if (index >= 0) {
				// check if the sheet name on the input needs quoting
				String sheetName = input.substring(0, index);
				if (SheetNameUtil.needsQuoting(sheetName)) {
					input = "'" + sheetName + "'" + input.substring(index);
				}
			}

			Workbook workbook = activity.getSheetBookView().workbook;
			FormulaManager formulaManager = workbook.getFormulaManager();
			// The input gets an "=" prefix so it compiles as a formula relative to the active
			// sheet. Any exception thrown here or in resolve is caught below and marks the input
			// invalid.
			byte[] bytes = formulaManager.getParser().compileFormula("=" + input, workbook.getActiveSheetIndex(), true);
			Object operand = formulaManager.getOperandParser().resolve(bytes, workbook.getActiveSheetIndex());

			// Only an AreaList result counts as a target. Any other operand is rejected.
			if (operand instanceof AreaList) {
				AreaList areaList = (AreaList) operand;
				Sheet sheet = workbook.getSheet(areaList.getSheetIndex(workbook));
				// A hidden sheet can be a target only when the show-hidden-sheets preference is
				// on.
				if (!sheet.isHiddenFromList() || CalcPreferences.isShowHiddenSheets(activity)) {
					// When the target is on a different sheet, that sheet's first visible row and
					// column are set to the top-left of the first area. The area list is then
					// applied and the sheet list is refreshed.
					if (areaList.getSheetIndex(workbook) != workbook.getActiveSheetIndex()) {
						// goto a different sheet.
						BookView bookView = activity.getSheetBookView();
						bookView.dirty = true;
						sheet.setFirstRow(areaList.get(0).firstRow);
						sheet.setFirstCol(areaList.get(0).firstCol);
						workbook.applyAreaList(areaList);
						activity.updateSheetList();
					} else {
						// goto a different cell.
						CellArea cell = areaList.get(0);
						BookView bookView = getCalcActivity().getSheetBookView();
						Sheet viewSheet = bookView.sheet;
						CellSelection selection = viewSheet.getSelection();
						// If the cell is part of a merged region, the whole merged area is added
						// to the selection.
						if (viewSheet.isMerged(cell.firstRow, cell.firstCol)) {
							selection.add(viewSheet.getMergedArea(cell.firstRow, cell.firstCol));
						} else {
							selection.add(cell);
						}
						bookView.selectCell(cell.firstRow, cell.firstCol, true);
						activity.propertyChange(CVMutableEvent.create(activity, "selction", null, null));
					}
					// Both the sheet-switch and cell-select branches clear the shape range and
					// request a redraw.
					activity.setShapeRange(null);
					activity.getSheetBookView().setRedrawNeeded(true);
				} else {
					valid = false;
				}
			} else {
				valid = false;
			}
		} catch (Exception e) {
			valid = false;
		}
		// Every failure path ends here, including a hidden sheet, a non-area result and an
		// exception.
		if (!valid) {
			activity.showToast(activity.getResources().getString(R.string.calc_msg_invalid_ref), false);
		}
	}
}
