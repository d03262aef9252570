/*
 * Builds a small XLSX in a temporary folder, encrypts it with Apache POI's standard encryption
 * under the password "pass", and opens it in CalcViewerActivity through an ACTION_VIEW intent.
 * openWith drives the viewer under Robolectric in two phases. First it pumps the main looper until
 * an InputDialog appears, then types the given password and presses the positive button. Then it
 * pumps again until either all sheets are loaded or the activity has set a result. The two tests
 * check either the loaded workbook's active sheet, or the result code, the message extra and the
 * ErrorActivity that a wrong password leads to.
 */
package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.tf.thinkdroid.common.activity.ErrorActivity;
import com.tf.thinkdroid.common.dialog.InputDialog;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * A20: a workbook encrypted with a password to open asks for it in the viewer; the right one
 * opens it, a wrong one ends with the code's message.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedWorkbookTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the workbook into the encryptor's data stream inside a POIFS container and saves only
     * the container, so the file on disk holds the encrypted form rather than the plain XLSX
     * package.
     */
    private File encryptedWorkbook() throws Exception {
        File file = folder.newFile("secret.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); POIFSFileSystem fs = new POIFSFileSystem()) {
            wb.createSheet("Secret").createRow(0).createCell(0).setCellValue("hidden text");
            Encryptor enc = new EncryptionInfo(EncryptionMode.standard).getEncryptor();
            // The password is confirmed before getDataStream is asked for, since that stream
            // encrypts with the key taken from it.
            enc.confirmPassword("pass");
            // This stream is closed before the container is written, so the encrypted data is
            // complete in fs by the time it is saved to the file.
            try (OutputStream os = enc.getDataStream(fs)) {
                wb.write(os);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                fs.writeFilesystem(out);
            }
        }
        return file;
    }

    /** Starts the viewer on the file and answers its password dialog. */
    private CalcViewerActivity openWith(File file, String password) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        CalcViewerActivity viewer = Robolectric.buildActivity(CalcViewerActivity.class, view).setup().get();
        Dialog dialog = null;
        // Both waits are bounded by 30 s of wall time, and the assert after the loop turns a
        // timeout into a failure instead of a hang; the sleep gives the viewer's other threads
        // time to read the file between idles.
        long end = System.currentTimeMillis() + 30000;
        while (!(dialog instanceof InputDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue("the password is asked for", dialog instanceof InputDialog);
        ((EditText) dialog.findViewById(com.tf.thinkdroid.common.R.id.field_input)).setText(password);
        ((InputDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        end = System.currentTimeMillis() + 30000;
        // Stops on either outcome: allSheetsLoaded for the right password, or a result intent for
        // a wrong one, so the same helper serves both tests.
        while (!viewer.allSheetsLoaded && shadowOf(viewer).getResultIntent() == null
                && System.currentTimeMillis() < end) {
            // idleFor also advances the looper's clock by 50 ms, so messages the viewer posted
            // with a delay run too, which a plain idle would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return viewer;
    }

    @Test
    public void opensWithItsPassword() throws Exception {
        CalcViewerActivity viewer = openWith(encryptedWorkbook(), "pass");
        assertTrue("the workbook was shown", viewer.allSheetsLoaded);
        assertEquals("Secret", viewer.getBook().getActiveSheet().getName());
    }

    @Test
    public void aWrongPasswordGivesTheMessage() throws Exception {
        CalcViewerActivity viewer = openWith(encryptedWorkbook(), "wrong");
        // 1012 is the result code expected on a wrong password; the result intent must carry the
        // password_Incorrect string as result_message, and an ErrorActivity must have been started
        // as well.
        assertEquals(1012, shadowOf(viewer).getResultCode());
        assertEquals(viewer.getString(com.tf.thinkdroid.calc.viewer.R.string.password_Incorrect),
                shadowOf(viewer).getResultIntent().getStringExtra("result_message"));
        Intent error = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
    }
}
