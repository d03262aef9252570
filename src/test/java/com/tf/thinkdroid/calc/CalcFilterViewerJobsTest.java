/*
 * Drives the Calc viewer end to end for each supported input: every test sends an ACTION_VIEW
 * intent for a file under src/test/resources/calc and then polls with waitFor. Polling idles the
 * main looper so that work posted by the loader thread gets delivered. A successful load is seen
 * through allSheetsLoaded and then the Workbook's sheets. A refusal is seen either through the
 * activity's result intent or through the load error kept in the DocumentContext. When a file
 * stops on a password or text import dialog, the test first waits until the latest shadow dialog
 * has the expected type and only then types into it or clicks it.
 */
package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tf.common.framework.context.DocumentContext;
import com.tf.cvcalc.doc.CVHostControlShape;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.thinkdroid.common.dialog.InputDialog;
import com.tf.thinkdroid.calc.viewer.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calc filters' jobs as a user meets them: the viewer started by its intent on a test file
 * (made with Apache POI, or by hand) reads it through its filter chain.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcFilterViewerJobsTest {

	private static CalcViewerActivity start(String name, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The relative resource path is resolved against the test's working directory, so the file
		// URI carries an absolute path; the type argument is passed on as the intent's MIME type.
		intent.setDataAndType(Uri.fromFile(new File("src/test/resources/calc/" + name).getAbsoluteFile()), type);
		// setup() takes the activity through create, start and resume, so loading is already under
		// way when the activity is returned.
		return Robolectric.buildActivity(CalcViewerActivity.class, intent).setup().get();
	}

	/** Lets the main looper and the loader thread run until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 30 s of wall time. Each pass advances the looper's clock by 50 ms, which
		// lets delayed posts run, and then sleeps 20 ms of real time so the loader thread can make
		// progress.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A last idle runs whatever was posted after the condition turned true; the assertion
		// fails the test when the deadline passed first.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.call());
	}

	private static void waitLoaded(final CalcViewerActivity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The flag is read straight off the activity on every poll, so the loop sees it as
				// soon as the load has set it.
				return activity.allSheetsLoaded;
			}
		});
	}

	/** Waits until the viewer finishes with an error, and gives its code and message. */
	private static String refusal(final CalcViewerActivity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The result intent is present only once the activity has set a result, which on
				// these paths happens when it finishes with an error.
				return shadowOf(activity).getResultIntent() != null;
			}
		});
		// Code and message are joined with one space, for example "1012 " followed by the
		// incorrect-password string.
		return shadowOf(activity).getResultCode() + " "
				+ shadowOf(activity).getResultIntent().getStringExtra("result_message");
	}

	/** Waits for the password dialog and gives it the password. */
	private static void enterPassword(String password) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The password prompt is the only InputDialog on these paths, so its type alone
				// tells it apart from the text import AlertDialog.
				return ShadowDialog.getLatestDialog() instanceof InputDialog;
			}
		});
		// Typing into field_input and then clicking the positive button hands the password to the
		// waiting load.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.field_input)).setText(password);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** C1: an .xlsx shows its sheets with their cells and chart. */
	@Test
	public void opensXlsx() throws Exception {
		// The MIME type must match the file, because the viewer picks its filter from the intent.
		CalcViewerActivity activity = start("book.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		waitLoaded(activity);
		Workbook book = activity.getBook();
		// Both of the book's sheets must be read, not only the active one.
		assertEquals(2, book.getSheetCount());
		Sheet sheet = book.getActiveSheet();
		// Cell coordinates are zero-based (row, column), so (0, 0) is A1 and (3, 1) is B4.
		assertEquals("Item", sheet.getText(0, 0));
		assertEquals(41.5, sheet.getNumber(3, 1), 0);
		boolean chart = false;
		// The chart is found by scanning every drawing shape for a CVHostControlShape; the |=
		// keeps the flag true once one matches.
		for (int i = 0; i < sheet.getDrawing().getShapeCount(); i++) {
			chart |= sheet.getDrawing().getShape(i) instanceof CVHostControlShape;
		}
		assertTrue(chart);
	}

	/** C1, C4: an encrypted .xlsx opens once its password is given in the dialog. */
	@Test
	public void opensEncryptedXlsxWithThePassword() throws Exception {
		CalcViewerActivity activity = start("secret.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		// The password is given before waitLoaded, because the load stays paused on the dialog and
		// allSheetsLoaded would never turn true.
		enterPassword("secret");
		waitLoaded(activity);
		assertEquals("Item", activity.getBook().getSheet(0).getText(0, 0));
	}

	/** C4: a wrong password, given on the one retry, ends the load with the code's message (1012). */
	@Test
	public void refusesAWrongPassword() throws Exception {
		// The same refusal is checked on the binary .xls format, whose password path differs from
		// the .xlsx one.
		CalcViewerActivity activity = start("secret.xls", "application/vnd.ms-excel");
		enterPassword("wrong");
		assertEquals("1012 " + activity.getString(R.string.password_Incorrect), refusal(activity));
	}

	/** Waits until the load has ended, and gives how it failed. */
	private static String loadError(final CalcViewerActivity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The load error lives on the DocumentContext of the load handler's document and
				// stays null while the load is running or has succeeded.
				return DocumentContext.get(activity.loadHandler.document).getLoadError() != null;
			}
		});
		return DocumentContext.get(activity.loadHandler.document).getLoadError().getMessage();
	}

	/** C3, C4: cancelling the text import or the password dialog ends the load as cancelled. */
	@Test
	public void cancellingADialogEndsTheLoad() throws Exception {
		// A .csv always stops on the import dialog, and its negative button is the cancel that
		// ends the load.
		CalcViewerActivity activity = start("data.csv", "text/csv");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling gives the same message as a failed load with code 1008, not a finished load.
		assertEquals("load failed with error 1008", loadError(activity));

		// The second start is polled for an InputDialog, so the import AlertDialog left over from
		// the .csv half cannot satisfy the wait.
		activity = start("secret.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof InputDialog;
			}
		});
		// cancel() dismisses the dialog the way the back key would, without using either button.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("load failed with error 1008", loadError(activity));
	}

	/** C2: an .xls shows the same content. */
	@Test
	public void opensXls() throws Exception {
		CalcViewerActivity activity = start("book.xls", "application/vnd.ms-excel");
		waitLoaded(activity);
		Sheet sheet = activity.getBook().getSheet(0);
		// Sheet names are kept by the .xls filter; (1, 1) is B2.
		assertEquals("Numbers", sheet.getName());
		assertEquals(1.5, sheet.getNumber(1, 1), 0);
	}

	/** Starts the viewer on a text file and confirms its import dialog. */
	private static Sheet importText(String name, String type) throws Exception {
		// Whatever the file is, the dialog is confirmed with its preset options unchanged.
		CalcViewerActivity activity = start(name, type);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitLoaded(activity);
		return activity.getBook().getSheet(0);
	}

	/** C3: a .csv and a tab separated .txt go through the text import dialog into one sheet. */
	@Test
	public void importsTextThroughTheDialog() throws Exception {
		Sheet sheet = importText("data.csv", "text/csv");
		// A value that holds a comma stays whole in one cell (C2), while B3 is read as the number
		// 10.5.
		assertEquals("red, sweet", sheet.getText(1, 2));
		assertEquals(10.5, sheet.getNumber(2, 1), 0);
		sheet = importText("data.txt", "text/plain");
		assertEquals("plum", sheet.getText(1, 0));
		// In the tab-separated file a leading minus sign is parsed, so B3 becomes the number -2
		// rather than text.
		assertEquals(-2, sheet.getNumber(2, 1), 0);
	}

	/** C3: the delimiter chosen in the import dialog (semicolon instead of tab) splits the values. */
	@Test
	public void importsTextWithTheChosenDelimiter() throws Exception {
		CalcViewerActivity activity = start("semicolons.txt", "text/plain");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		// The delimiter boxes are found by walking the dialog's whole view tree and are told apart
		// by their label strings.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		findCheckBoxes(dialog.getWindow().getDecorView(), boxes);
		for (CheckBox box : boxes) {
			String text = box.getText().toString();
			if (text.equals(activity.getString(R.string.calc_text_import_tab))) {
				// The tab box is checked as preset before it is cleared, so the test proves the
				// default and not just the override.
				assertTrue("a .txt is preset to tabs", box.isChecked());
				box.setChecked(false);
			} else if (text.equals(activity.getString(R.string.calc_text_import_semicolon))) {
				box.setChecked(true);
			}
		}
		// Once the semicolon box is set, Qty lands in B1 and 4 in B2; with tabs the whole line
		// would have stayed in column A.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitLoaded(activity);
		Sheet sheet = activity.getBook().getSheet(0);
		assertEquals("Qty", sheet.getText(0, 1));
		assertEquals(4, sheet.getNumber(1, 1), 0);
	}

	/**
	 * The search is depth first and collects boxes in view order; views that are neither CheckBox
	 * nor ViewGroup add nothing.
	 */
	private static void findCheckBoxes(View view, List<CheckBox> boxes) {
		if (view instanceof CheckBox) {
			boxes.add((CheckBox) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findCheckBoxes(((ViewGroup) view).getChildAt(i), boxes);
			}
		}
	}

	/**
	 * C5: an old BIFF file gives the old-format message, a text named .xls the format one (1002,
	 * which the screen ends with as 1001).
	 */
	@Test
	public void refusesOldAndTextFiles() throws Exception {
		// The two refusals have different codes: an old BIFF file ends with 1003, and a text file
		// named .xls with 1001.
		CalcViewerActivity activity = start("old.xls", "application/vnd.ms-excel");
		assertEquals("1003 " + activity.getString(R.string.msg_invalid_version), refusal(activity));
		activity = start("text.xls", "application/vnd.ms-excel");
		assertEquals("1001 " + activity.getString(R.string.msg_invalid_format), refusal(activity));
	}
}
