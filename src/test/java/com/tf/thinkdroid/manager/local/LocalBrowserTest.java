/*
 * Drives the local file browser through Robolectric: opening folders and documents, the recent and
 * favourite lists, copy, move, delete, rename, new folder, sort and share. Each test builds a
 * fresh folder of two files and a subfolder, and starts screens through start so they are recorded
 * in screens. After each step, idle runs the main looper so posted work lands before the next
 * assertion. Activities a screen launches are not run: the test reads the intent with opened and,
 * where needed, builds the target screen itself and hands its result back through receiveResult.
 */
package com.tf.thinkdroid.manager.local;

import static com.tf.thinkdroid.manager.ManagerTestSupport.clickRow;
import static com.tf.thinkdroid.manager.ManagerTestSupport.idle;
import static com.tf.thinkdroid.manager.ManagerTestSupport.names;
import static com.tf.thinkdroid.manager.ManagerTestSupport.row;
import static com.tf.thinkdroid.manager.ManagerTestSupport.settle;
import static com.tf.thinkdroid.manager.ManagerTestSupport.storage;
import static com.tf.thinkdroid.manager.ManagerTestSupport.waitFor;
import static com.tf.thinkdroid.manager.ManagerTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tf.thinkdroid.common.app.TFLauncherActivity;
import com.tf.thinkdroid.manager.content.FavoriteActivity;
import com.tf.thinkdroid.manager.content.RecentActivity;
import com.tf.thinkdroid.manager.file.FileNode;
import com.tf.thinkdroid.manager.file.LocalFile;
import com.tf.thinkdroid.manager.viewer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** M1 browse and open, M2 recent, M3 favourites, M6 file operations, M7 sort, M8 share. */
@RunWith(RobolectricTestRunner.class)
public class LocalBrowserTest {

    /**
     * The folder every test opens first; it is rebuilt before each test under the shared storage
     * root.
     */
    private File docs;
    private File sub;

    @Before
    public void setUp() throws Exception {
        docs = new File(storage(), "Docs");
        // The lengths 10 and 3000 give the size sort a fixed order: big.docx must come before
        // a.xlsx when sorting descending.
        write(docs, "a.xlsx", 10);
        write(docs, "big.docx", 3000);
        // An empty subfolder, used as the target of copy and move and as a name that already
        // exists for the new-folder check.
        sub = new File(docs, "sub");
        sub.mkdirs();
    }

    /**
     * Every controller started through start, in start order, so closeScreens can tear each one
     * down; a screen built any other way is not closed.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Closes the screens, as leaving them does: a folder watcher's reload (half a second after the
     * last change) and a listing still loading then find the list gone, instead of landing in the
     * next test while Robolectric sets up its application.
     */
    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : screens) {
            // Runs the lifecycle down in order: pause, then stop, then destroy.
            c.pause().stop().destroy();
        }
        // Lets work posted during teardown run now, while the screens are gone, rather than in the
        // next test.
        idle();
    }

    private <T extends Activity> T start(Class<T> type, Intent i) {
        // setup creates, starts and resumes the activity; visible attaches it to a window so its
        // rows can be found and clicked.
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup().visible();
        screens.add(c);
        return c.get();
    }

    private LocalActivity open(File dir) {
        // The folder is passed as the initDirPath extra, and the screen lists it on start.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalActivity.class).putExtra("initDirPath", dir.getPath());
        LocalActivity a = start(LocalActivity.class, i);
        // Lets the listing finish so that names and row can find its entries.
        idle();
        return a;
    }

    private static void select(Activity a, String name) {
        // A long click selects the file; the file actions that tap then presses act on that
        // selection.
        row(a, name).performLongClick();
        idle();
    }

    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails on a hidden button, because performClick would still fire its listener and hide a
        // menu in the wrong state.
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        idle();
    }

    private static Intent opened(Activity a) {
        // Robolectric's queue of started activities is consumed here, so each call returns the
        // next launch and never sees the same intent twice.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void browsesFoldersAndOpensADocumentInItsViewer() {
        LocalActivity a = open(docs);
        assertEquals(docs.getPath(), ((TextView) a.findViewById(R.id.directory_path)).getText().toString());
        // containsAll rather than equality, so the check holds whatever order the list sorts its
        // rows in; ".." is the row back to the parent folder.
        assertTrue(names(a).containsAll(Arrays.asList("..", "sub", "a.xlsx", "big.docx")));
        clickRow(a, "sub");
        assertEquals(sub.getPath(), ((TextView) a.findViewById(R.id.directory_path)).getText().toString());
        // Back to docs through the parent row, so the next click finds a.xlsx there.
        clickRow(a, "..");
        clickRow(a, "a.xlsx");
        Intent next = opened(a);
        // Documents open through the launcher activity, with the file's own file URI as data.
        assertEquals(TFLauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(docs, "a.xlsx")), next.getData());
    }

    @Test
    public void anOpenedDocumentIsListedInRecentAndOpensAgain() {
        LocalActivity a = open(docs);
        clickRow(a, "a.xlsx");
        // Consumes the viewer launch; opening the file is what adds it to the recent list.
        opened(a);
        // No intent is passed: the recent screen lists what the earlier open stored.
        RecentActivity r = start(RecentActivity.class, null);
        idle();
        assertEquals(Arrays.asList("a.xlsx"), names(r));
        clickRow(r, "a.xlsx");
        assertEquals(Uri.fromFile(new File(docs, "a.xlsx")), opened(r).getData());
    }

    @Test
    public void starredFilesAreListedInFavouritesUntilUnstarred() {
        LocalActivity a = open(docs);
        // The star sits inside the row, so clicking it marks the file as a favourite without
        // opening it.
        row(a, "big.docx").findViewById(R.id.filelist_item_favorite).performClick();
        idle();
        FavoriteActivity f = start(FavoriteActivity.class, null);
        idle();
        assertEquals(Arrays.asList("big.docx"), names(f));
        // Unstarring in the favourites screen removes the row at once, leaving the list empty and
        // its empty label shown.
        row(f, "big.docx").findViewById(R.id.filelist_item_favorite).performClick();
        idle();
        assertTrue(names(f).isEmpty());
        assertEquals(View.VISIBLE, f.findViewById(R.id.manager_empty_label).getVisibility());
    }

    @Test
    public void copiesIntoTheFolderChosenInTheDirectoryChooserAndMoves() throws Exception {
        LocalActivity a = open(docs);
        select(a, "a.xlsx");
        tap(a, R.id.file_menu_copy);
        // Copy does not act yet: it launches the directory chooser and waits for its result.
        Intent choose = opened(a);
        assertEquals(ChooseDirectoryActivity.class.getName(), choose.getComponent().getClassName());
        // The chooser is built from the very intent the browser launched, so it gets whatever
        // start folder that intent carries.
        ChooseDirectoryActivity c = start(ChooseDirectoryActivity.class, choose);
        idle();
        clickRow(c, "sub");
        c.findViewById(R.id.choose_directory_ok).performClick();
        // The chooser answers with the chosen path under the selected_dir extra.
        assertEquals(sub.getPath(), shadowOf(c).getResultIntent().getStringExtra("selected_dir"));
        // Clears earlier toasts so the wait below ends on the copy's own message.
        ShadowToast.reset();
        // Delivers the chooser's result to the browser under the same request intent, as the
        // platform would on return.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        // The copy completes off the main thread; its toast shows it is done, so the file checks
        // come only after it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Copied.", ShadowToast.getTextOfLatestToast()); // not "to the clipboard"
        assertTrue(new File(sub, "a.xlsx").exists());
        // A copy leaves the source in place, unlike the move below.
        assertTrue(new File(docs, "a.xlsx").exists());
        settle(); // the list reloads when its folder changed

        select(a, "big.docx");
        tap(a, R.id.file_menu_move);
        choose = opened(a);
        ShadowToast.reset();
        // For the move, the chooser screen is skipped: a hand-built result with the same extra is
        // enough.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("selected_dir", sub.getPath()));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(new File(sub, "big.docx").exists());
        // The move removes the source from docs.
        assertFalse(new File(docs, "big.docx").exists());
    }

    @Test
    public void deletesAfterConfirmationAndRenames() throws Exception {
        LocalActivity a = open(docs);
        select(a, "big.docx");
        tap(a, R.id.file_menu_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the confirmation's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(docs, "big.docx").exists());
        assertEquals(a.getString(R.string.msg_delete_completed), ShadowToast.getTextOfLatestToast());
        // The deleted row leaves the list without waiting for the folder reload.
        assertFalse(names(a).contains("big.docx"));
        settle(); // the list reloads when its folder changed

        select(a, "a.xlsx");
        tap(a, R.id.file_menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enter_text)).setText("budget.xlsx");
        // OK renames the selected file to the typed name in the same folder.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(docs, "budget.xlsx").exists());
        assertFalse(new File(docs, "a.xlsx").exists());
    }

    @Test
    public void newFolderRefusesAnExistingOrEmptyName() {
        LocalActivity a = open(docs);
        tap(a, R.id.file_menu_new_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.enter_text);
        // An existing folder name shows a toast and disables OK; the idle lets any posted check
        // run before the asserts.
        name.setText("sub");
        idle();
        assertEquals(a.getString(R.string.msg_exist_folder_name), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // An empty name also keeps OK disabled.
        name.setText("");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // A new name enables OK again; after the press the folder is created and listed.
        name.setText("letters");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(docs, "letters").isDirectory());
        assertTrue(names(a).contains("letters"));
    }

    /** A text toast has no view from target 30 on; the filters' messages still show. */
    @Test
    public void namesWithDisallowedCharactersOrTakenNamesShowTheirMessage() {
        LocalActivity a = open(docs);
        tap(a, R.id.file_menu_new_folder);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.enter_text);
        // The input filter refuses the colon and question mark: it shows its message and leaves
        // the field empty instead of keeping the allowed letters.
        name.setText("Ar:ch?ive");
        assertEquals(a.getString(R.string.msg_invalid_filename), ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        // Closed so the rename dialog opened next is the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        select(a, "a.xlsx");
        tap(a, R.id.file_menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        name = (EditText) dialog.findViewById(R.id.enter_text);
        // A name another file in the folder already has is flagged as it is typed.
        name.setText("big.docx");
        assertEquals(a.getString(R.string.msg_exist_file_name), ShadowToast.getTextOfLatestToast());
        // A free name is accepted and the rename goes through.
        name.setText("b.xlsx");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(docs, "b.xlsx").exists());
    }

    @Test
    public void sortsBySizeDescending() {
        LocalActivity a = open(docs);
        tap(a, R.id.file_menu_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.sort_by_group)).check(R.id.sort_by_size);
        ((RadioGroup) dialog.findViewById(R.id.sort_order_group)).check(R.id.sort_order_descending);
        // Applies size order, descending, to the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> names = names(a);
        // The list itself is the failure message, so a broken order shows the whole row order.
        assertTrue(names.toString(), names.indexOf("big.docx") < names.indexOf("a.xlsx"));
    }

    @Test
    public void sendsTheSelectedFileByItsContentUri() {
        LocalActivity a = open(docs);
        select(a, "a.xlsx");
        tap(a, R.id.file_menu_send);
        Intent chooser = opened(a);
        // Send wraps the share intent in a chooser; the ACTION_SEND intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out by a content URI rather than a file URI, and its path still ends with
        // the file name.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("/a.xlsx"));
    }

    /** Two files of one name from different folders are sent as two copies, not one. */
    @Test
    public void sendsTwoFilesOfOneNameFromTwoFoldersAsTwoStreams() throws Exception {
        LocalActivity a = open(docs);
        // A second a.xlsx, of another length, in the subfolder.
        write(sub, "a.xlsx", 20);
        ArrayList<FileNode> files = new ArrayList<>(Arrays.<FileNode>asList(
                new LocalFile(new File(docs, "a.xlsx").getPath()), new LocalFile(new File(sub, "a.xlsx").getPath())));
        // Calls the share helper directly with both files, since the list shows one folder at a
        // time; it must report success.
        assertTrue(LocalFileActions.shareFiles(a, files));
        Intent send = opened(a).getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Two distinct URIs: the shared name alone must not make the second file replace the
        // first.
        assertFalse(streams.get(0).equals(streams.get(1)));
    }
}
