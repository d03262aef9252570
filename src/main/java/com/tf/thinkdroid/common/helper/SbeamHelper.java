/*
 * Chooses, per activity, which of two NFC push paths answers a tap, and feeds it the document URIs
 * the caller sets. Support for the message path and its on/off switch are read from the system
 * settings package's shared preferences. When the switch is on, NdefPushCallback builds a message
 * whose JSON payload lists the files, and PushCompleteCallback starts a sharing service after the
 * push; otherwise BeamUrisCallback hands the URIs to the platform URI push. Both creation
 * callbacks validate the URIs and the current document first, record any failure in popupMode and
 * start a popup instead of pushing.
 */
package com.tf.thinkdroid.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Environment;
import android.util.Log;

import com.tf.thinkdroid.common.document.Document;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SbeamHelper {
    /**
     * Optional; while null, both creation callbacks skip the DRM and unsaved checks and test only
     * the URI scheme.
     */
    public Document document = null;
    /**
     * Reflects the path registered last: true only after the NDEF-message callbacks were
     * installed.
     */
    public boolean sbeamOn = false;
    /**
     * Set only by setBeamOnOff(false) and cleared by every registration; while true, setBeamUris
     * returns without storing its URIs.
     */
    private boolean beamDisabled = false;
    /**
     * Used as the JSON "mimeType" value and, as bytes, as the type field of the pushed MIME
     * record.
     */
    String mimeType = null;
    Context context = null;
    /**
     * These two stay null unless settings report support; isSbeamOn then returns false, so the
     * registration code installs null in their place anyway.
     */
    private NdefPushCallback ndefPushCallback = null;
    private PushCompleteCallback pushCompleteCallback = null;
    private BeamUrisCallback beamUrisCallback = null;
    /**
     * Read by both creation callbacks at tap time, so a later setBeamUris call changes what the
     * next tap sends.
     */
    Uri[] beamUris = null;
    private boolean sbeamSupported = false;
    /**
     * Outcome of the last creation callback: 0 idle, 1 message built and awaiting completion, 2 to
     * 5 a failure whose popup was started; the constants below name the same values the callbacks
     * write as literals.
     */
    int popupMode = 0;
    private final int modeIdle = 0;
    private final int modeReady = 1;
    private final int modeNoFile = 2;
    private final int modeCloudFile = 3;
    private final int modeDrmFile = 4;
    private final int modeNotSaved = 5;

    public SbeamHelper(Context context, String mimeType) {
        this.context = context;
        this.mimeType = mimeType;
        Context settingsContext = null;
        try {
            settingsContext = this.context.createPackageContext("com.android.settings", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[SampleApp]", "SbeamHelper.NameNotFoundException > " + e);
        } catch (SecurityException e) {
            Log.e("[SampleApp]", "SbeamHelper.SecurityException > " + e);
        }
        // Mode 4 is Context.MODE_MULTI_PROCESS, so the file is checked for changes written by the
        // settings process.
        SharedPreferences preferences = settingsContext.getSharedPreferences("pref_sbeam", 4);
        // Read only here; unlike the on/off switch it is not re-read later.
        this.sbeamSupported = preferences.getBoolean("SBeam_support", false);
        Log.d("[SampleApp]", "SbeamHelper.SBeam is " + (this.sbeamSupported ? "supported" : "not supported"));
        if (this.sbeamSupported) {
            this.ndefPushCallback = new NdefPushCallback();
            this.pushCompleteCallback = new PushCompleteCallback();
        }
        // Always created, because the URI path is used whenever the other path is unsupported or
        // switched off.
        this.beamUrisCallback = new BeamUrisCallback();
        this.sbeamOn = isSbeamOn();
    }

    /**
     * Registers exactly one path for the activity, or none when value is false; each branch clears
     * the other path's callbacks so only one can answer a tap. Throws NullPointerException for a
     * null activity and only logs when the device has no NFC adapter.
     */
    public final void setBeamOnOff(boolean value, Activity activity) {
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
            if (nfcAdapter == null) {
                Log.e("[SampleApp]", "SbeamHelper.setBeamOnOff > " + "can't load nfcadpater");
                return;
            }
            if (value) {
                activity.getApplicationContext();
                // The settings switch is read fresh here, so a change made in settings takes
                // effect at the next call.
                if (isSbeamOn()) {
                    Log.d("[SampleApp]", "setSbeam");
                    nfcAdapter.setNdefPushMessageCallback(this.ndefPushCallback, activity);
                    nfcAdapter.setOnNdefPushCompleteCallback(this.pushCompleteCallback, activity);
                    nfcAdapter.setBeamPushUrisCallback(null, activity);
                    this.sbeamOn = true;
                    this.beamDisabled = false;
                    return;
                } else {
                    Log.d("[SampleApp]", "setAbeam");
                    nfcAdapter.setBeamPushUrisCallback(this.beamUrisCallback, activity);
                    nfcAdapter.setNdefPushMessageCallback(null, activity);
                    nfcAdapter.setOnNdefPushCompleteCallback(null, activity);
                    this.sbeamOn = false;
                    this.beamDisabled = false;
                    return;
                }
            } else {
                Log.d("[SampleApp]", "beam off");
                nfcAdapter.setBeamPushUrisCallback(null, activity);
                nfcAdapter.setNdefPushMessageCallback(null, activity);
                nfcAdapter.setOnNdefPushCompleteCallback(null, activity);
                this.sbeamOn = false;
                // Turns later setBeamUris calls into no-ops until setBeamOnOff(true) runs.
                this.beamDisabled = true;
                return;
            }
        } else {
            throw new NullPointerException("Activity shouldn't be null");
        }
    }

    /**
     * Stores the URIs to push and re-registers the path chosen by the current settings switch, as
     * setBeamOnOff(true) does. While beaming is off it returns before the null-activity check and
     * keeps the old URIs.
     */
    public final void setBeamUris(Uri[] beamUris, Activity activity) {
        if (this.beamDisabled) {
            return;
        }
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
            if (nfcAdapter == null) {
                Log.e("[SampleApp]", "SbeamHelper.setBeamUris > " + "can't load nfcadpater");
                return;
            }
            // Clears an outcome left from an earlier tap so the next callback starts from idle.
            this.popupMode = 0;
            this.beamUris = null;
            this.beamUris = beamUris;
            activity.getApplicationContext();
            if (isSbeamOn()) {
                Log.d("[SampleApp]", "setSbeam");
                nfcAdapter.setNdefPushMessageCallback(this.ndefPushCallback, activity);
                nfcAdapter.setOnNdefPushCompleteCallback(this.pushCompleteCallback, activity);
                nfcAdapter.setBeamPushUrisCallback(null, activity);
                this.sbeamOn = true;
                this.beamDisabled = false;
                return;
            } else {
                Log.d("[SampleApp]", "setAbeam");
                nfcAdapter.setBeamPushUrisCallback(this.beamUrisCallback, activity);
                nfcAdapter.setNdefPushMessageCallback(null, activity);
                nfcAdapter.setOnNdefPushCompleteCallback(null, activity);
                this.sbeamOn = false;
                this.beamDisabled = false;
                return;
            }
        } else {
            throw new NullPointerException("Activity shouldn't be null");
        }
    }

    /**
     * Returns false without reading settings when support was not reported at construction;
     * otherwise reads the live "SBeam_on_off" value on every call.
     */
    public final boolean isSbeamOn() {
        if (!this.sbeamSupported) {
            return false;
        }
        Context settingsContext = null;
        try {
            settingsContext = this.context.createPackageContext("com.android.settings", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[SampleApp]", "SbeamHelper.SbeamHelper:NameNotFoundException > " + e);
        } catch (SecurityException e) {
            Log.e("[SampleApp]", "SbeamHelper.SbeamHelper:SecurityException > " + e);
        }
        return settingsContext.getSharedPreferences("pref_sbeam", 4).getBoolean("SBeam_on_off", false);
    }

    /**
     * Builds the pushed message on each tap, or returns null after starting a popup when the URIs
     * or document fail validation.
     */
    final class NdefPushCallback implements NfcAdapter.CreateNdefMessageCallback {
        NdefPushCallback() {
        }

        @Override
        public final NdefMessage createNdefMessage(NfcEvent nfcEvent) {
            NdefRecord ndefRecord;
            Log.d("[SampleApp]", "SbeamPushCallback.createNdefMessage");
            File[] files = null;
            // A null URI array counts as mode 5; an empty array passes the loop with no files, so
            // popupMode keeps its value, 0 after setBeamUris, and an empty list is sent.
            if (SbeamHelper.this.beamUris != null) {
                files = new File[SbeamHelper.this.beamUris.length];
                Uri[] uris = SbeamHelper.this.beamUris;
                int len = uris.length;
                int i = 0;
                int index = 0;
                // Stops at the first failing URI; checks run in the order scheme, DRM, unsaved, so
                // a "content" URI of a DRM document reports mode 3, not 4. The document checks do
                // not depend on the URI, so a DRM or unsaved document fails on the first URI.
                while (index < len) {
                    Uri uri = uris[index];
                    if (!uri.getScheme().equals("file")) {
                        SbeamHelper.this.popupMode = 3;
                        files = null;
                        break;
                    } else if (SbeamHelper.this.document != null ? SbeamHelper.this.document.isDRMFile() : false) {
                        SbeamHelper.this.popupMode = 4;
                        files = null;
                        break;
                    } else if (SbeamHelper.this.document != null ? SbeamHelper.this.document.needSaved() : false) {
                        SbeamHelper.this.popupMode = 5;
                        files = null;
                        break;
                    }
                    files[i] = new File(uri.getPath());
                    i++;
                    index++;
                }
            } else {
                SbeamHelper.this.popupMode = 5;
            }
            // Each failure mode starts the matching popup, resets popupMode to 0 and leaves
            // ndefRecord null, so null is returned and nothing is pushed.
            if (2 == SbeamHelper.this.popupMode) {
                Intent intent = new Intent("com.sec.android.directshare.DirectSharePopUp");
                intent.putExtra("POPUP_MODE", "no_file_selected");
                SbeamHelper.this.context.startActivity(intent);
                SbeamHelper.this.popupMode = 0;
                ndefRecord = null;
            } else if (3 == SbeamHelper.this.popupMode) {
                Intent intent = new Intent("com.sec.android.directshare.DirectSharePopUp");
                intent.putExtra("POPUP_MODE", "from_cloud_file");
                SbeamHelper.this.context.startActivity(intent);
                SbeamHelper.this.popupMode = 0;
                ndefRecord = null;
            } else if (4 == SbeamHelper.this.popupMode) {
                Intent intent = new Intent("com.sec.android.directshare.DirectSharePopUp");
                intent.putExtra("POPUP_MODE", "from_drm_file");
                SbeamHelper.this.context.startActivity(intent);
                SbeamHelper.this.popupMode = 0;
                ndefRecord = null;
            } else if (5 == SbeamHelper.this.popupMode) {
                Intent intent = new Intent("com.sec.android.directshare.DirectSharePopUp");
                intent.putExtra("POPUP_MODE", "does_not_saved");
                SbeamHelper.this.context.startActivity(intent);
                SbeamHelper.this.popupMode = 0;
                ndefRecord = null;
            } else {
                // TNF 2 is a MIME media record: its type is the MIME type, its id is empty and its
                // payload is the JSON built from the validated files.
                ndefRecord = new NdefRecord((short) 2, SbeamHelper.this.mimeType.getBytes(), new byte[0], buildJsonObject(files));
            }
            if (ndefRecord == null) {
                // Every failure branch already reset popupMode, so this log prints 0.
                Log.d("[SampleApp]", "SbeamPushCallback.createNdefMessage : fail to crate[" + SbeamHelper.this.popupMode + "]");
                return null;
            }
            // Marks a built message so PushCompleteCallback starts the sharing service once the
            // push completes.
            SbeamHelper.this.popupMode = 1;
            // The application record makes the receiving device deliver the message to the named
            // package.
            return new NdefMessage(new NdefRecord[]{ndefRecord, NdefRecord.createApplicationRecord("com.sec.android.directshare")});
        }

        /**
         * Payload holds the adjusted Wi-Fi MAC address, the MIME type and the file list; a
         * JSONException is logged and the object built so far is still returned, encoded with the
         * platform default charset.
         */
        private byte[] buildJsonObject(File[] files) {
            String macAddress;
            JSONObject jsonObject = new JSONObject();
            try {
                WifiInfo connectionInfo = ((WifiManager) SbeamHelper.this.context.getSystemService("wifi")).getConnectionInfo();
                String firstOctet = connectionInfo.getMacAddress().substring(0, 2);
                String remainder = connectionInfo.getMacAddress().substring(2, connectionInfo.getMacAddress().length());
                // sets bit 1 of the first octet, keeping a leading zero
                if (firstOctet.substring(0, 1).equals("0")) {
                    // Example: first octet "0c" parses to 12, 12 | 2 = 14, toHexString gives "e",
                    // and the re-added "0" restores "0e"; "a4" gives 164 | 2 = 166, "a6", with no
                    // padding needed.
                    macAddress = "0" + Integer.toHexString(Integer.parseInt(firstOctet, 16) | 2) + remainder;
                } else {
                    macAddress = Integer.toHexString(Integer.parseInt(firstOctet, 16) | 2) + remainder;
                }
                jsonObject.put("mac", macAddress.toLowerCase());
                jsonObject.put("mimeType", SbeamHelper.this.mimeType);
                jsonObject.put("list", buildFileList(files));
            } catch (JSONException e) {
                Log.e("[SampleApp]", "SbeamHelper.SbeamPushCallback.getJSONObject : " + SbeamHelper.this.mimeType + "/" + e);
            }
            return jsonObject.toString().getBytes();
        }

        /**
         * One object per file, in URI order; File.length reports 0 for a file that does not exist.
         */
        private JSONArray buildFileList(File[] files) throws JSONException {
            String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            JSONArray jsonArray = new JSONArray();
            for (File file : files) {
                String filePath = file.getAbsolutePath();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fileName", file.getName());
                jsonObject.put("fileLen", file.length());
                jsonObject.put("filepath", filePath);
                // Removes the external storage root wherever it occurs, e.g. root "/mnt/sdcard"
                // and "/mnt/sdcard/Docs/a.doc" give "/Docs/a.doc"; a path outside the root is kept
                // whole.
                jsonObject.put("subPath", filePath.replace(storageRoot, ""));
                jsonArray.put(jsonObject);
            }
            return jsonArray;
        }
    }

    final class PushCompleteCallback implements NfcAdapter.OnNdefPushCompleteCallback {
        PushCompleteCallback() {
        }

        @Override
        public final void onNdefPushComplete(NfcEvent nfcEvent) {
            Log.d("[SampleApp]", "SbeamPushCompleteCallback [" + SbeamHelper.this.popupMode + "]");
            // Only state 1, set when createNdefMessage returned a message, starts the sharing
            // service; every other state is just reset to 0.
            if (1 != SbeamHelper.this.popupMode) {
                SbeamHelper.this.popupMode = 0;
            } else if (1 == SbeamHelper.this.popupMode) {
                Intent intent = new Intent("com.sec.android.directshare.DIRECT_SHARE_START_ACTION");
                SbeamHelper.this.context.startService(intent);
                SbeamHelper.this.popupMode = 0;
            }
        }
    }

    /**
     * Supplies URIs to the platform URI push after the same validation as createNdefMessage,
     * starting the platform NFC popup on failure.
     */
    final class BeamUrisCallback implements NfcAdapter.CreateBeamUrisCallback {
        BeamUrisCallback() {
        }

        @Override
        public final Uri[] createBeamUris(NfcEvent nfcEvent) {
            File[] files = null;
            // The File array is filled only as part of validation; the stored URIs themselves are
            // what gets returned.
            if (SbeamHelper.this.beamUris != null) {
                files = new File[SbeamHelper.this.beamUris.length];
                Uri[] uris = SbeamHelper.this.beamUris;
                int len = uris.length;
                int i = 0;
                int index = 0;
                while (index < len) {
                    Uri uri = uris[index];
                    if (!uri.getScheme().equals("file")) {
                        SbeamHelper.this.popupMode = 3;
                        files = null;
                        break;
                    } else if (SbeamHelper.this.document != null ? SbeamHelper.this.document.isDRMFile() : false) {
                        SbeamHelper.this.popupMode = 4;
                        files = null;
                        break;
                    } else if (SbeamHelper.this.document != null ? SbeamHelper.this.document.needSaved() : false) {
                        SbeamHelper.this.popupMode = 5;
                        files = null;
                        break;
                    }
                    files[i] = new File(uri.getPath());
                    i++;
                    index++;
                }
            } else {
                SbeamHelper.this.popupMode = 5;
            }
            Log.d("[SampleApp]", "SbeamUrisCallback [" + SbeamHelper.this.popupMode + "]");
            // Returning null cancels the push once the popup has been started.
            if (2 == SbeamHelper.this.popupMode) {
                Intent intent = new Intent("com.android.nfc.AndroidBeamPopUp");
                intent.putExtra("POPUP_MODE", "no_file_selected");
                SbeamHelper.this.context.startActivity(intent);
                SbeamHelper.this.popupMode = 0;
                return null;
            } else if (3 == SbeamHelper.this.popupMode) {
                Intent intent = new Intent("com.android.nfc.AndroidBeamPopUp");
                intent.putExtra("POPUP_MODE", "from_cloud_file");
                SbeamHelper.this.context.startActivity(intent);
                SbeamHelper.this.popupMode = 0;
                return null;
            } else if (4 == SbeamHelper.this.popupMode) {
                Intent intent = new Intent("com.android.nfc.AndroidBeamPopUp");
                intent.putExtra("POPUP_MODE", "from_drm_file");
                SbeamHelper.this.context.startActivity(intent);
                SbeamHelper.this.popupMode = 0;
                return null;
            } else if (5 == SbeamHelper.this.popupMode) {
                Intent intent = new Intent("com.android.nfc.AndroidBeamPopUp");
                intent.putExtra("POPUP_MODE", "does_not_saved");
                SbeamHelper.this.context.startActivity(intent);
                SbeamHelper.this.popupMode = 0;
                return null;
            } else {
                SbeamHelper.this.popupMode = 0;
                // Returns the stored array itself, unchanged, including an empty array if one was
                // set.
                return SbeamHelper.this.beamUris;
            }
        }
    }
}
