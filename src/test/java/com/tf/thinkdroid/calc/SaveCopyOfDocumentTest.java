/*
 * Creates a one-sheet XLSX, opens it in CalcViewerActivity and waits until all its sheets are
 * loaded. It then runs the save-copy menu action and takes the SaveAsActivity intent that the
 * viewer started for a result. It drives that screen with the name "copy" and hands the screen's
 * result back to the viewer with receiveResult. Afterwards the copy beside the original must hold
 * the same bytes, and the latest toast must name its path.
 */
package com.tf.thinkdroid.calc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.activity.SaveAsActivity;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A12: a copy of the open workbook is saved through the shared save-as screen: the viewer's
 * document context gives the source, the screen gives the path, the bytes are copied there.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveCopyOfDocumentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesACopyWhereTheScreenSays() throws Exception {
        File file = folder.newFile("book.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            wb.createSheet("Data").createRow(0).createCell(0).setCellValue("copy me");
            wb.write(out);
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        CalcViewerActivity viewer = Robolectric.buildActivity(CalcViewerActivity.class, view).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // Loading runs off the main looper, so the looper is pumped and the thread sleeps until
        // the flag is set or 30 s pass.
        while (!viewer.allSheetsLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the workbook was shown", viewer.allSheetsLoaded);

        viewer.runAction(R.id.calc_menu_save_copy, null);
        // The intent of the viewer's own request is kept: it builds the save-as screen below and
        // is passed back with the result, so the viewer can match the answer to its request.
        Intent saveAs = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(SaveAsActivity.class.getName(), saveAs.getComponent().getClassName());

        SaveAsActivity screen = Robolectric.buildActivity(SaveAsActivity.class, saveAs).setup().get();
        ((EditText) screen.findViewById(com.tf.thinkdroid.common.R.id.file_name_enter_text)).setText("copy");
        // One second of looper time lets work the screen posted, delayed or not, run before OK is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(com.tf.thinkdroid.common.R.id.btn_save_as_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The screen only returns the chosen path; the copy is made by the viewer when it receives
        // this result, so the bytes are checked only after this call.
        shadowOf(viewer).receiveResult(saveAs, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The expected copy lies in the original's folder, and the .xlsx extension is added to the
        // typed name "copy".
        File copy = new File(file.getParentFile(), "copy.xlsx");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(viewer.getString(R.string.msg_saved_to, copy.getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());
    }
}
