/*
 * Shares part of the active sheet in the way set by the mode given at construction. Mode 0 sends
 * the cell text when the selection is exactly one merged cell, and otherwise exports an image with
 * the current-cell flag set. Mode 1 exports an image of the sheet, and mode 2 exports a shape
 * image. Modes 0 and 1 export through PageExportTask into a new timestamped folder, and
 * ShareImageTask then sends the first PNG or shows a "size too large" dialog. Image URIs come from
 * TFFileProvider with a read grant when the capability flag allows it, and file URIs otherwise.
 */
package com.tf.thinkdroid.calc.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.tf.base.CapabilityFlags;
import com.tf.cvcalc.doc.Sheet;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.cvcalc.doc.Workbook;
import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.util.ShapeImageExporter;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calcchart.util.CellText;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.concurrent.TaskCallback;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;

import java.io.File;

public final class ShareAction extends CalcMenuAction {
    /**
     * Set only in the constructor. doIt handles 0, 1 and 2, and any other value shares nothing.
     */
    private int mode;

    public ShareAction(TFActivity activity, int id, int mode) {
        super(activity, id);
        this.mode = mode;
    }

    @Override
    protected final void doIt(ActionArgs args) {
        Sheet sheet = getCalcActivity().getBook().getActiveSheet();
        if (mode == 0) {
            // Only the first area of the selection is checked.
            CellArea selected = sheet.getSelection().getArea(0);
            
            boolean isSingleMergedCell = false;
            // A selection counts as one merged cell when it equals the merged area holding its
            // top-left cell.
            if (selected != null) {
                // For example, a selection of B2:C3 over a merged area B2:C3 shares text, while
                // B2:D3 over the same merged area is exported as an image.
                CellArea parent = sheet.getMergedArea(selected.firstRow, selected.firstCol);
                if (parent != null && selected.equals(parent)) {
                    isSingleMergedCell = true;
                }
            }

            if (isSingleMergedCell) {
                CalcViewerActivity activity = getCalcActivity();
                Workbook book = activity.getBook();
                Sheet spreadSheet = book.getActiveSheet();
                int activeRow = spreadSheet.getSelection().getActiveRow();
                int activeCol = spreadSheet.getSelection().getActiveColumn();
                Cell cell = spreadSheet.getCell(activeRow, activeCol);
                // The format index comes from the row info, the column range and the cell, so
                // CellText yields the text as the cell's format shows it.
                short styleIdx = spreadSheet.resolveFormatIndex(spreadSheet.getRowInfo(activeRow),
                        spreadSheet.getColumns().findRange(activeCol), cell);
                
                CellText st = new CellText();
                st.load(book, spreadSheet, cell, styleIdx);
                
                String text = st.getText();
                
                // A null text is replaced by a single space so the send intent always carries some
                // text.
                Intent intent = IntentUtils.createSendIntent(activity, "text/plain", text == null ? " " : text, null);
                IntentUtils.startActivity(activity, intent);
            } else {
                exportImage(true, 3);
            }
        } else if (mode == 1) {
            exportImage(false, 3);
        } else if (mode == 2) {
            CalcViewerActivity activity = getCalcActivity();
            activity.getIntent();
            // A null result means no file was exported, and nothing is sent.
            File file = ShapeImageExporter.exportShapeImage(activity, true);
            if (file != null) {
                if (CapabilityFlags.supportsFileProvider()) {
                    Intent res = IntentUtils.createSendIntent(activity, "image/png", null, TFFileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(activity), file));
                    res.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        IntentUtils.startActivity(activity, res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent res = IntentUtils.createSendIntent(activity, "image/png", null, Uri.fromFile(file));
                    IntentUtils.startActivity(activity, res);
                }
            }
        }
    }

    private void exportImage(boolean isCurrentCell, int exportMode) {
        CalcViewerActivity activity = getCalcActivity();
        PageExportTask exportTask = new PageExportTask();
        long time = System.currentTimeMillis();
        // Each share writes into a new folder named after the current milliseconds, for example
        // "image/<millis>" under the share directory, so earlier exports are not overwritten.
        final String dir = "image" + File.separator + time;
        final String uri = StoragePaths2.getShareDir(activity) + dir;

        // The listener is registered before execute so it is in place when the task reports its
        // result.
        exportTask.addListener(new ShareImageTask(this, uri));
        exportTask.setExportMode(PageExportTask.WHOLE_SHEET_NOFITPAGE);
        // This prefix must match the name ShareImageTask rebuilds: "calc_share_png" + 0 + ".png"
        // gives "calc_share_png0.png", the first exported page.
        exportTask.fileNamePrefix = "calc_share_png";
        exportTask.execute(activity, uri, isCurrentCell, 0, 0);
    }

    final class ShareImageTask extends TaskCallback.SimpleTaskCallback<Integer, Object> {
        private final ShareAction outer;
        private final String directory;

        ShareImageTask(ShareAction outer, String directory) {
            this.outer = outer;
            this.directory = directory;
        }

        @Override
        public final void onPostExecute(Object obj) {
            int errorCode = 0;
            // A result that is not an Integer is treated as code 0, which goes to the error
            // dialog.
            if(obj instanceof Integer) {
                errorCode = (Integer) obj;
            }
            // Only a positive code sends the image; zero or a negative code shows the size dialog.
            if (errorCode > 0) {
                if (!CapabilityFlags.supportsFileProvider()) {
                    Intent res = IntentUtils.createSendIntent(outer.getCalcActivity(), "image/png", null, Uri.fromFile(new File(directory, "calc_share_png" + 0 + ".png")));
                    IntentUtils.startActivity(outer.getCalcActivity(), res);
                } else {
                    Uri ui = TFFileProvider.getUriForFile(ShareAction.this.getCalcActivity(), FileProviderUtils.getAuthority(getCalcActivity()), new File(directory, "calc_share_png" + 0 + ".png"));
                    Intent res = IntentUtils.createSendIntent(getCalcActivity(), "image/png", null, ui);
                    res.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        IntentUtils.startActivity(getCalcActivity(), res);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Activity activity = getCalcActivity();
                Resources res = activity.getResources();

                // The default message follows the mode (cell for mode 0, sheet otherwise), and
                // codes -1 and -2 override it. For example, mode 1 with code -2 shows the cell
                // message.
                CharSequence message = (mode == 0)
                        ? res.getText(R.string.calc_cell_size_large)
                        : res.getText(R.string.calc_sheet_size_large);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                if (errorCode == -1) {
                    message = res.getText(R.string.calc_sheet_size_large);
                } else if (errorCode == -2) {
                    message = res.getText(R.string.calc_cell_size_large);
                }

                builder.setMessage(message);
                // The OK button has no listener, so it only closes the dialog.
                builder.setPositiveButton(res.getText(R.string.ok), null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }

        /**
         * The task's other callbacks do nothing; only the final result is used.
         */
        @Override
        public final void onPreExecute() {
        }

        @Override
        public final void onProgressUpdate(Integer... values) {
        }

        @Override
        public final void onCancelled() {
        }
    }
}
