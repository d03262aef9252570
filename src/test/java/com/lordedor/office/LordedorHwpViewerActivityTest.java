/*
 * Runs the HWP viewer activity under Robolectric on compound files that hwp() builds with POI: a
 * 256-byte file header plus one page-definition record per section. The files are opened either
 * through StartApp's launcher, with viewIntent and launch, or by building the activity from a VIEW
 * intent, and then settled. The tests check the result code, path, page count and zoom, the
 * bookmarks, the thumbnail and the shared images, the share intents, the beam message, the DRM
 * copy and printing. Static state that the tests change, such as the file provider's cache,
 * Build.VERSION.SDK_INT and the StrictMode policy, is cleared in @Before or restored in finally
 * blocks.
 */
package com.lordedor.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.database.Cursor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;
import com.tf.thinkdroid.common.app.StartApp;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.write.ni.viewer.WriteViewerActivityTest.RecordingPrintManager;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;

import kr.co.lordedor.hancomviewer.viewer.R;

/** A2: an .hwp opened from a VIEW intent, through the launcher, in the HWP viewer. */
@RunWith(RobolectricTestRunner.class)
public class LordedorHwpViewerActivityTest {

    /** Each test is a new start of the app: the file provider finds its roots in this test's folders. */
    @Before
    public void freshProcess() throws Exception {
        // FileProvider keeps the roots it has resolved in a static map, sCache; clearing it makes
        // the provider resolve its roots again against this test's folders, not a previous test's.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The one-section form, used by the tests that need only a single page.
     */
    private static File hwp(String name, int properties) throws Exception {
        return hwp(name, properties, 1);
    }

    /**
     * An HWP 5 compound file whose file header carries the given properties (0: streams not
     * compressed), with sections that each define an A4 page (59528 x 84188 HWP units).
     */
    private static File hwp(String name, int properties, int sections) throws Exception {
        // Only the signature, two version bytes and the properties byte are set; every other
        // header byte stays zero.
        byte[] header = new byte[256];
        byte[] signature = "HWP Document File".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(signature, 0, header, 0, signature.length);
        // Bytes 32 to 35 hold the version, and the 5 in byte 35 is the highest version byte.
        header[33] = 3;
        header[35] = 5;
        // Byte 36 takes the properties. The cast keeps only the low eight bits, so values above
        // 255 lose their higher bits. The protected-document test passes 3, which sets the two
        // lowest bits.
        header[36] = (byte) properties;
        Context context = RuntimeEnvironment.getApplication();
        // in a folder outside the app's file provider's folders, as on a removable card
        File file = new File(context.getDataDir(), name);
        try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream out = new FileOutputStream(file)) {
            fs.createDocument(new ByteArrayInputStream(header), "FileHeader");
            // One record: a 4-byte header followed by a 40-byte body, written little-endian.
            ByteBuffer pageDef = ByteBuffer.allocate(4 + 40).order(ByteOrder.LITTLE_ENDIAN);
            // The record header packs three fields: 73 in the low ten bits, 1 shifted left by 10,
            // and the 40-byte body size shifted left by 20. The body starts with the width, 59528,
            // and the height, 84188; the rest of the body stays zero.
            pageDef.putInt(73 | 1 << 10 | 40 << 20).putInt(59528).putInt(84188);
            DirectoryEntry body = fs.createDirectory("BodyText");
            // Every section gets the same record, so a file with n sections has n identical A4
            // pages.
            for (int i = 0; i < sections; i++) {
                body.createDocument("Section" + i, new ByteArrayInputStream(pageDef.array()));
            }
            fs.writeFilesystem(out);
        }
        return file;
    }

    @Test
    public void hwpFromViewIntentOpensInTheHwpViewer() throws Exception {
        File file = hwp("report.hwp", 0);
        StartApp app = new StartApp();
        // launch returns the activity that ends up in front after the VIEW intent has gone through
        // the launcher.
        Activity front = app.launch(app.viewIntent(file.getPath()));
        assertEquals(LordedorHwpViewerActivity.class, front.getClass());
        LordedorHwpViewerActivity viewer = (LordedorHwpViewerActivity) front;
        // A valid file is expected to leave mResult at 0, and mPath at the path given in the
        // intent.
        assertEquals(0, viewer.mResult);
        assertEquals(file.getPath(), viewer.mPath);
        // the document view is put into the layout and the title is the file's name
        LinearLayout layout = viewer.findViewById(R.id.lordedor_viewer);
        assertTrue(layout.getChildAt(0) instanceof LordedorOfficeEngineView);
        assertEquals("report.hwp", viewer.getActionBar().getTitle().toString());

        // the menu's add bookmark keeps the page of the file
        shadowOf(viewer).clickMenuItem(R.id.lordedor_viewer_menu_add_bookmark);
        assertEquals(viewer.getString(R.string.lordedor_viewer_bookmark_added), ShadowToast.getTextOfLatestToast());
        // The bookmark is read back through the content resolver. Its row must carry the file's
        // path and page 0, the page shown after opening.
        try (Cursor bookmarks = viewer.getContentResolver().query(viewer.getBookmarksUri(), null, null, null, null)) {
            assertTrue(bookmarks.moveToFirst());
            assertEquals(file.getPath(), bookmarks.getString(bookmarks.getColumnIndexOrThrow(BookmarksAdapter.PATH)));
            assertEquals(0, bookmarks.getInt(bookmarks.getColumnIndexOrThrow(BookmarksAdapter.PAGE)));
        }

        // the menu's settings open the HWP viewer's settings with its view options
        shadowOf(viewer).clickMenuItem(R.id.lordedor_viewer_menu_preference);
        // settle waits up to 10000 ms for the started settings activity to come up, and returns
        // it.
        Activity settings = app.settle(10000);
        assertEquals(HwpViewerPreferenceActivity.class, settings.getClass());
        assertTrue(app.texts().toString(), app.texts().contains(settings.getString(R.string.hwp_pref_paragraph_marks)));
    }

    /**
     * A18: on a Samsung device before Android 10 with S Beam on, the opened document is what a
     * touch of another device beams: its NDEF message lists the file.
     */
    @Test
    public void openedDocumentIsBeamedOverSBeam() throws Exception {
        File file = hwp("beam.hwp", 0);
        // sBeamDevice changes SDK_INT, so the old value is kept here and restored in the finally
        // block, even when an assertion fails.
        int sdk = sBeamDevice();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/hwp");
            // the file is read once the screen is made, as a device's slower open does
            PausedExecutorService opener = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(opener);
            LordedorHwpViewerActivity viewer = Robolectric.buildActivity(LordedorHwpViewerActivity.class, intent).setup().get();
            opener.runAll();
            new StartApp().settle(10000);
            assertEquals(0, viewer.mResult);
            // The message is built by the NDEF push callback that the viewer registered on the
            // adapter, called here as a touch of another device would.
            NdefMessage message = ((ShadowNfcAdapter) shadowOf(NfcAdapter.getDefaultAdapter(viewer)))
                    .getNdefPushMessageCallback().createNdefMessage(null);
            String payload = new String(message.getRecords()[0].getPayload(), StandardCharsets.UTF_8);
            // The address expected in the payload differs from the Wi-Fi address set in
            // sBeamDevice only in its first byte: 0x0c there, 0x0e here, which is 0x0c with bit
            // 0x02 also set.
            assertTrue(payload, payload.contains("\"mac\":\"0e:11:22:33:44:55\""));
            assertTrue(payload, payload.contains("\"fileName\":\"beam.hwp\""));
            // The regex removes everything around the digits that follow "fileLen":, so the
            // comparison is with the file's length as a decimal string.
            assertEquals(file.length() + "", payload.replaceAll(".*\"fileLen\":(\\d+).*", "$1"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * A Samsung device before Android 10 with NFC and S Beam on, as A18 has it; gives the platform
     * level to put back.
     */
    private static int sBeamDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the manufacturer and the platform level to 28, the device that the beam path is
        // meant for.
        ShadowBuild.setManufacturer("samsung");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // A settings package with its own data folder is installed, so that createPackageContext
        // below can reach that package's preferences.
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = settings.packageName;
        settings.applicationInfo.dataDir = new File(context.getCacheDir(), "settings").getPath();
        shadowOf(context.getPackageManager()).installPackage(settings);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the support flag and the on/off flag are written to the settings package's
        // preferences, so beaming counts as both supported and on.
        context.createPackageContext("com.android.settings", 0).getSharedPreferences("pref_sbeam", 0).edit()
                .putBoolean("SBeam_support", true).putBoolean("SBeam_on_off", true).commit();
        // This Wi-Fi address is the one the beam payload is checked against in
        // openedDocumentIsBeamedOverSBeam.
        shadowOf(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo())
                .setMacAddress("0c:11:22:33:44:55");
        return sdk;
    }

    /** The result of a view intent on a beam device; the open runs on its own thread. */
    private static int resultOnABeamDevice(Intent intent) throws Exception {
        int sdk = sBeamDevice();
        try {
            // The default AsyncTask executor is kept here, and settle lets the open finish on its
            // own thread before mResult is read.
            LordedorHwpViewerActivity viewer = Robolectric.buildActivity(LordedorHwpViewerActivity.class, intent).setup().get();
            new StartApp().settle(10000);
            return viewer.mResult;
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** On a beam device a file that is gone gives its message. */
    @Test
    public void missingFileOnABeamDeviceGivesItsMessage() throws Exception {
        File gone = new File(RuntimeEnvironment.getApplication().getDataDir(), "gone.hwp");
        // A file URI whose file does not exist must give result 2.
        assertEquals(2, resultOnABeamDevice(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gone), "application/hwp")));
    }

    /** On a beam device a view intent without a document gives the file-not-found message. */
    @Test
    public void intentWithoutDocumentOnABeamDeviceGivesItsMessage() throws Exception {
        // A VIEW intent with no data is expected to give the same result 2 as a missing file.
        assertEquals(2, resultOnABeamDevice(new Intent(Intent.ACTION_VIEW)));
    }

    /** An open still running when the viewer is destroyed lets the device sleep again. */
    @Test
    public void openCancelledAtDestroyReleasesTheWakeLock() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(hwp("left.hwp", 0)), "application/hwp");
        // The paused executor is never run, so the open is still pending when the activity is
        // destroyed.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<LordedorHwpViewerActivity> controller =
                Robolectric.buildActivity(LordedorHwpViewerActivity.class, intent).setup();
        // The latest wake lock is taken to be the viewer's; it must be held while the open waits,
        // and released by destroy.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    /**
     * A protected document turned with the device leaves no thumbnail. The stand-in engine
     * opens no protected document, so the password is the one its dialog would have taken.
     */
    @Test
    public void turnedProtectedDocumentLeavesNoThumbnail() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(hwp("sealed.hwp", 0)), "application/hwp");
        ActivityController<LordedorHwpViewerActivity> controller =
                Robolectric.buildActivity(LordedorHwpViewerActivity.class, intent).setup();
        new StartApp().settle(10000);
        // The password is set by hand before the recreate that a turn of the device causes, so the
        // recreated activity sees a protected document.
        controller.get().mPassword = "secret";
        controller.recreate();
        controller.pause().stop().destroy();
        // The thumbnail would be written to the per-document folder that StoragePaths2 gives for
        // the intent's URI.
        assertFalse(new File(StoragePaths2.getFilesDirPath(controller.get(), intent.getData()), "thumbnail.png").exists());
    }

    @Test
    public void closingTheViewerLeavesTheDocumentsThumbnail() throws Exception {
        File file = hwp("minutes.hwp", 0);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/hwp");
        ActivityController<LordedorHwpViewerActivity> controller =
                Robolectric.buildActivity(LordedorHwpViewerActivity.class, intent).setup();
        new StartApp().settle(10000);
        assertEquals(0, controller.get().mResult);
        controller.pause().stop().destroy();
        Bitmap thumbnail = BitmapFactory.decodeFile(
                StoragePaths2.getFilesDirPath(controller.get(), intent.getData()) + "/thumbnail.png");
        // the first page fitted into 480 x 522, its A4 proportions kept
        assertEquals(522, thumbnail.getHeight());
        assertEquals(369, thumbnail.getWidth());
    }

    /**
     * KEYCODE_MOVE_END is sent straight to the engine view's onKeyDown, which moves the view to
     * the last page.
     */
    private static void pressEnd(LordedorHwpViewerActivity viewer) {
        viewer.mLordedorOfficeView.onKeyDown(KeyEvent.KEYCODE_MOVE_END,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_END));
    }

    /** H1/H2: each section is a page: the viewer counts them, goes to the last, zooms in a step from 200%. */
    @Test
    public void sectionsArePagesThatTheViewerPagesAndZooms() throws Exception {
        StartApp app = new StartApp();
        LordedorHwpViewerActivity viewer = (LordedorHwpViewerActivity) app.launch(app.viewIntent(hwp("two.hwp", 0, 2).getPath()));
        // Two sections give two pages; page numbers start at 0, so End moves the current page to
        // 1.
        assertEquals(2, viewer.getNumberOfPages());
        assertEquals(0, viewer.getCurrentPage());
        pressEnd(viewer);
        assertEquals(1, viewer.getCurrentPage());

        shadowOf(viewer).clickMenuItem(R.id.lordedor_viewer_menu_zoom);
        // List item 4 of the zoom dialog is the 200% setting, and one zoom-in step from it is
        // expected to give a scale of 2.25.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
        shadowOf(viewer).clickMenuItem(R.id.lordedor_viewer_menu_zoom_in);
        assertEquals(2.25f, viewer.mLordedorOfficeView.getScale(), 0.001f);
    }

    /** H1: Share as images writes a picture of each page, of its paper's size at 72 dpi. */
    @Test
    public void pagesAreSharedAsImages() throws Exception {
        StartApp app = new StartApp();
        LordedorHwpViewerActivity viewer = (LordedorHwpViewerActivity) app.launch(app.viewIntent(hwp("send.hwp", 0, 2).getPath()));
        shadowOf(viewer).clickMenuItem(R.id.lordedor_viewer_menu_send);
        // Item 1 of the share list is the images choice; the positive button confirms it, and
        // settle waits for the export to end.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(10000);

        // The second page's image is named hwp00002.png, so image names count from 1 while the
        // viewer's page numbers count from 0.
        Bitmap second = BitmapFactory.decodeFile(StoragePaths2.getStorageRoot(viewer) + "hwp/send/hwp00002.png");
        // At 72 dpi, 100 units make a pixel, so the page is 595.28 x 841.88 pixels; the expected
        // size, 595 x 841, drops the fractions.
        assertEquals(595, second.getWidth());
        assertEquals(841, second.getHeight());
    }

    /**
     * H1: Share's Original file sends the document as a content: URI of the app's file provider;
     * the framework's check of an intent that leaves the app, with the target SDK's file-URI
     * policy (death), passes.
     */
    @Test
    public void originalFileIsSharedThroughTheFileProvider() throws Exception {
        StartApp app = new StartApp();
        File file = hwp("original.hwp", 0);
        LordedorHwpViewerActivity viewer = (LordedorHwpViewerActivity) app.launch(app.viewIntent(file.getPath()));
        shadowOf(viewer).clickMenuItem(R.id.lordedor_viewer_menu_send);
        // Item 0 of the share list is the original file, which starts a chooser wrapping the send
        // intent.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // With death as the penalty for an exposed file URI, prepareToLeaveProcess throws if any
        // file: URI would leave the app. The policy is reset to LAX in finally so that later tests
        // do not inherit it.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            // The stream extra is first moved to the intent's clip data, as the platform does
            // before starting an activity, so that the check covers the clip data too.
            chooser.migrateExtraStreamToClipData(viewer);
            chooser.prepareToLeaveProcess(viewer);
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // Opening the shared URI through the resolver must give a file of the same size as the
        // document.
        assertEquals(file.length(), viewer.getContentResolver().openFileDescriptor(shared, "r").getStatSize());
    }

    /** Share's Original file sends another app's document by the content: URI it came with. */
    @Test
    public void originalFileOfAnotherAppsDocumentIsShared() throws Exception {
        final File file = hwp("attached.hwp", 0);
        Uri uri = Uri.parse("content://com.example.mail/attachments/attached.hwp");
        // The resolver answers the content URI with the bytes of the generated file, as the other
        // app's provider would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        LordedorHwpViewerActivity viewer = Robolectric.buildActivity(LordedorHwpViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/hwp")).setup().get();
        new StartApp().settle(10000);
        assertEquals(0, viewer.mResult);
        shadowOf(viewer).clickMenuItem(R.id.lordedor_viewer_menu_send);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertNotNull(chooser);
        // A document that came with a content URI is shared by that same URI, not by a copy.
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** H2: a document opens again where it was left. */
    @Test
    public void reopenedDocumentStartsWhereItWasLeft() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(hwp("long.hwp", 0, 3)), "application/hwp");
        ActivityController<LordedorHwpViewerActivity> first =
                Robolectric.buildActivity(LordedorHwpViewerActivity.class, intent).setup();
        new StartApp().settle(10000);
        // With three sections, End goes to page 2, and destroy has to store that page for the
        // second launch.
        pressEnd(first.get());
        first.pause().stop().destroy();

        ActivityController<LordedorHwpViewerActivity> second =
                Robolectric.buildActivity(LordedorHwpViewerActivity.class, intent).setup();
        new StartApp().settle(10000);
        // The second activity is built from the same intent, so it finds the page that the first
        // one stored.
        assertEquals(2, second.get().getCurrentPage());
    }

    /** H1/A21: a file with the DRM marker line is decrypted by the DRM handler and its copy opened. */
    @Test
    public void drmMarkedDocumentOpensItsDecryptedCopy() throws Exception {
        File plain = hwp("plain.hwp", 0, 2);
        File marked = new File(plain.getParent(), "marked.hwp");
        try (OutputStream out = new FileOutputStream(marked)) {
            // The marker line is written in ISO-8859-1 ahead of the bytes of a valid two-section
            // file.
            out.write("<## NASCA DRM FILE\n".getBytes(StandardCharsets.ISO_8859_1));
            out.write(java.nio.file.Files.readAllBytes(plain.toPath()));
        }
        StartApp app = new StartApp();
        LordedorHwpViewerActivity viewer = (LordedorHwpViewerActivity) app.launch(app.viewIntent(marked.getPath()));
        assertEquals(0, viewer.mResult);
        // The viewer opens a decrypted copy, so mPath points into a folder whose path contains
        // /hnc/tmp/, not at the marked file.
        assertTrue(viewer.mPath, viewer.mPath.contains("/hnc/tmp/"));
        // The copy must keep both sections of the plain file.
        assertEquals(2, viewer.getNumberOfPages());
    }

    /** The decrypted copy of a DRM document turned with the device is deleted when the viewer is left. */
    @Test
    public void turnedDrmDocumentLeavesNoDecryptedCopy() throws Exception {
        File plain = hwp("plain.hwp", 0);
        File marked = new File(plain.getParent(), "marked.hwp");
        try (OutputStream out = new FileOutputStream(marked)) {
            out.write("<## NASCA DRM FILE\n".getBytes(StandardCharsets.ISO_8859_1));
            out.write(java.nio.file.Files.readAllBytes(plain.toPath()));
        }
        ActivityController<LordedorHwpViewerActivity> controller = Robolectric.buildActivity(LordedorHwpViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(marked), "application/hwp")).setup();
        new StartApp().settle(10000);
        // The copy's path is taken before the recreate, because the copy is expected to be deleted
        // once the viewer is left.
        File copy = new File(controller.get().mPath);
        controller.recreate();
        controller.pause().stop().destroy();
        // A settle after destroy lets any deletion that runs after the activity ends complete
        // before the check.
        new StartApp().settle(10000);
        assertFalse(copy.exists());
    }

    @Test
    public void protectedDocumentAsksForItsPasswordAndOtherFilesGiveTheirMessage() throws Exception {
        StartApp app = new StartApp();
        Activity front = app.launch(app.viewIntent(hwp("locked.hwp", 3).getPath()));
        // Properties 3 make the open end with result 11, and a password prompt must appear among
        // the screen's texts.
        assertEquals(11, ((LordedorHwpViewerActivity) front).mResult);
        assertTrue(app.texts().contains(front.getString(R.string.password)));

        Context context = RuntimeEnvironment.getApplication();
        // A file with the .hwp name but plain text contents must give the cannot-open message
        // followed by the unknown-format message.
        File notHwp = new File(context.getCacheDir(), "plain.hwp");
        try (OutputStream out = new FileOutputStream(notHwp)) {
            out.write("just text".getBytes(StandardCharsets.US_ASCII));
        }
        app = new StartApp();
        app.launch(app.viewIntent(notHwp.getPath()));
        assertTrue(app.texts().toString(), app.texts().contains(context.getString(R.string.lordedor_viewer_cant_open_file)
                + context.getString(R.string.lordedor_viewer_unknown_format)));
    }

    /** A document's session in the app's cache, as the print extras carry it. */
    static class Session extends BinarySource implements Serializable {
        /**
         * The session's base folder is the app's cache folder, and the print session lives in its
         * print subfolder.
         */
        Session() { super(RuntimeEnvironment.getApplication().getCacheDir().getPath()); }
        public String getSessionDir() { return getBaseDir() + "/print"; }
        /**
         * Neither loading binaries nor sub-sessions is used by the print path this test runs, so
         * both return null.
         */
        protected RoBinary loadBinary(String filePath) { return null; }
        public BinarySource createSubSession(String subName) { return null; }
    }

    /** A print job whose document is exported as a PDF hands the printer that PDF as it is. */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void exportedPdfIsPrintedAsItIs() throws Exception {
        // A minimal PDF body; the bytes written to the printer must match it exactly.
        final byte[] pdf = "%PDF-1.4\n1 0 obj << >> endobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        Bundle extras = new Bundle();
        extras.putString(AbstractPrintAction.KEY_DOCUMENT_NAME, "report.hwp");
        extras.putSerializable(AbstractPrintAction.KEY_DOCUMENT_SESSION, new Session());
        // Only canExportPdf and exportPdfFile carry behavior here; the drawing hooks are empty and
        // report a single A4 portrait page.
        new AbstractPrintAction(RuntimeEnvironment.getApplication()) {
            protected boolean canExportPdf() { return true; }
            protected void exportPdfFile(TreeSet<Integer> selectedPages, String pdfFile) {
                try (OutputStream out = new FileOutputStream(pdfFile)) {
                    out.write(pdf);
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            }
            protected PrintAttributes.MediaSize getPreparedMediaSize() { return PrintAttributes.MediaSize.ISO_A4; }
            protected boolean isPortrait() { return true; }
            protected void draw(int pageIndex, Canvas canvas, PrintAttributes printAttributes) { }
            protected int getTotalPage(PrintAttributes.MediaSize size) { return 1; }
            protected boolean isSameDirectionWithMedia(int index, boolean isMediaSizePortrait) { return true; }
        }.doIt(extras);
        // RecordingPrintManager keeps the adapter that doIt handed to the print manager, so the
        // print job can be driven by hand below.
        PrintDocumentAdapter adapter = RecordingPrintManager.adapter;
        // onLayout gets null for the old attributes and a callback that overrides nothing, which
        // is enough for the adapter to prepare before onWrite.
        adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() { }, new Bundle());
        File printed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "printed.pdf");
        // The output descriptor is opened write-only and created if missing, as a printer's
        // descriptor would be given to onWrite.
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE)) {
            adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, out, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() { });
        }
        // The file written for all pages must equal the exported PDF byte for byte, showing it was
        // passed through unchanged.
        assertEquals(new String(pdf, StandardCharsets.US_ASCII),
                new String(Files.readAllBytes(printed.toPath()), StandardCharsets.US_ASCII));
    }
}
