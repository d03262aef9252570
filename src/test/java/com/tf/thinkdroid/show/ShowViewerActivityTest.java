package com.tf.thinkdroid.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.tf.show.filter.xml.im.SamplePresentation;
import com.tf.thinkdroid.show.widget.SlideView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The Show viewer's jobs, through the activity started by its intent with a presentation made
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowViewerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the viewer on a .pptx as the launcher does, and waits until it shows a slide. */
    private ShowViewerActivity start() throws Exception {
        File file = SamplePresentation.write(folder.newFile("deck.pptx"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        ShowViewerActivity activity = Robolectric.buildActivity(ShowViewerActivity.class, intent).setup().visible().get();
        long end = System.currentTimeMillis() + 30000;
        while (activity.getCurrentSlide() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** S1: the first slide is shown, drawn with its shapes. */
    @Test
    public void opensAndShowsSlideOne() throws Exception {
        ShowViewerActivity activity = start();
        assertEquals(0, activity.getDocumentState().currentIndex);
        View screen = activity.findViewById(R.id.show_ui_screen);
        SlideView view = (SlideView) ((android.view.ViewGroup) screen).getChildAt(0);
        assertNotNull("a slide view is on the screen", view);
        assertEquals(activity.getDocumentState().getSession().accessor.getSlide(0), view.getSlide());
        assertTrue("the slide is laid out, " + view.getWidth() + "x" + view.getHeight(),
            view.getWidth() > 100 && view.getHeight() > 50);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int colours = 0;
        int last = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 4) {
            int c = bitmap.getPixel(x, bitmap.getHeight() / 3);
            if (c != last) {
                colours++;
                last = c;
            }
        }
        assertTrue("the slide's shapes are drawn", colours > 2);
    }
}
