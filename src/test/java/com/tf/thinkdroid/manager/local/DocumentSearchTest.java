/*
 * Checks the document manager against a media index that setUp fills with five files, four
 * documents and one image, in the Docs and Work folders of the test storage. The first test reads
 * the per-type counts shown by FileFilterInfoFragment, follows the calc entry into
 * AllFilesActivity and switches that list to PDF. The second searches names in SearchActivity for
 * a match and for no match. The third pauses the index scan with SlowIndex to show that the list
 * adapter changes only once the scan has finished.
 */
package com.tf.thinkdroid.manager.local;

import static com.tf.thinkdroid.manager.ManagerTestSupport.idle;
import static com.tf.thinkdroid.manager.ManagerTestSupport.names;
import static com.tf.thinkdroid.manager.ManagerTestSupport.storage;
import static com.tf.thinkdroid.manager.ManagerTestSupport.waitFor;
import static com.tf.thinkdroid.manager.ManagerTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tf.thinkdroid.manager.FileFilterInfoFragment;
import com.tf.thinkdroid.manager.ManagerTestSupport.MediaIndex;
import com.tf.thinkdroid.manager.viewer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** M4 counts by document type and the list filtered by type, M5 search by name. */
@RunWith(RobolectricTestRunner.class)
public class DocumentSearchTest {

    /**
     * Runs before every test, so each starts from the same five entries; photo.jpg falls into none
     * of the four counts checked below.
     */
    @Before
    public void setUp() throws Exception {
        File root = storage();
        File docs = new File(root, "Docs");
        MediaIndex.install(write(docs, "budget.xlsx", 10), write(docs, "sales.xls", 10),
                write(new File(root, "Work"), "plan.docx", 10), write(docs, "manual.pdf", 10),
                write(docs, "photo.jpg", 10));
    }

    private static String text(Activity a, int id) {
        // Throws if the id is absent or not a TextView, which fails the test at that lookup.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void countsDocumentsByTypeAndListsOneType() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once; idle then drains the queued main-looper work
        // that fills in the counts.
        home.getFragmentManager().beginTransaction().add(android.R.id.content, new FileFilterInfoFragment()).commitNow();
        idle();
        // plan.docx gives write 1, budget.xlsx and sales.xls give calc 2, no presentation gives
        // show 0, and manual.pdf gives pdf 1.
        assertEquals("1", text(home, R.id.file_filter_info_write_count));
        assertEquals("2", text(home, R.id.file_filter_info_calc_count));
        assertEquals("0", text(home, R.id.file_filter_info_show_count));
        assertEquals("1", text(home, R.id.file_filter_info_pdf_count));

        home.findViewById(R.id.file_filter_info_calc).performClick();
        // Robolectric records the started intent rather than launching it, so the test builds
        // AllFilesActivity from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AllFilesActivity.class.getName(), next.getComponent().getClassName());
        AllFilesActivity all = Robolectric.buildActivity(AllFilesActivity.class, next).setup().visible().get();
        idle();
        // Only the two spreadsheets remain, expected in name order.
        assertEquals(Arrays.asList("budget.xlsx", "sales.xls"), names(all));
        all.findViewById(R.id.file_filter_pdf).performClick();
        idle();
        assertEquals(Arrays.asList("manual.pdf"), names(all));
    }

    @Test
    public void searchListsTheDocumentsWhoseNamesHoldTheWordOrSaysNoneMatch() {
        // The keyword is upper case while the file is plan.docx, so the match is expected to
        // ignore case; no other name holds pla.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keyword", "PLA");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, i).setup().visible().get();
        idle();
        assertEquals(Arrays.asList("plan.docx"), names(a));
        assertEquals("1 found", text(a, R.id.search_bar_found));

        i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keyword", "zzz");
        a = Robolectric.buildActivity(SearchActivity.class, i).setup().visible().get();
        idle();
        assertEquals(0, names(a).size());
        // The empty label is expected to show the keyword wrapped in single quotes.
        assertEquals(a.getString(R.string.msg_search_no_files, "'zzz'"), text(a, R.id.manager_empty_label));
    }

    /** The media index whose scan, past its first row, waits until the test lets it go on. */
    public static class SlowIndex extends MediaIndex {
        /**
         * Static, because Robolectric creates the provider itself and the test cannot hand it
         * values; both latches must be set before the provider is registered.
         */
        static CountDownLatch reached;
        static CountDownLatch go;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every cursor from MediaIndex is wrapped, so any query made by the search goes
            // through the pause below.
            return new CursorWrapper(super.query(uri, projection, selection, args, sort)) {
                @Override
                public boolean moveToNext() {
                    // Position 0 means the first row has been read, so the pause falls between the
                    // first and second rows; after ten seconds with no release the scan carries on
                    // anyway.
                    if (getPosition() == 0) {
                        reached.countDown();
                        try {
                            go.await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag that await cleared, so the thread's
                            // owner can still see it.
                            Thread.currentThread().interrupt();
                        }
                    }
                    return super.moveToNext();
                }
            };
        }
    }

    @Test
    public void theListIsToldOfTheFoundDocumentsOnlyWhenTheSearchEnds() throws Exception {
        SlowIndex.reached = new CountDownLatch(1);
        SlowIndex.go = new CountDownLatch(1);
        // Registers SlowIndex for the media authority before the activity is built, so the search
        // started in setup reads through it.
        Robolectric.setupContentProvider(SlowIndex.class, "media");
        // Names include the extension: budget.xlsx holds l only in xlsx, and photo.jpg, with no l,
        // is the one file left out, giving four.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keyword", "l");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, i).setup().visible().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        // Returns once the scan has passed its first row, or false after ten seconds, which fails
        // the test.
        assertTrue(SlowIndex.reached.await(10, TimeUnit.SECONDS));
        // mid-scan (a row already matched) the list's adapter still holds what the list was told
        assertEquals(0, list.getAdapter().getItemCount());
        SlowIndex.go.countDown();
        // waitFor keeps checking until the label reads "4 found", which happens only after the
        // scan is released and finishes.
        waitFor(() -> text(a, R.id.search_bar_found).equals("4 found"));
        // The four matches are expected in name order.
        assertEquals(Arrays.asList("budget.xlsx", "manual.pdf", "plan.docx", "sales.xls"), names(a));
    }
}
