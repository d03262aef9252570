/*
 * Tests the viewer's text features (find, the search view, select-all copy and read aloud) by
 * starting UnifiedRenderScreen on a fresh copy of links.pdf or tall.pdf and running its main
 * looper by hand. start and settle bring page 1 up with its text laid out. Drawing the RenderView
 * into a throwaway bitmap is part of every wait, because the view only loads and lays out text
 * when it is drawn. The read-aloud tests act as the speech engine: they answer the voice data
 * check, call onInit, then report each utterance's end and step the clock in 16 ms frames so the
 * view goes on to the next text. Every wait polls against a wall-clock deadline, so a stuck worker
 * ends in a failed assertion rather than a hung test.
 */
package com.tf.thinkdroid.pdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import android.content.ClipboardManager;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

/**
 * The viewer's text jobs on links.pdf (page 1: "Go to page two" with a go-to link, "Visit
 * example.com for more" with a URI link; page 2: "Page two holds the answer"), through
 * UnifiedRenderScreen started by its intent: find, the search view, a miss's message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTextJobsTest {

    /**
     * TemporaryFolder gives each test its own directory and deletes it afterwards; newFile throws
     * if the name already exists, so start can run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UnifiedRenderScreen start() throws Exception {
        // newFile has already created an empty target, so the copy needs REPLACE_EXISTING; without
        // it Files.copy would throw because the file exists.
        File file = folder.newFile("links.pdf");
        Files.copy(new File("src/test/resources/pdf/links.pdf").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the PDF MIME type, the same kind of view request another app would send.
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        // Uses the same memory class that PdfViewerTest.start sets, so both test classes run the
        // viewer under the same bitmap-keeping conditions.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        // setup takes the activity through its start-up life cycle and makes its window visible,
        // so the RenderView has a laid-out width and height; settle's bitmaps are sized from
        // these.
        UnifiedRenderScreen screen = Robolectric.buildActivity(UnifiedRenderScreen.class, intent).setup().visible().get();
        // Every test that calls start begins with page 1 current and its text blocker present, or
        // with the 30 s spent.
        settle(screen, 1, 30000);
        return screen;
    }

    /** Lets the looper, the view's drawing and the workers run until the page's text is laid out (or the time is up). */
    private static void settle(UnifiedRenderScreen screen, int page, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idle runs only the tasks already due; nothing delayed gets run because the clock is
            // not moved here.
            shadowOf(Looper.getMainLooper()).idle();
            RenderView view = screen.renderView;
            // Bitmap.createBitmap throws on a zero width or height, so this relies on the view
            // having been laid out by start.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            RenderState state = view.getRenderState();
            // All four checks are needed: the state is null before the first layout, the document
            // is null until it is opened, the current page must be the one awaited, and a non-null
            // blocker for that page marks its text as laid out.
            if (state != null && state.document != null && state.currentPage == page
                    && state.document.textLayer.getBlocker(page) != null) {
                break;
            }
            // The sleep gives the background workers real time between passes, since the looper
            // alone does not run them.
            Thread.sleep(20);
        }
        // A last idle runs whatever the final draw posted, including when the loop ended because
        // time ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** P5, find: the text is not on page 1, so find goes on to page 2 and shows the match there. */
    @Test
    public void findGoesToTheNextPageWithTheText() throws Exception {
        // start leaves page 1 current, and that page does not contain the word.
        UnifiedRenderScreen screen = start();
        TextFinder finder = screen.renderView.getFindManager();
        // The query is upper case while page 2 reads "answer", so the one-match assertion below
        // also checks that find ignores case.
        finder.findNext("ANSWER");
        settle(screen, 2, 30000);
        // the page's text came: the search resumes there
        for (long end = System.currentTimeMillis() + 10000; finder.getMatchCount() == 0 && System.currentTimeMillis() < end; ) {
            // Short 200 ms settles repeat until the finder reports a match or 10 s pass, because
            // the count comes only after page 2's text is searched.
            settle(screen, 2, 200);
        }
        assertEquals(2, screen.renderView.getRenderState().currentPage);
        assertEquals(1, finder.getMatchCount());
        // matchIndex is the finder's current position; a non-null match there shows find has
        // selected the hit, not just counted it.
        assertNotNull(finder.getMatch(finder.matchIndex));
    }

    /** P5, find: the recent searches come back newest first when the find bar is made again. */
    @Test
    public void findKeepsTheRecentSearchesNewestFirst() throws Exception {
        // Both FindBar instances are built with null attributes; the second is new, so its
        // loadRecent must read what the first stored rather than any field of the first object.
        FindBar bar = new FindBar(RuntimeEnvironment.getApplication(), null);
        bar.addRecent("first");
        bar.addRecent("second");
        // "second" was added last and comes first, showing the list is newest first.
        assertEquals(Arrays.asList("second", "first"), new FindBar(RuntimeEnvironment.getApplication(), null).loadRecent());
    }

    /** P5, the search view: a query found on page 2 lists its sentence and goes there; one found nowhere gives the code's message. */
    @Test
    public void theSearchViewListsAMatchAndTellsOfAMiss() throws Exception {
        UnifiedRenderScreen screen = start();
        // SearchManager is a shared instance, so the second query in this test runs against the
        // same object; its count of 0 shows the first result was not kept.
        SearchManager search = SearchManager.getInstance();
        // Passing true as the second argument submits the query, as a press of the search key
        // would.
        screen.searchView.setQuery("answer", true);
        // Polls in 200 ms settles on page 2 until the search reports a result or 20 s pass.
        for (long end = System.currentTimeMillis() + 20000; search.getResultCount() == 0 && System.currentTimeMillis() < end; ) {
            settle(screen, 2, 200);
        }
        assertEquals(1, search.getResultCount());
        // results holds untyped entries, so each entry is cast to SearchResult to read its
        // sentence.
        assertEquals("Page two holds the answer", ((SearchResult) search.results.get(0)).sentence);
        // Finding the result moves the view to page 2; this waits until that page is current with
        // its text.
        settle(screen, 2, 30000);
        assertEquals(2, screen.renderView.getRenderState().currentPage);

        screen.searchView.setQuery("zebra", true);
        // With no hit expected, the loop waits for the search to finish instead of waiting for a
        // count.
        for (long end = System.currentTimeMillis() + 20000; search.isSearching() && System.currentTimeMillis() < end; ) {
            settle(screen, 2, 200);
        }
        // Runs the task that posts the no-match toast once the search has ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, search.getResultCount());
        assertEquals(screen.getString(com.tf.thinkdroid.pdf.lib.R.string.tfp_find_no_matches), ShadowToast.getTextOfLatestToast());
    }

    /** P8: select all of page 1: its text (from the page's corners) is copied to the clipboard. */
    @Test
    public void selectsAllAndCopiesThePagesText() throws Exception {
        UnifiedRenderScreen screen = start();
        // Selects the whole text of the current page, page 1.
        screen.renderView.selectAll();
        // the selection's menu comes up after the double-tap time: its Copy
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // Presses the menu entry whose label is the Copy string resource, using
        // PdfAnnotationsTest's helper.
        PdfAnnotationsTest.choose(screen.renderView, com.tf.thinkdroid.pdf.lib.R.string.tfp_misc_copy);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The two lines of page 1 are copied in reading order and joined by a newline.
        assertEquals("Go to page two\nVisit example.com for more", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Tells the view that the text was spoken, and runs the looper (a frame's time between two tasks) and the workers until another text is spoken or the time is up. */
    private static void utteranceDone(RenderView view, TextToSpeech tts, long millis) throws InterruptedException {
        // The count is taken before the completion call so the loop can tell when a new text has
        // been spoken.
        int spoken = shadowOf(tts).getSpokenTextList().size();
        // Reports the current utterance as done, as the engine's callback would.
        view.onUtteranceCompleted("UID");
        for (long end = System.currentTimeMillis() + millis; shadowOf(tts).getSpokenTextList().size() == spoken && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // At most 100 tasks per pass, each after a 16 ms clock step, so delayed tasks come due
            // while a task that keeps reposting itself cannot hold the loop.
            for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Drawing lets the view load the next page's text, which it needs before it can speak
            // that page.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** P13: read aloud, once the speech data is there, speaks each page's text once, in order. */
    @Test
    public void readsThePageAloud() throws Exception {
        UnifiedRenderScreen screen = start();
        // the speech data check (request 10002, which triggerTTS starts) answers that the data is there
        screen.onActivityResult(10002, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        // Runs what the check result posted, so the viewer has made its TextToSpeech instance
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // The most recently made engine is the viewer's, since no other code here makes one.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the speech engine is ready
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Page 1 is spoken as soon as the engine is ready.
        assertEquals("Go to page two\nVisit example.com for more", shadowOf(tts).getLastSpokenText());
        // page 2 next, once its text is there; after the last page reading ends
        utteranceDone(screen.renderView, tts, 10000);
        // No text follows the last page, so this short wait runs out and gives the view time to
        // stop reading.
        utteranceDone(screen.renderView, tts, 500);
        assertEquals(Arrays.asList("Go to page two\nVisit example.com for more", "Page two holds the answer"), shadowOf(tts).getSpokenTextList());
        assertFalse(screen.renderView.isTTSActive(false));
    }

    /** P13, a page taller than the view (tall.pdf at the zoom menu's fit: 612 x 2400 pt, a line every 300 pt; page 2 short), read from its middle: each screen once, then page 2, then reading ends. */
    @Test
    public void readsATallPageScreenByScreen() throws Exception {
        // Uses PdfViewerTest.start, which waits for page 1's bitmap instead of its text.
        UnifiedRenderScreen screen = PdfViewerTest.start("tall.pdf");
        RenderView view = screen.renderView;
        PdfViewerTest.menu(screen, com.tf.thinkdroid.pdf.lib.R.id.tfp_menu_zoom);
        // Item 0 of the zoom list is the fit choice that the test's description names.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        RenderState state = view.getRenderState();
        // The delta is page 1's top plus half its height minus the current scroll y, which moves
        // the scroll position to the page's middle; with the page top at 0, a height of 4000 and
        // scroll 0, the delta is 2000.
        view.scrollDelta(0, state.renderer.getPageRect(1, false).y + state.renderer.getPageRect(1, false).height / 2 - state.scrollPos.y, 3);
        PdfViewerTest.settle(screen, 1);
        // Reading starts from the screen shown (lines five to seven), then the next screen (line
        // eight), then page 2, each once.
        assertEquals(Arrays.asList("Line five of the tall page\nLine six of the tall page\nLine seven of the tall page",
                "Line eight of the tall page", "The short page two"), readAloud(screen));
        assertFalse(view.isTTSActive(false));
    }

    /** tall.pdf at the zoom it opens with, page 2 shorter than half the view: the scroll to page 2 stops at the document's end short of the view's middle, yet page 1 is read once, then page 2, then reading ends. */
    @Test
    public void readsAShortLastPage() throws Exception {
        UnifiedRenderScreen screen = PdfViewerTest.start("tall.pdf");
        // At the opening zoom page 1 fits one screen, so all eight lines go out as one text before
        // page 2.
        assertEquals(Arrays.asList("Line one of the tall page\nLine two of the tall page\nLine three of the tall page\nLine four of the tall page"
                + "\nLine five of the tall page\nLine six of the tall page\nLine seven of the tall page\nLine eight of the tall page",
                "The short page two"), readAloud(screen));
        assertFalse(screen.renderView.isTTSActive(false));
    }

    /** Starts read aloud and lets it run (15 s at most); the texts spoken. */
    private static java.util.List<String> readAloud(UnifiedRenderScreen screen) throws InterruptedException {
        // The same answer to the data check (request 10002) that readsThePageAloud gives.
        screen.onActivityResult(10002, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // the engine tells of each text's end at once: the looper runs (a frame's time between two tasks) while reading goes on
        for (long end = System.currentTimeMillis() + 15000; screen.renderView.isTTSActive(false) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Drawing is what makes the view load and lay out the pages it is about to read.
            PdfViewerTest.draw(screen.renderView);
        }
        // Every text spoken, in order, for comparison with the expected list.
        return shadowOf(tts).getSpokenTextList();
    }
}
