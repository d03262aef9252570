/*
 * Exercises the cloud screens against a folder on disk that the tf.cloud.root system property
 * points the service at. That folder holds an account folder with one file and one subfolder, plus
 * a password file beside it. Tests sign in either through the login screen or directly through the
 * service's current client. They read each launched intent with next, build the launched screen
 * themselves and pass its result back with receiveResult. Uploads are queued as a service intent,
 * which the test runs by building UploadService, then checks the file that lands in the account
 * folder.
 */
package com.tf.thinkdroid.manager.online;

import static com.tf.thinkdroid.manager.ManagerTestSupport.clickRow;
import static com.tf.thinkdroid.manager.ManagerTestSupport.idle;
import static com.tf.thinkdroid.manager.ManagerTestSupport.names;
import static com.tf.thinkdroid.manager.ManagerTestSupport.row;
import static com.tf.thinkdroid.manager.ManagerTestSupport.storage;
import static com.tf.thinkdroid.manager.ManagerTestSupport.waitFor;
import static com.tf.thinkdroid.manager.ManagerTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tf.thinkdroid.common.app.TFLauncherActivity;
import com.tf.thinkdroid.manager.local.ChooseDirectoryActivity;
import com.tf.thinkdroid.manager.local.LocalActivity;
import com.tf.thinkdroid.manager.viewer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** M10 signing in to the cloud stand-in, browsing it, opening a file and signing out; M9 upload. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File account;

    @Before
    public void setUp() throws Exception {
        // Called first for its effect on the local storage the tests use; its return value is not
        // needed here.
        storage();
        File root = tmp.newFolder("cloud");
        // Set before any screen starts, so the service reads this folder as its root.
        System.setProperty("tf.cloud.root", root.getPath());
        // The account's folder; its name is the account name that signIn types.
        account = new File(root, "ann");
        write(account, "report.pdf", 100);
        new File(account, "Shared").mkdirs();
        // The password is kept in a file named after the account with a .password suffix, in the
        // root beside the account folder.
        FileOutputStream pw = new FileOutputStream(new File(root, "ann.password"));
        pw.write("secret".getBytes("UTF-8"));
        pw.close();
    }

    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails with a clear message instead of returning null, so callers can use the intent at
        // once.
        if (i == null) {
            throw new AssertionError("nothing started");
        }
        return i;
    }

    private static void signIn(OnlineLoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.online_login_account)).setText("ann");
        ((EditText) login.findViewById(R.id.online_login_password)).setText(password);
        // Pressing OK starts the sign-in; its outcome arrives later, as a toast or as the screen
        // finishing.
        login.findViewById(R.id.online_login_ok).performClick();
    }

    @Test
    public void signsInBrowsesOpensAFileAndSignsOut() throws Exception {
        OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class).setup().get();
        // Without a signed-in client, the online screen first launches the login screen.
        Intent loginIntent = next(online);
        OnlineLoginActivity login = Robolectric.buildActivity(OnlineLoginActivity.class, loginIntent).setup().get();
        signIn(login, "wrong");
        // A wrong password gives the failed-login toast and leaves the screen open for another
        // try.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.msg_login_failed), ShadowToast.getTextOfLatestToast());
        signIn(login, "secret");
        // A right password finishes the login screen; the wait covers the sign-in completing off
        // the main thread.
        waitFor(login::isFinishing);
        // Hands the login result back under its request intent, as returning to the online screen
        // would.
        shadowOf(online).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        idle();

        // After sign-in the screen launches another online screen, which lists the account; that
        // intent is built here and shown.
        online = Robolectric.buildActivity(OnlineActivity.class, next(online)).setup().visible().get();
        // A final copy for the lambda, since online is reassigned above.
        final OnlineActivity shown = online;
        // The listing loads in the background, so the test waits for a known entry.
        waitFor(() -> names(shown).contains("report.pdf"));
        assertTrue(names(online).contains("Shared"));
        clickRow(online, "report.pdf");
        Intent view = next(online);
        assertEquals(TFLauncherActivity.class.getName(), view.getComponent().getClassName());
        // The opened file is a local copy whose length matches the 100 bytes written in setUp.
        assertTrue(new File(view.getData().getPath()).length() == 100);

        shadowOf(online).clickMenuItem(R.id.menu_logout);
        // Logging out signs the shared client out and closes the screen.
        assertFalse(OnlineServiceFactory.getService().getCurrentClient().isLoggedIn());
        assertTrue(online.isFinishing());
    }

    /** The settings, opened before signing in, return to a screen with no list. */
    @Test
    public void settingsOpenedBeforeSignInReturnWithoutACrash() {
        OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class).setup().get();
        // Drops the login launch, so the next call returns the settings launch.
        next(online);
        shadowOf(online).clickMenuItem(R.id.menu_settings);
        // A cancelled result with no data, as leaving the settings without a choice gives; the
        // screen must stay open.
        shadowOf(online).receiveResult(next(online), Activity.RESULT_CANCELED, null);
        assertFalse(online.isFinishing());
    }

    @Test
    public void uploadsASelectedFileIntoTheChosenCloudFolder() throws Exception {
        File docs = new File(storage(), "Docs");
        write(docs, "a.xlsx", 42);
        // Registers the application and signs the client in directly, so no login screen is
        // needed.
        OnlineServiceFactory.registerContext(RuntimeEnvironment.getApplication(), null);
        OnlineServiceFactory.getService().getCurrentClient().login("ann", "secret");

        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalActivity.class).putExtra("initDirPath", docs.getPath());
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class, i).setup().visible().get();
        idle();
        // Selects the file, which is what the upload action sends.
        row(local, "a.xlsx").performLongClick();
        idle();
        local.findViewById(R.id.file_menu_upload).performClick();
        Intent select = next(local);
        SelectOnlineActivity s = Robolectric.buildActivity(SelectOnlineActivity.class, select).setup().get();
        // Whatever result code and data the selection screen sets on start are passed back
        // unchanged.
        shadowOf(local).receiveResult(select, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();

        // Next, the browser asks for a cloud folder through the directory chooser.
        Intent choose = next(local);
        assertEquals(ChooseDirectoryActivity.class.getName(), choose.getComponent().getClassName());
        ChooseDirectoryActivity c = Robolectric.buildActivity(ChooseDirectoryActivity.class, choose).setup().visible().get();
        // The chooser lists the cloud account in the background; waiting for Shared makes the row
        // clickable.
        waitFor(() -> names(c).contains("Shared"));
        clickRow(c, "Shared");
        c.findViewById(R.id.choose_directory_ok).performClick();
        shadowOf(local).receiveResult(choose, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        idle();

        // The upload runs as a started service, not an activity, so its intent is read from the
        // application.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.tf.thinkdroid.manager.ACTION_UPLOAD", upload.getAction());
        // The service is created and started by hand, with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        File uploaded = new File(account, "Shared/a.xlsx");
        // The file appears first and may still be written; the second wait checks that it is
        // complete at 42 bytes.
        waitFor(uploaded::exists);
        waitFor(() -> uploaded.length() == 42);
    }

    @Test
    public void uploadHereSendsTheFilesPickedInTheFileChooser() throws Exception {
        File docs = new File(storage(), "Docs");
        write(docs, "b.docx", 7);
        OnlineServiceFactory.registerContext(RuntimeEnvironment.getApplication(), null);
        OnlineServiceFactory.getService().getCurrentClient().login("ann", "secret");
        OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class).setup().visible().get();
        // Already signed in, the screen lists the account root without a login.
        waitFor(() -> names(online).contains("report.pdf"));
        online.findViewById(R.id.file_menu_upload_here).performClick();
        Intent pick = next(online);
        com.tf.thinkdroid.manager.local.FileChooserActivity chooser =
                Robolectric.buildActivity(com.tf.thinkdroid.manager.local.FileChooserActivity.class, pick).setup().visible().get();
        idle();
        // The chooser starts above the storage roots, so the path is walked row by row.
        clickRow(chooser, "Internal storage");
        clickRow(chooser, "Docs");
        clickRow(chooser, "b.docx");
        // OK returns the picked file to the online screen.
        chooser.findViewById(R.id.choose_directory_ok).performClick();
        shadowOf(online).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // Uploaded into the folder the screen was showing, the account root.
        File uploaded = new File(account, "b.docx");
        waitFor(() -> uploaded.length() == 7);
    }
}
