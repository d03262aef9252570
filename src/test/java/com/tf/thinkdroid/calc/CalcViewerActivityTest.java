/*
 * Drives the spreadsheet viewer end to end under Robolectric. makeWorkbook writes a small xlsx
 * with Apache POI into a temporary folder, and start opens it through a VIEW intent and waits
 * until allSheetsLoaded. Each test then acts through runAction ids, touch and key events, dialogs
 * or controller calls. pump idles the main looper and then drains the surface view's queued
 * events, so changes reach the viewport before assertions. frame lays the sheet view out at 800 by
 * 600 and draws it into a bitmap, and several tests save that bitmap as a PNG under target. Two
 * tests touch static state, LordedorActivity.mSDKMode and the ALCHelperFactory instance, and set
 * it back or clear it themselves.
 */
package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;

import com.tf.cvcalc.doc.Sheet;
import com.tf.thinkdroid.calc.action.ShowZoomDialogAction;
import com.tf.thinkdroid.calc.action.StartActivityAction;
import com.tf.thinkdroid.calc.view.BookView;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calc.view.SurfaceBookView;
import com.tf.thinkdroid.common.app.LordedorActivity;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The spreadsheet viewer's jobs, through the activity started by its intent with a workbook made
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcViewerActivityTest {

    /**
     * Each test gets a fresh folder that is removed afterwards, so every test can create the fixed
     * name book.xlsx again.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Data: a header in bold on yellow, numbers as #,##0.00 with borders, a merged title. */
    private File makeWorkbook() throws Exception {
        File file = folder.newFile("book.xlsx");
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet data = wb.createSheet("Data");
        // The header style is a bold font on a solid yellow fill, applied to the first row.
        Font bold = wb.createFont();
        bold.setBold(true);
        CellStyle header = wb.createCellStyle();
        header.setFont(bold);
        header.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        header.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        // Amounts get a thousands-separated two-decimal format and thin borders on all four sides.
        CellStyle amount = wb.createCellStyle();
        amount.setDataFormat(wb.createDataFormat().getFormat("#,##0.00"));
        amount.setBorderBottom(BorderStyle.THIN);
        amount.setBorderTop(BorderStyle.THIN);
        amount.setBorderLeft(BorderStyle.THIN);
        amount.setBorderRight(BorderStyle.THIN);
        CellStyle centered = wb.createCellStyle();
        centered.setAlignment(HorizontalAlignment.CENTER);
        // Row index 0 is the header and the data rows follow at indexes 1 to 4, so Plums lands at
        // row 3, column 0, where findsText expects it.
        Row r0 = data.createRow(0);
        r0.createCell(0).setCellValue("Item");
        r0.createCell(1).setCellValue("Amount");
        r0.getCell(0).setCellStyle(header);
        r0.getCell(1).setCellStyle(header);
        String[] items = { "Apples", "Pears", "Plums", "Figs" };
        double[] amounts = { 1234.5, 20, 3.25, 40000 };
        for (int i = 0; i < items.length; i++) {
            Row r = data.createRow(i + 1);
            r.createCell(0).setCellValue(items[i]);
            // Amounts go into column B as raw numbers. The format only changes how they display,
            // which is why copiesCellsAsText reads 1234.5 unformatted.
            r.createCell(1).setCellValue(amounts[i]);
            r.getCell(1).setCellStyle(amount);
        }
        org.apache.poi.ss.usermodel.Drawing<?> notes = data.createDrawingPatriarch();
        org.apache.poi.ss.usermodel.ClientAnchor noteAnchor = wb.getCreationHelper().createClientAnchor();
        // The note's box is anchored from column 2, row 1 to column 4, row 5 (C2 to E6), to the
        // right of the cell it belongs to.
        noteAnchor.setCol1(2);
        noteAnchor.setRow1(1);
        noteAnchor.setCol2(4);
        noteAnchor.setRow2(5);
        org.apache.poi.ss.usermodel.Comment note = notes.createCellComment(noteAnchor);
        note.setString(wb.getCreationHelper().createRichTextString("Picked in May"));
        note.setAuthor("Ann");
        // Attached to B2, at row 1 and column 1, where hidesAndShowsComments looks it up.
        data.getRow(1).getCell(1).setCellComment(note);
        // Row index 6, one blank row below the data, holds a centred title merged across A7:C7.
        Row title = data.createRow(6);
        title.createCell(0).setCellValue("Merged title");
        title.getCell(0).setCellStyle(centered);
        data.addMergedRegion(new CellRangeAddress(6, 6, 0, 2));
        // Sheet index 1 is hidden, so the tab strip shows two sheets until the hidden-sheet
        // preference is turned on.
        wb.createSheet("Hidden").createRow(0).createCell(0).setCellValue("secret");
        wb.setSheetHidden(1, true);
        // The third sheet is visible and holds the lowercase word that findsTextInAnotherSheet
        // searches for.
        wb.createSheet("Third").createRow(0).createCell(0).setCellValue("third");
        // The workbook must be written out before close, and the written file is what the viewer
        // opens.
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();
        return file;
    }

    /** Starts the viewer on the file as the launcher does, and waits until it shows the workbook. */
    private CalcViewerActivity start(File file) throws Exception {
        // The file URI and the xlsx MIME type are what a launcher's VIEW intent would carry.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // setup runs the activity's create, start and resume before the wait below begins.
        CalcViewerActivity activity = Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
        // Loading is polled for up to 30 seconds. Each round idles the main looper so posted work
        // runs, then sleeps 20 ms so real time passes between rounds.
        long end = System.currentTimeMillis() + 30000;
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the flag turns true runs work posted in the same round.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test if the deadline passed without the workbook loading.
        assertTrue("the workbook was shown", activity.allSheetsLoaded);
        pump(activity);
        return activity;
    }

    /** Runs what the render thread runs: the queued events of the view. */
    private static void pump(CalcViewerActivity activity) {
        // The main looper goes first, so anything it posts into the view's queue is there before
        // the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        ((SurfaceBookView) activity.getSurfaceBookView()).dispatchQueuedEvents();
    }

    /** A frame of the sheet as the render thread draws it, 800 x 600. */
    private static Bitmap frame(CalcViewerActivity activity) {
        BookView view = activity.getSheetBookView();
        // Exact 800 by 600 measure specs give the view a fixed size, so the pixel positions the
        // tests probe do not depend on the shadowed display.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class makes this draw produce real pixels that tests can
        // read back.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** C6: the cells are drawn with their fills, fonts, borders, number formats and merges. */
    @Test
    public void drawsTheSheet() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        assertNotNull(activity.getBook());
        // The first sheet is the active one after opening.
        assertEquals("Data", activity.getBook().getActiveSheet().getName());
        Bitmap bitmap = frame(activity);
        File png = new File("target/calc-viewer-c6.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only checks that a non-empty PNG was written. The image itself is there for inspection.
        assertTrue(png.length() > 0);
    }

    /** C8: a drag scrolls the sheet and a fling goes on scrolling. */
    @Test
    public void scrollsAndFlings() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        frame(activity);
        BookView view = activity.getSheetBookView();
        long t = SystemClock.uptimeMillis();
        // A drag straight up from y 500: ten moves of 40 px, 10 ms apart, then release at y 100,
        // so the finger travels 400 px.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 500, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 400, 500 - i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 400, 100, 0));
        pump(activity);
        int afterDrag = view.viewport.firstRow;
        assertTrue("scrolled down by rows, at " + afterDrag, afterDrag > 10);
        // A fling with y velocity 4000. Up to 20 frames of 16 ms are then stepped, each advancing
        // the animation pool by hand and pumping, and the loop stops early once the fling ends.
        view.viewport.fling(0, 4000);
        for (int i = 0; i < 20 && view.viewport.isFlinging(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            view.viewport.animPool.advance();
            pump(activity);
        }
        assertTrue(view.viewport.firstRow > afterDrag);
        // two fingers moving apart zoom in
        float before = view.viewport.zoomScale;
        // Pointer ids 0 and 1 stay fixed across the gesture, so each finger can be tracked from
        // event to event.
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[1].id = 1;
        long d = SystemClock.uptimeMillis();
        // The first finger goes down at y 300, and the second at y 400 in the next event.
        view.dispatchTouchEvent(pinch(d, d, MotionEvent.ACTION_DOWN, 1, props, 300, 300));
        // Pointer index 1 is packed into the action's upper bits, marking the second pointer as
        // the one going down.
        view.dispatchTouchEvent(pinch(d, d + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, 300, 400));
        // Step i puts the fingers at 300-10i and 400+10i, so their gap grows from 100 px to 300 px
        // by step 10.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(pinch(d, d + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, props, 300 - i * 10, 400 + i * 10));
        }
        // The second finger lifts first, then the first, reversing the order in which they went
        // down.
        view.dispatchTouchEvent(pinch(d, d + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, 200, 500));
        view.dispatchTouchEvent(pinch(d, d + 310, MotionEvent.ACTION_UP, 1, props, 200, 500));
        pump(activity);
        assertTrue("zoomed in from " + before + " to " + view.viewport.zoomScale, view.viewport.zoomScale > before);
    }

    private static MotionEvent pinch(long down, long time, int action, int count, MotionEvent.PointerProperties[] props,
            float y0, float y1) {
        // Both fingers share x 400, so the pinch is purely vertical and the gap between them is y1
        // - y0.
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = 400;
        coords[0].y = y0;
        coords[1].x = 400;
        coords[1].y = y1;
        // The trailing arguments are meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** C9: a zoom picked from the menu's list changes the sheet's zoom. */
    @Test
    public void zoomsFromTheMenu() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        activity.runAction(R.id.calc_menu_zoom, null);
        // The dialog is taken from Robolectric's record of the latest dialog, and the choice is
        // then sent to the action's onClick with the item index.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // 150% is the fifth value of calc_extended_zoom_values
        ((ShowZoomDialogAction) activity.getAction(R.id.calc_menu_zoom)).onClick(dialog, 4);
        pump(activity);
        // The chosen zoom is stored on the sheet model and is also applied to the viewport's
        // scale.
        assertEquals(1.5f, activity.getBook().getActiveSheet().getZoom(), 0.001f);
        assertEquals(1.5f, activity.getSheetBookView().viewport.zoomScale, 0.001f);
    }

    /** C10: the sheet list shows the sheets but the hidden one, unless the preference says so. */
    @Test
    public void switchesSheetsAndShowsHiddenOnesByPreference() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        // One child per visible sheet.
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.calc_sheet_tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Third", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Clicking the second tab switches the view to that sheet.
        tabs.getChildAt(1).performClick();
        pump(activity);
        assertEquals("Third", activity.getSheetBookView().sheet.getName());
        // commit writes the preference synchronously, so it is stored before the update action
        // rereads the preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("calc.showHiddenSheets", true).commit();
        activity.runAction(R.id.calc_act_update_preferences, null);
        // The same tab strip is rebuilt with the hidden sheet included.
        assertEquals(3, tabs.getChildCount());
    }

    /** C11: find moves to the matching cell; a miss says so. */
    @Test
    public void findsText() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        // Opens the search bar. The controller then receives the keyword and the next request as
        // typed input would deliver them.
        activity.runAction(R.id.calc_menu_find, null);
        assertTrue(activity.isSearchExpanded());
        FindController find = activity.findController;
        find.onKeywordChange("Plums");
        find.onNext();
        waitForSearch(activity);
        Sheet sheet = activity.getBook().getActiveSheet();
        // Plums is in the third data row, row index 3 of column A.
        assertEquals(3, sheet.getSelection().getActiveRow());
        assertEquals(0, sheet.getSelection().getActiveColumn());
        find.onKeywordChange("Cherries");
        find.onNext();
        waitForSearch(activity);
        // A miss is reported as the no-matches toast.
        assertEquals(activity.getString(R.string.msg_no_matches), ShadowToast.getTextOfLatestToast());
    }

    /** C11: an all-sheets search whose match is in another sheet shows that sheet and no miss. */
    @Test
    public void findsTextInAnotherSheet() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        activity.runAction(R.id.calc_menu_find, null);
        FindController find = activity.findController;
        // Searching all sheets lets the match come from the third sheet, which holds the word in
        // its A1.
        find.setSearchAllSheets(true);
        find.onKeywordChange("third");
        find.onNext();
        waitForSearch(activity);
        assertEquals("Third", activity.getSheetBookView().sheet.getName());
        assertTrue(find.hasMatch);
        // No toast at all means no miss was reported.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** C11: a search still running when the find bar closes does not hold up the next one. */
    @Test
    public void searchesAgainAfterClosingDuringASearch() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        activity.runAction(R.id.calc_menu_find, null);
        FindController find = activity.findController;
        find.onKeywordChange("Plums");
        find.onNext();
        // Closes while the first search may still be running. The second search must still report
        // its own result.
        find.onClose();
        waitForSearch(activity);
        find.onKeywordChange("Cherries");
        find.onNext();
        waitForSearch(activity);
        assertEquals(activity.getString(R.string.msg_no_matches), ShadowToast.getTextOfLatestToast());
    }

    /** C11: the find bar stays open when the phone is turned (the viewer handles the turn itself). */
    @Test
    public void findBarStaysOpenWhenThePhoneTurns() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        activity.runAction(R.id.calc_menu_find, null);
        pump(activity);
        // A copy of the current configuration, turned to landscape, is delivered to the decor view
        // rather than recreating the activity.
        android.content.res.Configuration turned = new android.content.res.Configuration(activity.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        activity.getWindow().getDecorView().dispatchConfigurationChanged(turned);
        pump(activity);
        assertTrue(activity.isSearchExpanded());
    }

    /**
     * Does not wait for a finish signal. It spends 100 rounds of a 20 ms sleep plus a looper idle,
     * about two seconds, and counts on the search having ended by then.
     */
    private static void waitForSearch(CalcViewerActivity activity) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** C12: go to a cell; a bad reference gives the code's message. */
    @Test
    public void goesToACell() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        activity.runAction(R.id.calc_menu_goto, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.field_input)).setText("B4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Sheet sheet = activity.getBook().getActiveSheet();
        // B4 is zero-based row 3, column 1.
        assertEquals(3, sheet.getSelection().getActiveRow());
        assertEquals(1, sheet.getSelection().getActiveColumn());
        activity.runAction(R.id.calc_menu_goto, null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.field_input)).setText("not a cell");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An unparsable reference leaves a toast with the invalid-reference message.
        assertEquals(activity.getString(R.string.calc_msg_invalid_ref), ShadowToast.getTextOfLatestToast());
    }

    /** C13: in selection mode the arrow keys move the selection. */
    @Test
    public void movesTheSelectionWithKeys() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        // Selection mode is turned on directly, so the arrow keys below act on the selection.
        activity.getSheetBookView().setSelectionMode(true);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Sheet sheet = activity.getBook().getActiveSheet();
        // One row down and one column right of A1 gives (1, 1).
        assertEquals(1, sheet.getSelection().getActiveRow());
        assertEquals(1, sheet.getSelection().getActiveColumn());
    }

    /** C14: freeze panes and unfreeze them. */
    @Test
    public void freezesAndUnfreezesPanes() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        Sheet sheet = activity.getBook().getActiveSheet();
        // Selects B3 (row 2, column 1). Freezing then keeps the two rows above it and the one
        // column left of it fixed.
        activity.getSheetBookView().selectCell(2, 1, false);
        activity.runAction(R.id.calc_act_freeze_panes, null);
        assertTrue(sheet.isFreezePanes());
        assertEquals(2, sheet.getFrozenRows());
        assertEquals(1, sheet.getFrozenColumns());
        // the frozen rows and column stay while the rest scrolls
        activity.propertyChange(com.tf.thinkdroid.calcchart.util.CVMutableEvent.create(activity, "movedBy", null,
                new java.awt.Point(200, 300)));
        pump(activity);
        BookView view = activity.getSheetBookView();
        // The scrolling part has moved past the frozen rows.
        assertTrue(view.viewport.firstRow > 2);
        // The first row just under the column header is still row 0, held in place by the freeze.
        assertEquals(0, view.viewport.getRowAt(view.viewport.headerHeight + 1));
        Bitmap bitmap = frame(activity);
        File png = new File("target/calc-viewer-c14.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Running the same action again turns the panes off.
        activity.runAction(R.id.calc_act_freeze_panes, null);
        assertFalse(sheet.isFreezePanes());
    }

    /** C16: copy puts the selected cells on the clipboard as tab separated text. */
    @Test
    public void copiesCellsAsText() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        // Selects rows 0 to 1 and columns 0 to 1, which is A1:B2.
        activity.getBook().getActiveSheet().getSelection().set(0, 0, 1, 1);
        activity.runAction(R.id.calc_act_copy_to_clipboard, null);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Cells are separated by tabs and rows by newlines. B2 appears as its stored number
        // 1234.5, not in its #,##0.00 display form.
        assertTrue(text, text.startsWith("Item\tAmount\nApples\t1234.5"));
        assertEquals(activity.getString(R.string.msg_copy_completed), ShadowToast.getTextOfLatestToast());
    }

    /** C21: comments are hidden and shown again. */
    @Test
    public void hidesAndShowsComments() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        Sheet sheet = activity.getBook().getActiveSheet();
        // The one note made in makeWorkbook, keyed by row 1 and column 1.
        assertEquals(1, sheet.getComments().size());
        com.tf.cvcalc.doc.CellComment comment = sheet.getComments().get(1, 1);
        assertEquals("Picked in May", comment.text);
        // The comments action toggles: the first run hides the note's shape and the second run
        // shows it again.
        activity.runAction(R.id.calc_menu_comments, null);
        assertTrue(activity.isCommentsHidden());
        assertFalse(comment.shape.getBooleanProperty(com.tf.drawing.IShape.VISIBLE));
        activity.runAction(R.id.calc_menu_comments, null);
        assertFalse(activity.isCommentsHidden());
        assertTrue(comment.shape.getBooleanProperty(com.tf.drawing.IShape.VISIBLE));
        pump(activity);
        Bitmap bitmap = frame(activity);
        File png = new File("target/calc-viewer-c21.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the box is filled right of the commented cell B2, below its text
        BookView view = activity.getSheetBookView();
        // The point 30 px right of column index 2's x and 40 px below row index 2's y lies inside
        // the note's box, whose anchor starts at column 2, row 1.
        int p = bitmap.getPixel(view.viewport.getColumnX(2) + 30, view.viewport.getRowY(2) + 40);
        assertEquals(0xFFFFFFE1, p);
    }

    /** C24: full screen on and off; the settings screen opens. */
    @Test
    public void togglesFullScreenAndOpensSettings() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        // Each run of the full-screen action flips the mode.
        activity.runAction(R.id.calc_menu_fullscreen, null);
        assertTrue(activity.isFullScreenMode());
        activity.runAction(R.id.calc_menu_fullscreen, null);
        assertFalse(activity.isFullScreenMode());
        activity.runAction(R.id.calc_menu_preferences, null);
        // Robolectric records started activities instead of launching them, and the next one is
        // taken off that record.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalcPreferences.class.getName(), started.getComponent().getClassName());
        activity.runAction(R.id.calc_menu_about, null);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertNotNull(about);
        // The about screen is given the app's title resource as an int extra.
        assertEquals(R.string.tfcalc, about.getIntExtra("title", 0));
    }

    /** C24: the upgrade prompt offers the print app from the store; OK opens its store page. */
    @Test
    public void showsTheUpgradePrompt() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        // This action shows the purchase prompt dialog that is checked below.
        new StartActivityAction(activity, 0).action(null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.inducement_to_purchase_print),
                String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // OK starts a view intent whose data is the print app's store page.
        assertEquals("market://details?id=com.softwareimaging.seltatec", String.valueOf(started.getData()));
    }

    /** C24: SDK read-only mode leaves full screen, only for an SDK client with a read-only controller. */
    @Test
    public void leavesFullScreenInSdkReadOnlyMode() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        activity.runAction(R.id.calc_menu_fullscreen, null);
        // Read-only mode on the controller is set first, so only the SDK flag changes between the
        // two runs below.
        activity.getActionController().setReadOnlyMode(true);
        activity.runAction(R.id.calc_act_sdk_read_only, null);
        assertTrue("outside SDK mode full screen stays", activity.isFullScreenMode());
        // mSDKMode is static and shared by every test in the JVM, so it is set back in finally
        // even when the assertion fails.
        LordedorActivity.mSDKMode = true;
        try {
            activity.runAction(R.id.calc_act_sdk_read_only, null);
            assertFalse(activity.isFullScreenMode());
        } finally {
            LordedorActivity.mSDKMode = false;
        }
    }

    /** C20: the workbook opens in another app. */
    @Test
    public void opensInAnotherApp() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        activity.runAction(R.id.calc_menu_open, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        // Two forms pass: the workbook URI as the intent's data, or a chooser that wraps it under
        // EXTRA_INTENT.
        assertTrue(String.valueOf(started), String.valueOf(started.getData()).endsWith("book.xlsx")
                || String.valueOf(started.getParcelableExtra(Intent.EXTRA_INTENT)).contains("book.xlsx"));
    }

    /** C22: the charts of a sheet are drawn over its cells at their anchors. */
    @Test
    public void drawsChartsInTheSheet() throws Exception {
        File file = folder.newFile("charts.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The chart workbook's bytes come from the chart module's test fixtures.
            out.write(com.tf.cvchart.ChartTestFiles.makeXlsx());
        }
        CalcViewerActivity activity = start(file);
        // The active sheet must hold three drawing objects.
        assertEquals(3, activity.getBook().getActiveSheet().getDrawing().size());
        Bitmap bitmap = frame(activity);
        File png = new File("target/calc-viewer-c22.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the first chart covers columns E..L of rows 1..15: its area is no longer the plain grid
        BookView view = activity.getSheetBookView();
        // The probe point is the midpoint of the positions of columns 5 and 10 and rows 3 and 12,
        // which lies inside the first chart's area.
        int x = (view.viewport.getColumnX(5) + view.viewport.getColumnX(10)) / 2;
        int y = (view.viewport.getRowY(3) + view.viewport.getRowY(12)) / 2;
        int colored = 0;
        // A 21 by 21 grid of samples, 4 px apart, within 40 px of that point.
        for (int dx = -40; dx <= 40; dx += 4) {
            for (int dy = -40; dy <= 40; dy += 4) {
                int p = bitmap.getPixel(x + dx, y + dy);
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // Greys, white and black have equal or near-equal channels. A channel gap above 30
                // counts the pixel as chart colour.
                if (Math.abs(r - g) > 30 || Math.abs(g - b) > 30) {
                    colored++;
                }
            }
        }
        assertTrue("chart colours in its area: " + colored, colored > 0);
    }

    /** C25: the attachment preview shows the workbook with one button, attach, that closes it. */
    @Test
    public void previewsAnAttachment() throws Exception {
        File file = makeWorkbook();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // The same VIEW intent as start uses, opening the preview activity instead, and the same
        // polling wait follows.
        CalcPreviewActivity activity = Robolectric.buildActivity(CalcPreviewActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 30000;
        while (!activity.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.allSheetsLoaded);
        // A fresh RoboMenu is filled by the activity's own create and prepare callbacks, as the
        // framework would fill it.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(1, menu.size());
        android.view.MenuItem attach = menu.getItem(0);
        assertEquals(R.id.common_action_preview_attach, attach.getItemId());
        assertEquals(activity.getString(R.string.btn_email_attach_preview), attach.getTitle().toString());
        // Choosing attach must finish the preview.
        activity.onOptionsItemSelected(attach);
        assertTrue(activity.isFinishing());
    }

    /** C26: a fling on the rear sensor scrolls the sheet (the helper ALCHelperFactory makes for Calc). */
    @Test
    public void scrollsByTheRearSensor() throws Exception {
        // The factory's static instance field is reached by reflection and set to null, so this
        // start of the viewer chooses the helper again.
        java.lang.reflect.Field made = com.tf.thinkdroid.common.helper.ALCHelperFactory.class.getDeclaredField("instance");
        made.setAccessible(true);
        made.set(null, null); // a new process: the first viewer decides the helper
        CalcViewerActivity activity = start(makeWorkbook());
        frame(activity);
        BookView view = activity.getSheetBookView();
        // the application's description lets the factory make the add-on helper
        CalcAddOnFunctionALCHelper helper = (CalcAddOnFunctionALCHelper) com.tf.thinkdroid.common.helper.ALCHelperFactory.getHelper(activity);
        // a fling up on the back of the device moves the sheet down
        helper.createOnFlingListener().onFlingUp(null, null, -4000);
        // The fling must already be running before any frame is stepped.
        assertTrue(view.viewport.isFlinging());
        // Up to 30 frames of 16 ms, stepped by hand as in scrollsAndFlings.
        for (int i = 0; i < 30 && view.viewport.isFlinging(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            view.viewport.animPool.advance();
            pump(activity);
        }
        assertTrue("scrolled to row " + view.viewport.firstRow, view.viewport.firstRow > 0);
    }

    /** C13: a long press on a cell selects it and starts the selection's action mode. */
    @Test
    public void selectsACellByLongPress() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        frame(activity);
        BookView view = activity.getSheetBookView();
        // The midpoints between the positions of columns 1 and 2 and of rows 2 and 3 put the touch
        // inside B3, at row 2 and column 1.
        int x = (view.viewport.getColumnX(1) + view.viewport.getColumnX(2)) / 2;
        int y = (view.viewport.getRowY(2) + view.viewport.getRowY(3)) / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Letting 1000 ms of looper time pass before the release lets the long-press timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        pump(activity);
        Sheet sheet = activity.getBook().getActiveSheet();
        assertEquals(2, sheet.getSelection().getActiveRow());
        assertEquals(1, sheet.getSelection().getActiveColumn());
        // The long press must both turn on selection mode and start the activity's action mode.
        assertTrue(view.selectionMode);
        assertNotNull(activity.actionMode);
    }

    /** C20: save a copy: the picker's chosen file gets the workbook's bytes. */
    @Test
    public void savesACopy() throws Exception {
        File file = makeWorkbook();
        CalcViewerActivity activity = start(file);
        activity.runAction(R.id.calc_menu_save_copy, null);
        // Save copy first starts a picker activity, and the test then delivers its result by hand.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        File copy = new File(folder.getRoot(), "copy.xlsx");
        // The picker's result carries the target path in the selected_dir extra.
        Intent result = new Intent().putExtra("selected_dir", copy.getPath());
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file.length(), copy.length());
        // The toast names the copy's absolute path.
        assertEquals(activity.getString(R.string.msg_saved_to, copy.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
    }

    /** C15: a row is resized by dragging its border in the row header. */
    @Test
    public void resizesARowInTheHeader() throws Exception {
        CalcViewerActivity activity = start(makeWorkbook());
        frame(activity);
        BookView view = activity.getSheetBookView();
        Sheet sheet = activity.getBook().getActiveSheet();
        short before = sheet.getRowHeight(2);
        // x is the middle of the row header, and y is row index 3's position, taken as the border
        // below row index 2, whose height is checked.
        int x = view.viewport.headerWidth / 2;
        int y = view.viewport.getRowY(3);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 1000 ms hold, then a 30 px drag down and a release, must make row index 2 taller.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y + 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y + 30, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("row 3 grew from " + before + " to " + sheet.getRowHeight(2), sheet.getRowHeight(2) > before);
    }
}
