/*
 * Robolectric tests that drive ShowViewerActivity through its user-facing jobs: opening, paging,
 * zooming, finding, sharing, printing, slide shows, comments, links and a second display. Each
 * test writes a presentation into a per-test temporary folder, either the sample deck from
 * SamplePresentation or a deck built or edited with Apache POI, and hands it to the activity by a
 * view intent through open, start or startShow. Loading, export and printing finish later than the
 * call that starts them, so the helpers alternate idling the main looper with short sleeps until a
 * condition holds or about 30 seconds pass. The assertions then read the activity's document
 * state, views and actions directly, or render a view into a bitmap and count colours or dark
 * pixels.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tf.show.filter.xml.im.SamplePresentation;
import com.tf.thinkdroid.show.widget.SlideView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The Show viewer's jobs, through the activity started by its intent with a presentation made
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowViewerActivityTest {

    /**
     * A fresh folder for each test, removed afterwards; every deck and output file of a test is
     * written here, so the same names such as deck.pptx can be reused by each test without
     * clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The FileProvider's roots are kept between tests (Robolectric keeps the classes loaded). */
    @org.junit.Before
    public void newProcess() throws Exception {
        // The support FileProvider keeps its parsed roots in a static map; emptying it makes the
        // next content URI parse the provider's roots again for this test's application instead of
        // reusing ones built in an earlier test.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access must be opened before cache.get(null) reads the static
        // value.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Starts the viewer on a .pptx as the launcher does, and waits until it shows a slide. */
    private ShowViewerActivity start() throws Exception {
        // Writes the two-slide sample deck as deck.pptx; sharesTheFile later checks that the sent
        // URI ends with this name.
        return start(SamplePresentation.write(folder.newFile("deck.pptx")));
    }

    private ShowViewerActivity start(File file) throws Exception {
        // open returns as soon as the activity is resumed and visible; the slide arrives later
        // through messages posted to the main looper, which the loop below runs.
        ShowViewerActivity activity = open(file);
        // The 30-second limit keeps a deck that never loads from hanging the test; on timeout the
        // activity is returned anyway and the caller's assertions fail on the missing slide.
        long end = System.currentTimeMillis() + 30000;
        while (activity.getCurrentSlide() == null && System.currentTimeMillis() < end) {
            // Runs what has been posted to the main looper, then sleeps 20 ms so work on other
            // threads can progress; roughly 1500 rounds fit in the limit.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle flushes layout and drawing messages posted when the slide was set, so
        // callers see the slide view laid out with a size.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShowViewerActivity open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI and the presentationml MIME type match what a file manager sends for a
        // .pptx; the .ppt file of drawsAPptTitleAsWholeAsItsPptxTwin is opened with this same
        // type.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        // setup runs create, start, post-create and resume and makes the activity visible;
        // visible() is then called on the same controller before the activity is returned.
        return Robolectric.buildActivity(ShowViewerActivity.class, intent).setup().visible().get();
    }

    /** A cut-off presentation is not read: the viewer says so, and its result is the open error. */
    @Test
    public void tellsThatACutOffDeckCannotBeOpened() throws Exception {
        // The whole sample deck as bytes; only its first half is written below, so the zip archive
        // is cut off mid-stream. For a deck of 20000 bytes, copyOf keeps bytes 0 to 9999.
        byte[] deck = SamplePresentation.bytes();
        File file = folder.newFile("cut.pptx");
        java.nio.file.Files.write(file.toPath(), java.util.Arrays.copyOf(deck, deck.length / 2));
        // open rather than start: start would spend its full 30 seconds waiting for a slide that
        // never comes.
        ShowViewerActivity activity = open(file);
        Intent error = null;
        // Up to 1500 rounds of 20 ms, about 30 seconds, for the viewer to hand off to its error
        // screen; the loop stops at the first started activity.
        for (int i = 0; i < 1500 && error == null; i++) {
            Thread.sleep(20);
            idle();
            // getNextStartedActivity removes the intent it returns, so each round sees only
            // activities started since the previous round.
            error = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("com.tf.thinkdroid.common.activity.ErrorActivity", error.getComponent().getClassName());
        assertEquals("The document could not be opened.", error.getStringExtra("message"));
        // The result code the activity sets after the failed open, pinned so the viewer's caller
        // keeps receiving the same value.
        assertEquals(1006, shadowOf(activity).getResultCode());
    }

    /** S1: the first slide is shown, drawn with its shapes. */
    @Test
    public void opensAndShowsSlideOne() throws Exception {
        ShowViewerActivity activity = start();
        // currentIndex is zero-based, so 0 is the first slide.
        assertEquals(0, activity.getDocumentState().currentIndex);
        View screen = activity.findViewById(R.id.show_ui_screen);
        // The slide view is taken as the first child of the show_ui_screen container.
        SlideView view = (SlideView) ((android.view.ViewGroup) screen).getChildAt(0);
        assertNotNull("a slide view is on the screen", view);
        // The slide shown must equal the one the session's accessor returns for index 0.
        assertEquals(activity.getDocumentState().getSession().accessor.getSlide(0), view.getSlide());
        assertTrue("the slide is laid out, " + view.getWidth() + "x" + view.getHeight(),
            view.getWidth() > 100 && view.getHeight() > 50);
        // Draws the view into an ARGB bitmap of its own size so its pixels can be read back; the
        // size check above already rules out the zero width or height that createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Counts changes of colour along the row a third of the way down, every fourth pixel. last
        // starts at 0, transparent black, so the first opaque pixel already counts: a white
        // background crossed by one blue shape gives white, blue, white, three changes, which
        // passes; a blank white slide gives one.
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

    /** A .ppt text box without insets in the file draws its 32 pt title as whole as its .pptx twin. */
    @Test
    public void drawsAPptTitleAsWholeAsItsPptxTwin() throws Exception {
        // Index 0 is the binary .ppt model and index 1 the OOXML .pptx model; dark keeps one count
        // for each in the same order.
        org.apache.poi.sl.usermodel.SlideShow<?, ?>[] shows = {
            new org.apache.poi.hslf.usermodel.HSLFSlideShow(), new org.apache.poi.xslf.usermodel.XMLSlideShow() };
        int[] dark = new int[2];
        for (int i = 0; i < 2; i++) {
            // Each slide show gets one slide and one text box built the same way, so any
            // difference in the counts comes from how the viewer reads and draws the two formats.
            org.apache.poi.sl.usermodel.TextBox<?, ?> box = shows[i].createSlide().createTextBox();
            // The anchor is in points: 72 from the left and the top, 432 wide and 46 tall, which
            // leaves 14 pt beyond the 32 pt font size for insets and line spacing.
            box.setAnchor(new java.awt.geom.Rectangle2D.Double(72, 72, 432, 46));
            box.setText("Title");
            box.getTextParagraphs().get(0).getTextRuns().get(0).setFontSize(32.0);
            File file = folder.newFile(i == 0 ? "title.ppt" : "title.pptx");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                shows[i].write(out);
            }
            // Each file gets its own activity; shown takes its slide view once start has waited
            // for the slide.
            SlideView view = shown(start(file));
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight() / 3; y++) {
                    // Only the top third is scanned, where the title lies; & 0xFF takes the blue
                    // channel of the ARGB pixel, and below 100 counts as dark, so black text
                    // counts and a white background does not.
                    dark[i] += (bitmap.getPixel(x, y) & 0xFF) < 100 ? 1 : 0;
                }
            }
        }
        // The .pptx must show more than 20 dark pixels and the .ppt more than 90 percent of that
        // count: with 500 for the .pptx the .ppt needs more than 450, so a title drawn only in
        // part in the .ppt fails.
        assertTrue(dark[0] + " dark pixels against " + dark[1], dark[1] > 20 && dark[0] > dark[1] * 0.9);
    }

    /**
     * Runs every message due on the main looper; Robolectric does not run them on its own here, so
     * each step that posts work is followed by this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SlideView shown(ShowViewerActivity activity) {
        // The same lookup as in opensAndShowsSlideOne: the first child of the show_ui_screen
        // container.
        return (SlideView) ((android.view.ViewGroup) activity.findViewById(R.id.show_ui_screen)).getChildAt(0);
    }

    private static void key(ShowViewerActivity activity, int code) {
        // Calls the activity's key handlers directly with a down event then an up event, as a key
        // press delivers them, without going through the view hierarchy's dispatch; idle then runs
        // what the handlers posted.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** S3 and S13: page down shows the second slide and its speaker notes; page up goes back. */
    @Test
    public void pagesThroughSlidesWithTheirNotes() throws Exception {
        ShowViewerActivity activity = start();
        TextView notes = (TextView) activity.findViewById(R.id.show_ui_slide_noteview);
        // The first sample slide has no speaker notes, so the note view starts empty.
        assertEquals("", notes.getText().toString());
        key(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(1, activity.getDocumentState().currentIndex);
        assertEquals(activity.getDocumentState().getSession().accessor.getSlide(1), shown(activity).getSlide());
        // trim allows whitespace around the notes text of the second slide.
        assertEquals("Speak slowly", notes.getText().toString().trim());
        key(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        // The sample has two slides, so a second page down from index 1 has nowhere further to go.
        assertEquals("the last slide stays", 1, activity.getDocumentState().currentIndex);
        key(activity, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(0, activity.getDocumentState().currentIndex);
        assertEquals("", notes.getText().toString());
    }

    /** S5: the zoom key enlarges the slide on the screen. */
    @Test
    public void zoomsTheSlide() throws Exception {
        ShowViewerActivity activity = start();
        int before = shown(activity).getWidth();
        // The zoom that fits the slide to the screen, the baseline the zoom key must go past.
        float fit = activity.getPageManager().getZoom();
        key(activity, KeyEvent.KEYCODE_ZOOM_IN);
        // restoreZoom runs before the idle that lays the view out again; the zoom and the width
        // are read only after that layout.
        activity.getPageManager().restoreZoom();
        idle();
        assertTrue(activity.getPageManager().getZoom() > fit);
        // A greater zoom value alone does not pass: the laid-out slide view must also be wider in
        // pixels than before the key.
        assertTrue("wider: " + before + " -> " + shown(activity).getWidth(), shown(activity).getWidth() > before);
    }

    /** S15: find goes to the slide with the text and selects it, also in a table's cell; a miss says so. */
    @Test
    public void findsText() throws Exception {
        // Copies the sample deck and adds a table to its second slide, so one search word lies in
        // ordinary slide text and another only in a table cell.
        File file = folder.newFile("table.pptx");
        try (org.apache.poi.xslf.usermodel.XMLSlideShow show = new org.apache.poi.xslf.usermodel.XMLSlideShow(
                new java.io.ByteArrayInputStream(SamplePresentation.bytes()));
                java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // Slide index 1 is the second slide; createTable(1, 2) gives one row of two cells.
            org.apache.poi.xslf.usermodel.XSLFTable table = show.getSlides().get(1).createTable(1, 2);
            table.getCell(0, 0).setText("Alpha");
            table.getCell(0, 1).setText("Gamma");
            show.write(out);
        }
        ShowViewerActivity activity = start(file);
        com.tf.thinkdroid.show.action.FindAction find =
            (com.tf.thinkdroid.show.action.FindAction) activity.getAction(R.id.show_action_find);
        // The keyword is lower case while the slide says Point, so the match must ignore case.
        find.onKeywordChange("point");
        find.onNext();
        idle();
        // The first hit is on the second slide, so find has moved the view from slide 0 to slide
        // 1.
        assertEquals(1, activity.getDocumentState().currentIndex);
        assertTrue(activity.getShowState().hasTextSelection());
        // The document's getText takes an offset and a length, so the length is end minus start: a
        // result from 12 to 17 reads five characters.
        assertEquals("Point", activity.getShowState().getRootView().getDocument()
            .getText(find.searchResult.start, find.searchResult.end - find.searchResult.start));
        find.onKeywordChange("gamma");
        find.onNext();
        idle();
        // Gamma exists only in the table's second cell, so this passes only if table cells are
        // searched.
        assertEquals("Gamma", activity.getShowState().getRootView().getDocument()
            .getText(find.searchResult.start, find.searchResult.end - find.searchResult.start));
        find.onKeywordChange("nowhere");
        find.onNext();
        idle();
        // A keyword found nowhere leaves a toast with this message.
        assertEquals("No matches.", ShadowToast.getTextOfLatestToast());
    }

    /** A deck whose first slide ends with a 2x2 table at (72, 72) pt, of the columns' widths and rows' heights in points. */
    private File tableDeck(String name, double width0, double width1, double height0, double height1) throws Exception {
        // Starts from the sample deck so the table joins slide 0 after the sample's own shapes, as
        // the last one, which tableOf relies on.
        File file = folder.newFile(name);
        try (org.apache.poi.xslf.usermodel.XMLSlideShow show = new org.apache.poi.xslf.usermodel.XMLSlideShow(
                new java.io.ByteArrayInputStream(SamplePresentation.bytes()));
                java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            org.apache.poi.xslf.usermodel.XSLFTable table = show.getSlides().get(0).createTable(2, 2);
            // The frame's size is the sum of the column widths and of the row heights, so frame
            // and grid agree: widths 72 and 216 give a frame 288 pt wide.
            table.setAnchor(new java.awt.geom.Rectangle2D.Double(72, 72, width0 + width1, height0 + height1));
            table.setColumnWidth(0, width0);
            table.setColumnWidth(1, width1);
            table.setRowHeight(0, height0);
            table.setRowHeight(1, height1);
            show.write(out);
        }
        return file;
    }

    private static com.tf.show.doc.table.ShowTableShape tableOf(ShowViewerActivity activity) {
        // Reads slide 0 as the viewer parsed it from the session, so the shape is the viewer's own
        // table model rather than the POI one.
        com.tf.drawing.DrawingObject shapes = activity.getDocumentState().getSession().accessor.getSlide(0).getShapeList();
        // The table is the last shape because tableDeck adds it after the sample's shapes; a deck
        // built another way would make this cast fail.
        return (com.tf.show.doc.table.ShowTableShape) shapes.getShapeAt(shapes.size() - 1);
    }

    /** A tap on a table whose rows and columns differ in size finds the cell under it. */
    @Test
    public void findsTheTappedCellOfUnevenRowsAndColumns() throws Exception {
        ShowViewerActivity activity = start(tableDeck("uneven.pptx", 72, 216, 36, 108));
        com.tf.show.doc.table.ShowTableShape table = tableOf(activity);
        // A new hit tester is initialised with the activity and the table before it is asked for a
        // cell.
        com.tf.thinkdroid.show.graphics.TableHitTester tester = new com.tf.thinkdroid.show.graphics.TableHitTester();
        tester.init(activity, table);
        // 20 twips make one point, so point is the number of pixels in one point with no zoom
        // applied.
        float point = ShowUtils.twipsToPixels(20);
        // The tap is 100 pt right of and 50 pt below the table's corner at (72, 72). Column 0 is
        // 72 pt wide, so 100 falls in column 1; row 0 is 36 pt tall, so 50 falls in row 1. Had the
        // frame been split evenly, into 144 pt columns and 72 pt rows, the same tap would land in
        // row 0 and column 0.
        com.tf.show.doc.table.CellInfo cell = tester.getCellInfo(table, 1f, (72 + 100) * point, (72 + 50) * point);
        assertEquals("row", 1, cell.row);
        assertEquals("column", 1, cell.column);
    }

    /** A table of the deck opened second is hit where it lies, not where a table of the first deck with its shape id lies. */
    @Test
    public void hitsTheTableOfTheSecondDeckNotOfTheFirst() throws Exception {
        // This table spans 72 to 216 pt across and 72 to 144 pt down, so (100, 100) pt lies inside
        // it.
        ShowViewerActivity first = start(tableDeck("small.pptx", 72, 72, 36, 36));
        SlideView view = shown(first);
        // Unlike the hit-tester test, the view's zoom is included, since hitTest here is given
        // pixels of the zoomed slide view.
        float point = ShowUtils.twipsToPixels(20) * view.zoom;
        // An adapter built on the slide view returns the shape under the point, which must equal
        // the first deck's table.
        assertEquals(tableOf(first), new com.tf.thinkdroid.show.widget.adapter.SlideTrackAdapter(view).hitTest(100 * point, 100 * point));
        ShowViewerActivity second = start(tableDeck("large.pptx", 288, 288, 144, 144));
        // Both decks come from the same sample and give their tables the same shape id, so the
        // next hit checks where the table lies and cannot pass on the id alone.
        assertEquals(tableOf(first).getShapeID(), tableOf(second).getShapeID());
        view = shown(second);
        point = ShowUtils.twipsToPixels(20) * view.zoom;
        // (400, 300) pt is inside the second table's frame of 72 to 648 by 72 to 360 pt but
        // outside the first table's, so only bounds taken from the second deck hit it.
        assertEquals(tableOf(second), new com.tf.thinkdroid.show.widget.adapter.SlideTrackAdapter(view).hitTest(400 * point, 300 * point));
    }

    /** A listener of the thumbnails' scroller hears the thumbnails scroll. */
    @Test
    public void tellsTheScrollListenersOfTheThumbnailsScroll() throws Exception {
        // Landscape puts the thumbnails beside the slide, where their scroller is laid out.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        File file = folder.newFile("many.pptx");
        try (org.apache.poi.xslf.usermodel.XMLSlideShow show = new org.apache.poi.xslf.usermodel.XMLSlideShow(
                new java.io.ByteArrayInputStream(SamplePresentation.bytes()));
                java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // Eight more slides make ten thumbnails, a column long enough to scroll.
            for (int i = 0; i < 8; i++) {
                show.createSlide();
            }
            show.write(out);
        }
        ShowViewerActivity activity = start(file);
        idle();
        com.tf.thinkdroid.show.common.view.DefaultShowScroller scroller =
            (com.tf.thinkdroid.show.common.view.DefaultShowScroller) activity.findViewById(R.id.show_ui_slidesview_scroller);
        // -1 is not a scroll position, so the value stays -1 if the listener is never called.
        final int[] heard = { -1 };
        scroller.setScrollEventListener(new com.tf.thinkdroid.common.widget.event.ScrollEventListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Only the new top offset is kept; the other three arguments are ignored.
                heard[0] = t;
            }
        });
        // scrollBy runs on the test thread and no idle follows, so the listener must be called
        // within this call for the assert to see 50.
        scroller.scrollBy(0, 50);
        assertEquals(50, scroller.getScrollY());
        assertEquals(50, heard[0]);
    }

    /** S7: the slide show starts from the dialog, goes to the next and previous slide, and ends. */
    @Test
    public void playsASlideShow() throws Exception {
        ShowViewerActivity activity = start();
        // Moving to slide 1 first shows that the show starts from the first slide and not from the
        // current one.
        key(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        activity.getAction(R.id.show_action_slideshow).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button starts the show; the asserts below read its state right
        // after.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.getShowState().isSlideShowMode());
        assertEquals("from the beginning", 0, activity.getDocumentState().currentIndex);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_ui_slide_show).getVisibility());
        // The animation manager keeps its own slide index, checked alongside the document's.
        assertEquals(0, activity.getAnimationManager().currentSlideIndex);
        activity.getAction(R.id.show_action_slideshow_next).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        assertEquals(1, activity.getDocumentState().currentIndex);
        assertEquals(1, activity.getAnimationManager().currentSlideIndex);
        activity.getAction(R.id.show_action_slideshow_prev).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        // After previous only the animation manager's index is checked.
        assertEquals(0, activity.getAnimationManager().currentSlideIndex);
        activity.getAction(R.id.show_action_slideshow_exit).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        assertTrue(activity.getShowState().isNormalMode());
        assertEquals(View.GONE, activity.findViewById(R.id.show_ui_slide_show).getVisibility());
    }

    /** S4: the flow of slides replaces the slide and its notes in portrait, draws the slides and scrolls to the last. */
    @Test
    public void switchesToTheFlowOfSlides() throws Exception {
        // The sample's two slides plus one blank slide make three, so the flow must scroll to
        // reach the last.
        File file = folder.newFile("three.pptx");
        try (org.apache.poi.xslf.usermodel.XMLSlideShow show = new org.apache.poi.xslf.usermodel.XMLSlideShow(
                new java.io.ByteArrayInputStream(SamplePresentation.bytes()));
                java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            show.createSlide();
            show.write(out);
        }
        ShowViewerActivity activity = start(file);
        activity.getAction(R.id.show_action_switch_flow_mode).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_ui_flowview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.show_ui_slide).getVisibility());
        com.tf.thinkdroid.show.common.view.flow.FlowSlideView flow = activity.getFlowSlideView();
        // updateZoom and drawImmediately are called by hand so the page height and view size are
        // set before drawing.
        flow.updateZoom();
        flow.drawImmediately();
        assertTrue(flow.pageHeight > 0);
        // createBitmap rejects a zero size, so each side is at least 1 even if the flow view has
        // no size yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, flow.viewWidth), Math.max(1, flow.viewHeight), Bitmap.Config.ARGB_8888);
        // drawContent records in lastView the indices of the slides it drew.
        flow.drawContent(new Canvas(bitmap), false);
        assertTrue("the first slides are in the flow: " + flow.lastView, flow.lastView.contains(0) && flow.lastView.contains(1));
        // Scrolls by ten page heights, more than the length of three pages.
        activity.getFlowScroller().scrollBy(0, 10 * flow.pageHeight);
        assertTrue(activity.getFlowScroller().getScrollY() > 0);
        // Drawing again after the scroll brings lastView up to date for the new position.
        flow.drawContent(new Canvas(bitmap), false);
        assertTrue("the third slide is reached: " + flow.lastView, flow.lastView.contains(2));
    }

    /** S6: in landscape the thumbnails stand beside the slide; a tap on one shows its slide. */
    @Test
    public void showsThumbnails() throws Exception {
        // Landscape layout, where the drawer with the thumbnails is shown.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        ShowViewerActivity activity = start();
        com.tf.thinkdroid.show.common.view.PreviewSlideView preview = activity.getPreviewSlideView();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_drawer).getVisibility());
        assertTrue(preview.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing once sets startIndex and endIndex, the first and last thumbnails drawn; with two
        // slides both are drawn.
        preview.draw(new Canvas(bitmap));
        assertEquals(0, preview.startIndex);
        assertEquals(1, preview.endIndex);
        int index = -1;
        int y = 0;
        // Walks down the thumbnails' middle column one pixel at a time until indexAt reports the
        // second slide. y++ leaves y one past that row: if slide 1's thumbnail starts at row 140,
        // the loop ends with y at 141 and the tap below lands at 146, inside it.
        while (index != 1 && y < preview.getHeight()) {
            index = preview.indexAt(preview.getWidth() / 2f, y++);
        }
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap.
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, y + 5, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, preview.getWidth() / 2f, y + 5, 0));
        idle();
        assertEquals(1, activity.getDocumentState().currentIndex);
    }

    /** S17: the share action sends the presentation's file. */
    @Test
    public void sharesTheFile() throws Exception {
        // in a folder outside the app's file provider's folders, as on a removable card
        ShowViewerActivity activity = start();
        // The share action first offers a list; item 0 shares the file itself, item 1 the slides
        // as images.
        activity.getAction(R.id.show_action_send).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        // The send intent may come wrapped in a chooser, whose EXTRA_INTENT then holds it.
        Intent send = Intent.ACTION_CHOOSER.equals(sent.getAction())
            ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be a content URI rather than a file URI, and must keep the file's name
        // at its end.
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("content:"));
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("deck.pptx"));
    }

    /** S17: the share action's "pages as images" option exports each slide as a PNG and sends them. */
    @Test
    public void sharesTheSlidesAsImages() throws Exception {
        ShowViewerActivity activity = start();
        activity.getAction(R.id.show_action_send).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        // Item 1 exports the slides as images; a dialog follows, and its positive button starts
        // the export.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent sent = null;
        // The export finishes later, so the test polls up to 30 seconds for the started activity.
        long end = System.currentTimeMillis() + 30000;
        while (sent == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the images are sent", sent);
        // Here the started activity is expected to be a chooser, and the send intent is read
        // straight from its EXTRA_INTENT.
        Intent send = (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT);
        java.util.ArrayList<Uri> images = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two slides in the sample give two images.
        assertEquals("an image a slide", 2, images.size());
        // Opens the first image through the content resolver, as a receiving app would.
        Bitmap image = android.graphics.BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(images.get(0)));
        // A slide is wider than it is tall, so the image must be too, and more than 20 pixels
        // high.
        assertTrue("a slide-shaped image", image.getWidth() > image.getHeight() && image.getHeight() > 20);
        java.util.HashSet<Integer> colours = new java.util.HashSet<Integer>();
        // Every second pixel along the row a third of the way down; more than two distinct colours
        // means shapes are drawn over the background.
        for (int x = 0; x < image.getWidth(); x += 2) {
            colours.add(image.getPixel(x, image.getHeight() / 3));
        }
        assertTrue("the slide's shapes are drawn: " + colours.size(), colours.size() > 2);
    }

    /** S17: with one slide in the flow of slides, sharing the slides offers to share that slide. */
    @Test
    public void sharesTheOneSlideInTheFlow() throws Exception {
        File file = folder.newFile("one.pptx");
        // A new one-slide show rather than the sample, with one text box so the slide has content.
        try (org.apache.poi.xslf.usermodel.XMLSlideShow show = new org.apache.poi.xslf.usermodel.XMLSlideShow();
                java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            show.createSlide().createTextBox().setText("One");
            show.write(out);
        }
        ShowViewerActivity activity = start(file);
        activity.getAction(R.id.show_action_switch_flow_mode).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        com.tf.thinkdroid.show.common.view.flow.FlowSlideView flow = activity.getFlowSlideView();
        flow.updateZoom();
        flow.drawImmediately();
        // Drawing once fills lastView; a list holding only 0 shows the only slide is the one in
        // view.
        flow.drawContent(new Canvas(Bitmap.createBitmap(flow.viewWidth, flow.viewHeight, Bitmap.Config.ARGB_8888)), false);
        assertEquals(java.util.Arrays.asList(0), flow.lastView);
        activity.getAction(R.id.show_action_share_slide).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        // The dialog offers two choices for that one slide.
        assertEquals(2, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    /**
     * S18: printing hands the system's print service a page a slide, each slide drawn through the
     * print job's PdfCanvas: the first slide's shapes, and the second slide's text (its only content).
     */
    @Test
    public void printsTheSlides() throws Exception {
        ShowViewerActivity activity = start();
        // The print item must be enabled in the options menu before the action is run.
        assertTrue("print is offered", shadowOf(activity).getOptionsMenu().findItem(R.id.show_action_print).isEnabled());
        activity.getAction(R.id.show_action_print).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        // A separate PrintHelperAction is built so its page count and drawing can be called
        // directly, without the system print service.
        com.tf.thinkdroid.show.action.PrintHelperAction print = new com.tf.thinkdroid.show.action.PrintHelperAction(activity, R.id.show_action_print);
        // One A4 page per slide: two slides give two pages.
        assertEquals(2, print.getTotalPage(android.print.PrintAttributes.MediaSize.ISO_A4));
        int[] drawn = new int[2];
        for (int i = 0; i < 2; i++) {
            // 842 by 595 is an A4 page in points, landscape, so each slide is drawn at that page
            // size.
            Bitmap page = Bitmap.createBitmap(842, 595, Bitmap.Config.ARGB_8888);
            print.draw(i, new com.tf.thinkdroid.print.PdfCanvas(new Canvas(page)), null);
            for (int x = 0; x < 842; x++) {
                for (int y = 0; y < 595; y++) {
                    // Counts pixels whose blue channel is below 100; the first slide's shapes must
                    // give more than 1000 and the second slide's text more than 100.
                    drawn[i] += (page.getPixel(x, y) & 0xFF) < 100 ? 1 : 0;
                }
            }
        }
        assertTrue("the slides' shapes and text are on the pages: " + drawn[0] + ", " + drawn[1], drawn[0] > 1000 && drawn[1] > 100);
    }

    /** A print cancelled once it has started hands no file on as printed, and writes none. */
    @Test
    public void cancelledPrintGivesNoFile() throws Exception {
        ShowViewerActivity activity = start();
        File out = new File(folder.getRoot(), "print.pdf");
        // end[0] holds the file the finish callback received and end[1] marks that it was called
        // at all; without the marker a null file could not be told from a callback that never ran.
        final Object[] end = new Object[2];
        com.tf.thinkdroid.show.doc.PrintTask task = new com.tf.thinkdroid.show.doc.PrintTask();
        task.addListener(new com.tf.thinkdroid.show.doc.PrintTask.Listener() {
            @Override
            public void onPrintStarted(com.tf.thinkdroid.show.doc.PrintTask t) {
                // Cancels from inside the start callback, so the task is already running when
                // cancel(true) arrives.
                t.cancel(true);
            }

            @Override
            public void onPrintFinished(com.tf.thinkdroid.show.doc.PrintTask t, File file, Throwable error) {
                end[0] = file;
                end[1] = Boolean.TRUE;
            }
        });
        // execute takes the activity and the output path; the PDF would go to print.pdf in the
        // temporary folder.
        task.execute(activity, out.getPath());
        long until = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds until the finish callback has run.
        while (end[1] == null && System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, end[1]);
        // The finish callback receives null for the file.
        assertEquals(null, end[0]);
        assertTrue("no file written", !out.exists());
    }

    /** S16: text found and selected in a shape is copied to the clipboard. */
    @Test
    public void copiesSelectedText() throws Exception {
        ShowViewerActivity activity = start();
        com.tf.thinkdroid.show.action.FindAction find =
            (com.tf.thinkdroid.show.action.FindAction) activity.getAction(R.id.show_action_find);
        // The sample's first slide holds the word; find selects it, and the copy action then takes
        // the selection.
        find.onKeywordChange("world");
        find.onNext();
        idle();
        activity.getAction(R.id.show_action_text_copy).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
            activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard's first item keeps the case of the slide's text, not of the lower-case
        // keyword.
        assertEquals("World", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** S11: in the slide show the laser pointer follows a touch, the pen draws a stroke, exit ends both. */
    @Test
    public void pointsAndDrawsInTheSlideShow() throws Exception {
        ShowViewerActivity activity = start();
        // Starts the show directly, without the start dialog.
        activity.startSlideShow();
        idle();
        // The razer action turns on the laser pointer and shows its toolbar.
        activity.getAction(R.id.show_action_slideshow_razer).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        assertEquals(View.VISIBLE, activity.getLaserToolbarControls().controlsView.getVisibility());
        com.lordedor.show.animation.SlideShowView show = activity.getSlideShowView();
        long t = android.os.SystemClock.uptimeMillis();
        show.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The down event places the stage's cursor; the assert needs a non-negative x.
        assertTrue(activity.getAnimationManager().getStage().cursorX >= 0);
        show.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        // Switches from the pointer to the pen.
        activity.getAction(R.id.show_action_slideshow_laser_pen).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        // One down and four moves 10 pixels apart along y = 60, then one up: a single stroke, so a
        // single pen shape.
        for (int i = 0; i < 5; i++) {
            show.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 + i, i == 0 ? android.view.MotionEvent.ACTION_DOWN
                : android.view.MotionEvent.ACTION_MOVE, 50 + i * 10, 60, 0));
        }
        show.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 100, 60, 0));
        assertEquals(1, activity.getAnimationManager().getStage().penShapes.size());
        activity.getAction(R.id.show_action_slideshow_laser_exit).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        // Exit leaves the draw manager in mode 4 and hides the laser toolbar.
        assertEquals(4, activity.getAnimationManager().getDrawManager().getMode());
        assertEquals(View.GONE, activity.getLaserToolbarControls().controlsView.getVisibility());
    }

    /** S19: the preferences screen opens, and what it changes is read again when it closes. */
    @Test
    public void readsChangedPreferences() throws Exception {
        ShowViewerActivity activity = start();
        // The defaults: hidden slides are not shown and comments are shown.
        assertTrue(!activity.getDocumentState().showHiddenSlides);
        assertTrue(activity.getDocumentState().commentVisible);
        activity.getAction(R.id.show_action_preferences).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        // The preference screen is started as an activity for a result.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPreferences.class.getName(), opened.getComponent().getClassName());
        // Writes the two keys as the preference screen would, under the names the activity reads.
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putBoolean("show.showHiddenSlides", true).putBoolean("show.showAllComments", false).commit();
        // Delivers RESULT_OK for that request, which makes the activity read the preferences
        // again.
        shadowOf(activity).receiveResult(opened, android.app.Activity.RESULT_OK, null);
        idle();
        assertTrue(activity.getDocumentState().showHiddenSlides);
        assertTrue(!activity.getDocumentState().commentVisible);
    }

    /** S14: a slide's comment is read with its author, drawn as a button, and a touch on it shows it. */
    @Test
    public void showsTheSlidesComment() throws Exception {
        File file = folder.newFile("comments.pptx");
        // ns declares the presentationml prefix p; rel is the base of the relationship types added
        // below.
        String ns = "xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
        String rel = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
        try (org.apache.poi.openxml4j.opc.OPCPackage pkg = org.apache.poi.openxml4j.opc.OPCPackage.open(
                new java.io.ByteArrayInputStream(SamplePresentation.bytes()))) {
            // Adds two parts to the package: the list of comment authors and one list of comments.
            org.apache.poi.openxml4j.opc.PackagePartName authors = org.apache.poi.openxml4j.opc.PackagingURIHelper.createPartName("/ppt/commentAuthors.xml");
            org.apache.poi.openxml4j.opc.PackagePartName comments = org.apache.poi.openxml4j.opc.PackagingURIHelper.createPartName("/ppt/comments/comment1.xml");
            try (java.io.OutputStream out = pkg.createPart(authors, "application/vnd.openxmlformats-officedocument.presentationml.commentAuthors+xml").getOutputStream()) {
                // One author, id 0, with initials AL and colour index 1.
                out.write(("<p:cmAuthorLst " + ns + "><p:cmAuthor id=\"0\" name=\"Ann Lee\" initials=\"AL\" clrIdx=\"1\"/></p:cmAuthorLst>").getBytes("UTF-8"));
            }
            try (java.io.OutputStream out = pkg.createPart(comments, "application/vnd.openxmlformats-officedocument.presentationml.comments+xml").getOutputStream()) {
                // One comment by author 0, with index 1, at position (100, 80), holding the text
                // Check this.
                out.write(("<p:cmLst " + ns + "><p:cm authorId=\"0\" dt=\"2024-05-01T13:20:00.000\" idx=\"1\"><p:pos x=\"100\" y=\"80\"/>"
                    + "<p:text>Check this</p:text></p:cm></p:cmLst>").getBytes("UTF-8"));
            }
            // The presentation part points to the authors and slide 1 to its comments; without
            // these relationships neither new part is reached from the deck.
            pkg.getPartsByName(java.util.regex.Pattern.compile("/ppt/presentation.xml")).get(0)
                .addRelationship(authors, org.apache.poi.openxml4j.opc.TargetMode.INTERNAL, rel + "commentAuthors");
            pkg.getPartsByName(java.util.regex.Pattern.compile("/ppt/slides/slide1.xml")).get(0)
                .addRelationship(comments, org.apache.poi.openxml4j.opc.TargetMode.INTERNAL, rel + "comments");
            pkg.save(file);
        }
        ShowViewerActivity activity = start(file);
        com.tf.show.doc.ShowComment comment = shown(activity).getSlide().commentList.get(0);
        // The label joins the author's initials and the comment's index: AL and 1 give AL1.
        assertEquals("AL1", comment.getLabel());
        android.graphics.RectF button = new android.graphics.RectF();
        // computeBounds fills button with the comment marker's rectangle at the slide view's zoom,
        // so a tap at its centre hits the marker.
        com.tf.thinkdroid.show.comment.CommentBounds.computeBounds(comment, button, shown(activity).zoom);
        long t = android.os.SystemClock.uptimeMillis();
        shown(activity).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, button.centerX(), button.centerY(), 0));
        shown(activity).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
        idle();
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.show_comment_author)).getText().toString());
        // The stored timestamp is shown to the minute, year first, with its seconds and
        // milliseconds dropped.
        assertEquals("2024-05-01 13:20", ((TextView) activity.findViewById(R.id.show_comment_date)).getText().toString());
        assertEquals("Check this", ((TextView) activity.findViewById(R.id.show_comment_content)).getText().toString());
    }

    /** one effect a click: its preset class and the shape it animates */
    private static String onClick(int id, String presetClass, int shape) {
        // Builds a par that waits for a click (delay indefinite) and holds one click effect: a 500
        // ms fade on the given shape. It uses three node ids, id, id + 1 and id + 2, so calls step
        // by three: onClick(3, ...) takes 3 to 5 and onClick(6, ...) takes 6 to 8, keeping ids
        // unique in the timing tree.
        return "<p:par><p:cTn id=\"" + id + "\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst><p:childTnLst>"
            + "<p:par><p:cTn id=\"" + (id + 1) + "\" presetID=\"10\" presetClass=\"" + presetClass + "\" fill=\"hold\" nodeType=\"clickEffect\">"
            + "<p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst><p:animEffect transition=\"in\" filter=\"fade\"><p:cBhvr>"
            + "<p:cTn id=\"" + (id + 2) + "\" dur=\"500\"/><p:tgtEl><p:spTgt spid=\"" + shape + "\"/></p:tgtEl></p:cBhvr></p:animEffect>"
            + "</p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par>";
    }

    /** the colour of the slide show's frame at a place of the slide (fractions of its size), after the build's time */
    private static int frameColour(ShowViewerActivity activity, float x, float y) throws Exception {
        // 600 ms outlasts the 500 ms fade, so the frame read shows the build's end state.
        Thread.sleep(600);
        Bitmap frame = activity.getSlideShowView().getFrameBitmap();
        // The fractions scale by the frame's size: 0.45 of a frame 1000 pixels wide is x = 450.
        return frame.getPixel((int) (frame.getWidth() * x), (int) (frame.getHeight() * y));
    }

    /** The sample presentation with the XML given put at the end of a slide's part, opened in a slide show from its first slide. */
    private ShowViewerActivity startShow(String slidePart, String xml) throws Exception {
        File file = folder.newFile("show.pptx");
        try (org.apache.poi.openxml4j.opc.OPCPackage pkg = org.apache.poi.openxml4j.opc.OPCPackage.open(
                new java.io.ByteArrayInputStream(SamplePresentation.bytes()))) {
            // The part is looked up by a regular expression on its name, so the dots in the name
            // match any character.
            org.apache.poi.openxml4j.opc.PackagePart slide = pkg.getPartsByName(java.util.regex.Pattern.compile(slidePart)).get(0);
            // Puts the XML just before the closing p:sld tag, making it the slide's last child,
            // where timing and transition elements go.
            String text = new String(slide.getInputStream().readAllBytes(), "UTF-8").replace("</p:sld>", xml + "</p:sld>");
            try (java.io.OutputStream out = slide.getOutputStream()) {
                out.write(text.getBytes("UTF-8"));
            }
            pkg.save(file);
        }
        ShowViewerActivity activity = start(file);
        // Polls up to 500 times 20 ms, about 10 seconds, until the find-and-replace manager is
        // set, before the show is started.
        for (int i = 0; i < 500 && activity.getFindReplaceManager() == null; i++) {
            Thread.sleep(20);
        }
        activity.getAction(R.id.show_action_slideshow).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        com.lordedor.show.animation.SlideShowView show = activity.getSlideShowView();
        // surfaceChanged is called by hand with the view's own width and height so the slide show
        // view has a surface size to draw frames at.
        show.surfaceChanged(show.getHolder(), android.graphics.PixelFormat.RGB_565, show.getWidth(), show.getHeight());
        return activity;
    }

    /** S8: a tap on next plays the slide's builds in the timing's order (the ellipse enters, then the rectangle exits), then the next slide. */
    @Test
    public void buildsTheShapesInTheTimingsOrder() throws Exception {
        // The main sequence holds two click builds in order: shape 3 enters, then shape 2 exits.
        ShowViewerActivity activity = startShow("/ppt/slides/slide1.xml",
            "<p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" nodeType=\"tmRoot\"><p:childTnLst><p:seq><p:cTn id=\"2\" nodeType=\"mainSeq\"><p:childTnLst>"
            + onClick(3, "entr", 3) + onClick(6, "exit", 2) + "</p:childTnLst></p:cTn></p:seq></p:childTnLst></p:cTn></p:par></p:tnLst></p:timing>");
        // Opaque white in ARGB.
        int white = 0xFFFFFFFF;
        // the ellipse (green) waits for its build, the rectangle (blue) shows
        assertEquals(white, frameColour(activity, 0.45f, 0.16f));
        // The rectangle is on screen before any click.
        assertTrue(frameColour(activity, 0.12f, 0.16f) != white);
        activity.getAction(R.id.show_action_slideshow_next).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        // The first next plays a build and stays on slide 0.
        assertEquals(0, activity.getDocumentState().currentIndex);
        assertTrue("the ellipse entered", frameColour(activity, 0.45f, 0.16f) != white);
        activity.getAction(R.id.show_action_slideshow_next).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        assertEquals(0, activity.getDocumentState().currentIndex);
        assertEquals("the rectangle exited", white, frameColour(activity, 0.12f, 0.16f));
        // With both builds played, next goes on to slide 1.
        activity.getAction(R.id.show_action_slideshow_next).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        assertEquals(1, activity.getDocumentState().currentIndex);
    }

    /** S10: in the slide show a linked shape is marked, and a tap on it sends its address to be viewed. */
    @Test
    public void followsAShapesHyperlinkInTheSlideShow() throws Exception {
        File file = folder.newFile("links.pptx");
        try (org.apache.poi.xslf.usermodel.XMLSlideShow show = new org.apache.poi.xslf.usermodel.XMLSlideShow(
                new java.io.ByteArrayInputStream(SamplePresentation.bytes()));
                java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            ((org.apache.poi.xslf.usermodel.XSLFAutoShape) show.getSlides().get(0).getShapes().get(0))
                .createHyperlink().setAddress("example.org/deck");
            // a link that only jumps to a slide has no address to follow
            ((org.apache.poi.xslf.usermodel.XSLFAutoShape) show.getSlides().get(0).getShapes().get(1))
                .createHyperlink().linkToSlide(show.getSlides().get(1));
            show.write(out);
        }
        ShowViewerActivity activity = start(file);
        activity.startSlideShow();
        idle();
        com.tf.thinkdroid.show.view.animation.SlideShowHyperLinkScreen links =
            (com.tf.thinkdroid.show.view.animation.SlideShowHyperLinkScreen) activity.findViewById(R.id.show_hyperlink_view);
        // The links layer shows once the show has started.
        assertEquals(View.VISIBLE, links.getVisibility());
        // Only the web link on the first shape is marked, so items holds one entry.
        assertEquals("the linked rectangle is marked", 1, links.items.size());
        // The tap goes at icon.x plus half the icon's width, 2 pixels below icon.y plus the icon's
        // height.
        com.tf.thinkdroid.show.view.animation.SlideShowHyperLinkScreen.Item icon = links.items.get(0);
        long t = android.os.SystemClock.uptimeMillis();
        // the icon stands at the rectangle's top right corner, inside it
        links.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN,
            icon.x + icon.icon.getWidth() / 2f, icon.y + icon.icon.getHeight() + 2, 0));
        idle();
        // The link is handed on as a view intent.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the link is followed", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/deck", view.getDataString());
        // back from the page viewed, the show takes taps on links again
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Pause then resume, as when coming back from the viewed page.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // a link on a run of a shape's text: the text box's words at 360pt, 216pt of a 720pt wide slide
        java.awt.Dimension slide = activity.getDocumentState().getSession().accessor.getSlideSize(1f);
        // The fit scale is the smaller ratio of screen to slide, so the whole slide shows. For a
        // 1440 by 900 screen and a 720 by 540 slide, scale = min(2, 1.67) = 1.67.
        float scale = Math.min((float) links.getWidth() / slide.width, (float) links.getHeight() / slide.height);
        // Pixels per point, taking the slide as 720 pt wide; in that example pt is 1.67.
        float pt = slide.width / 720f * scale;
        // Centres the slide and goes 20 pt into the words at 360 pt: (1440 - 1200) / 2 + 380 *
        // 1.67 is about 754.
        float x = (links.getWidth() - slide.width * scale) / 2 + 380 * pt;
        // 16 pt below the 216 pt top of the text: (900 - 900) / 2 + 232 * 1.67 is about 387.
        float y = (links.getHeight() - slide.height * scale) / 2 + 232 * pt;
        // Event time t + 500 separates this down from the earlier tap.
        links.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        view = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the text's link is followed", view);
        // This link was not added by the test, so it comes from a text run in the sample deck.
        assertEquals("https://example.com/", view.getDataString());
        activity.getAction(R.id.show_action_slideshow_exit).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        // Exit hides the links layer.
        assertEquals(View.GONE, links.getVisibility());
    }

    /** S12: with a second display attached, the presenter's dual view puts the slide show on it; off again, it goes. */
    @Test
    public void presentsTheSlideShowOnASecondDisplay() throws Exception {
        // an external display (type 2), which the system offers for presentations
        int display = org.robolectric.shadows.ShadowDisplayManager.addDisplay("w1280dp-h720dp", 2);
        // The display is added before the activity starts, so the activity finds it when it sets
        // up.
        ShowViewerActivity activity = start();
        assertTrue(activity.isPresentationAvailable());
        activity.startSlideShow();
        idle();
        activity.getAction(R.id.show_action_slideshow_dual).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        assertTrue(activity.isDualViewOn());
        android.app.Presentation presentation = (android.app.Presentation) ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());
        // The presentation dialog is shown on the added display.
        assertEquals(display, presentation.getDisplay().getDisplayId());
        com.lordedor.show.animation.SlideShowView show = activity.getSlideShowView();
        assertNotNull(show.dualView);
        assertTrue(show.isDualViewActive());
        // the phone is the presenter's: a tap on its right half goes forward, on its left half back
        long t = android.os.SystemClock.uptimeMillis();
        // Taps at three quarters and one quarter of the width, expected to move to slide 1 and
        // then back to 0.
        float[] taps = { show.getWidth() * 0.75f, show.getWidth() * 0.25f };
        int[] slides = { 1, 0 };
        for (int i = 0; i < taps.length; i++) {
            show.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, taps[i], 100, 0));
            show.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, taps[i], 100, 0));
            idle();
            assertEquals(slides[i], activity.getDocumentState().currentIndex);
            // Each pair of events is a second later in event time than the pair before.
            t += 1000;
        }
        activity.getAction(R.id.show_action_slideshow_dual).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        // Running the dual action again turns dual view off and dismisses the presentation.
        assertTrue(!activity.isDualViewOn());
        assertTrue(!presentation.isShowing());
    }

    /** With the second display gone before dual view is turned on, the slide show goes on on the phone. */
    @Test
    public void turnsDualViewOnWithTheSecondDisplayGone() throws Exception {
        int display = org.robolectric.shadows.ShadowDisplayManager.addDisplay("w1280dp-h720dp", 2);
        ShowViewerActivity activity = start();
        activity.startSlideShow();
        idle();
        // The display goes after the show has started and before dual view is asked for.
        org.robolectric.shadows.ShadowDisplayManager.removeDisplay(display);
        idle();
        activity.getAction(R.id.show_action_slideshow_dual).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        idle();
        // After the dual action the activity is still in slide show mode.
        assertTrue(activity.getShowState().isSlideShowMode());
    }

    /** S9: a slide whose transition names a 3-D one (a prism) comes in through the 3-D engine's cube; next ends it on that slide. */
    @Test
    public void playsTheSlidesThreeDTransition() throws Exception {
        android.content.pm.ConfigurationInfo gles2 = new android.content.pm.ConfigurationInfo();
        // reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 declares OpenGL
        // ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) org.robolectric.RuntimeEnvironment.getApplication()
            .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // The transition goes into the second slide's part, so it plays on the move from index 0
        // to index 1.
        ShowViewerActivity activity = startShow("/ppt/slides/slide2.xml",
            "<p:transition xmlns:p14=\"http://schemas.microsoft.com/office/powerpoint/2010/main\" spd=\"slow\" p14:dur=\"2000\"><p14:prism/></p:transition>");
        com.tf.thinkdroid.show.animation.AnimationManager animations = activity.getAnimationManager();
        activity.getAction(R.id.show_action_slideshow_next).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        // The index moves at once, while the transition is still playing.
        assertEquals(1, activity.getDocumentState().currentIndex);
        assertTrue(animations.isTransitionPlaying());
        assertEquals(View.VISIBLE, animations.transitionView.getVisibility());
        // the GL thread: the surface is made, then a frame drawn
        android.opengl.GLSurfaceView.Renderer gl = org.robolectric.util.ReflectionHelpers.getField(animations.transitionView, "mRenderer");
        gl.onSurfaceCreated(null, null);
        gl.onDrawFrame(null);
        com.lordedor.pansy3d.engine.model.Sprite model = animations.transitions.engine.getCurrentTransition().currentModel;
        // The prism is played with the cube flip panel model.
        assertTrue(model instanceof com.lordedor.pansy3d.transitions.models.PairPanel.CubeFlipPanel);
        assertTrue(model.isAnimating());
        // A second next during the transition ends it and stays on slide 1.
        activity.getAction(R.id.show_action_slideshow_next).action(new com.tf.thinkdroid.common.app.Action.ActionArgs());
        assertTrue(!animations.isTransitionPlaying());
        assertTrue(!model.isAnimating());
        assertEquals(View.GONE, animations.transitionView.getVisibility());
        assertEquals(1, activity.getDocumentState().currentIndex);
    }
}
