/*
 * A Robolectric test opens a filled form PDF in UnifiedRenderScreen through a VIEW intent, adds a
 * note with the note tool, saves, and reopens the file. It checks that the form's widget values
 * are still there beside the new note. The open helper builds and shows the activity, then polls
 * the main looper and the view's render state until page 1 has a cached bitmap. The test calls it
 * twice and finishes the first screen in between, so the second read comes from the saved file.
 */
package com.tf.thinkdroid.pdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.tf.thinkdroid.pdf.acroform.Annotation2;
import com.tf.thinkdroid.pdf.acroform.WidgetAnnotation;
import com.tf.thinkdroid.pdf.lib.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * P11 with form.pdf: a filled text field ("name", Alice) and a ticked check box ("agree", /Yes),
 * each with its appearance, as another app saves a filled form.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfFormsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the file as another app would, and waits until page 1's bitmap is drawn. */
    private static UnifiedRenderScreen open(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        // The shadow ActivityManager reports a 256 MB memory class, set before the activity is
        // built so it is already in place when the viewer starts.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        UnifiedRenderScreen screen = Robolectric.buildActivity(UnifiedRenderScreen.class, intent).setup().visible().get();
        // Waits up to 30 s of wall time; on a timeout the loop just ends, and the test's later
        // assertions fail instead.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            RenderView view = screen.renderView;
            // Each round draws the view into a throwaway bitmap of its own size, as the display
            // would, before the render state is read.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            RenderState state = view.getRenderState();
            if (state != null && state.document != null && state.renderer != null && state.currentPage == 1
                    && state.document.getCachedBitmap(1) != null) {
                break;
            }
            // A real sleep, not looper time, so the viewer's background threads can make progress
            // between rounds.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The shown page's annotations are read with its widgets bound to the form's fields, so a note
     * added there and saved is written beside the fields, whose values are there on reopening.
     */
    @Test
    public void aNoteSavedOnAFormPageKeepsItsFilledFields() throws Exception {
        File file = folder.newFile("form.pdf");
        Files.copy(new File("src/test/resources/pdf/form.pdf").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        UnifiedRenderScreen screen = open(file);
        RenderView view = screen.renderView;
        // A freshly opened form must not count as edited, even though its widgets were bound to
        // their fields while the annotations were read.
        assertFalse("reading the page's annotations changes nothing", view.getRenderState().document.annotationStore.isDirty());
        view.setDrawMode(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tfp_note_dialog_edit_text)).setText("Checked");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view.doSave();
        // Finishing before the second open means the values checked below come from the file that
        // doSave wrote.
        screen.finish();

        screen = open(file);
        Vector<Annotation2> annots = screen.renderView.getRenderState().document.annotationStore.getAnnotations(1, false);
        // Three annotations: the two form widgets first, in file order, then the note after them;
        // the indices below rely on that order.
        assertEquals(3, annots.size());
        assertEquals("Alice", ((WidgetAnnotation) annots.elementAt(0)).fieldValue());
        // a ticked box gives its caption, the check mark of ZapfDingbats
        assertEquals("4", ((WidgetAnnotation) annots.elementAt(1)).fieldValue());
        assertEquals("Checked", annots.elementAt(2).contents);
    }
}
