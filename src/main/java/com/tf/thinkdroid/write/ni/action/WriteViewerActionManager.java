/*
 * Dispatches the word viewer's numeric action ids, from menu clicks or direct calls, to handlers
 * for save, save-as, PDF export, printing, sharing, find and replace, zoom, dictionary lookup and
 * help, then refreshes the status UI. Saving is a round trip: a chooser activity is started with a
 * request code, its result returns through onActivityResult with that same code, and then reaches
 * save, which either copies the file or runs the native save on a background task. Calls share the
 * activity, the native interface, a reusable zoom position, a deferred PDF-save runnable and the
 * "action.save.send" flag in ContextRegistry, which lets a later save trigger sending the
 * document. The print paths ask the native interface to render pages into bitmaps, picture files
 * or PDF pages.
 */
package com.tf.thinkdroid.write.ni.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.branonia.clientlib.IntentReader;
import com.branonia.clientlib.BranoniaConnect;
import com.tf.base.CapabilityFlags;
import com.tf.base.DebugFlags;
import com.tf.common.framework.context.ContextRegistry;
import com.tf.common.framework.context.ContextValue;
import com.tf.common.util.UnitConverter;
import com.tf.io.FilePath;
import com.tf.ni.Bounds;
import com.tf.ni.Position;
import com.tf.ni.Range;
import com.tf.thinkdroid.common.action.PdfPrintAction;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.dialog.SaveAsRadioItem;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.ActivityRunner;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.MarketHelper;
import com.tf.thinkdroid.common.util.MarketPreparer;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.samsung.SamsungUtils;
import com.tf.thinkdroid.common.widget.FinderView;
import com.tf.thinkdroid.common.widget.popup.PopupResources;
import com.tf.thinkdroid.common.widget.wiktionary.DictionaryPopup;
import com.tf.thinkdroid.common.widget.wiktionary.IDicContentHelper;
import com.tf.thinkdroid.print.PrintClient;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteEventHandler;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.IWriteStatusManager;
import com.tf.thinkdroid.write.ni.ui.ShapeInfo;
import com.tf.thinkdroid.write.ni.ui.WriteViewerPreferences;
import com.tf.thinkdroid.write.ni.ui.WriteViewerUIManager;
import com.tf.thinkdroid.write.ni.util.WriteMaintainEncodingUtils;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;
import com.tf.thinkdroid.write.ni.viewer.DocumentSessionManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * action을 관리하는 클라스
 */
public class WriteViewerActionManager implements IWriteActionManager {

    /**
     * Largest bitmap side in pixels. createTempPagesImageFiles uses its own local constant with
     * the same value.
     */
    protected static final int FIXED_MAX_BITMAP_SIZE = 10000;

    protected WriteInterface mNativeInterface;

    protected AbstractWriteActivity mWriteActivity;

    /**
     * Scratch position object created once. changeZoom fills it from the native interface,
     * recomputes it for the new zoom and hands it to moveTo, so it holds no state between zooms.
     */
    protected Position mZoomPos;

    /**
     * Built once in the constructor and reused each time showPreferenceActivity launches the
     * preferences screen.
     */
    protected Intent mPreferenceIntent;

    /**
     * Holds a PDF save that was postponed because the activity was still filtering or laying out.
     * savsAsPDF sets it, and the getter and setter below let other code read, run or clear it
     * later.
     */
    protected Runnable mReserveSaveAsPdf;

    protected TtsHelper mTtsHelper;

    /**
     * Find state shared with the finder view. getFinderViewAction recreates it lazily if it is
     * null.
     */
    protected FindContext mFindContext;

    /**
     * 생성자
     */
    public WriteViewerActionManager(AbstractWriteActivity activity, WriteInterface nativeInterface) {
        mWriteActivity = activity;
        mNativeInterface = nativeInterface;

        // This call must come after mWriteActivity is assigned, because createPreferenceIntent
        // uses the activity as the intent's context and subclasses may override it.
        mPreferenceIntent = createPreferenceIntent();
        mZoomPos = new Position();

        mFindContext = new FindContext(activity, nativeInterface);
        mTtsHelper = new TtsHelper(activity, nativeInterface);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item is reported as handled, even ids that performAction ignores or returns
        // early on.
        performAction(item.getItemId());
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void performAction(int actionId) {
        // A null data argument means the save ids (9999014 and 9999017) never take the auto-save
        // branch.
        performAction(actionId, null);
    }

    /** {@inheritDoc} */
    @Override
    public void performAction(int actionId, Object data) {
        AbstractWriteActivity activity = mWriteActivity;
        DocumentSessionManager sessionManager = activity.getDocumentSessionManager();
        // With no session manager, no action runs and the status is not updated.
        if (sessionManager == null)
            return;

        // File types 6 and 7 count as password-protected. This flag sends save paths through a
        // lost-password confirmation dialog before anything is written.
        boolean isPasswordFile = sessionManager.getFileType() == 6
                || sessionManager.getFileType() == 7;

        // Ids in the first group do nothing here but still fall through to updateStatus at the
        // end. Ids not listed hit default and return without a status update.
        switch (actionId) {
        case 9999001:
        case 9999002:
        case 9999005:
        case 9999006:
        case 9999008:
        case 9999009:
        case 9999010:
        case 9999011:
        case 9999012:
        case 9999013:
        case 9999019:
        case 9999021:
        case 9999022:
        case 9999026:
        case 9999027:
        case 9999031:
        case 9999032:
        case 9999033:
        case 9999034:
        case 9999036:
        case 9999037:
        case 9999038:
        case 9999039:
        case 9999040:
        case 9999041:
        case 9999042:
        case 9999043:
        case 9999044:
        case 9999045:
        case 9999046:
        case 9999047:
        case 9999048:
        case 9999049:
        case 9999050:
        case 9999051:
        case 9999052:
        case 9999053:
        case 9999054:
            break;
        case 9999003:
        case 9999057:
            showFinderViewAction();
            break;
        case 9999004:
            // A device check chooses which of the two selected-word lookup handlers opens.
            if (SamsungUtils.isChinaTargetDevice()) {
                findDefinitionInBaidu();
                break;
            } else {
                findDefinitionInWiki();
                break;
            }
        case 9999007:
            mWriteActivity.setFullScreenMode(true);
            break;
        case 9999014:
        case 9999017:
            final int fileType = sessionManager.getFileType();
            // The extension is whatever follows the last dot. If the name has no dot, lastIndexOf
            // returns -1 and the whole filename becomes ext.
            final String ext = sessionManager.getFilename().substring(
                    sessionManager.getFilename().lastIndexOf('.') + 1);

            // 9999017 is the save-as variant. Its flag is later passed on as the save-online
            // argument of save, not as save's isSaveAs argument.
            final boolean isSaveAs = actionId == 9999017;
            int filterType = 0;
            boolean showFilterTypeTosses = false;
            // Picks the filter code passed to the native save, and whether the current extension
            // forces the chooser. Type 0 never forces it. Unlisted types keep filter 0 and no
            // forcing.
            switch (fileType) {
            case 2:
            case 6:
                showFilterTypeTosses = !ext.equalsIgnoreCase("doc");
                filterType = 151;
                break;
            case 1:
            case 3:
            case 5:
            case 7:
                showFilterTypeTosses = !ext.equalsIgnoreCase("");
                filterType = 161;
                break;
            case 0:
                filterType = 182;
                break;
            case 26:
            case 27:
                showFilterTypeTosses = !ext.equalsIgnoreCase("word");
                filterType = 211;
                break;
            default:
                break;
            }
            // A Boolean true in data takes the auto-save path, which builds a target path itself
            // instead of asking the user.
            if (data != null && (Boolean) data) {
                startAutoSave(filterType, isSaveAs);
            } else {
                final FilePath path = new FilePath(sessionManager.getFilePath());
                final boolean isLocalFile = path.isLocalFile();

                // Cached File 또는 Local File이 아닌 경우 다른 이름으로 저장창이 띄어진다.
                if (sessionManager.isCachedFile() || !isLocalFile
                        || (sessionManager.shouldShowSaveAsDialog() || showFilterTypeTosses) && !isSaveAs) {
                    // Because && binds tighter than ||, the !isSaveAs test only qualifies the
                    // dialog-request and extension conditions. Cached files and non-local paths
                    // always reach the chooser.
                    showSaveDirectoryChooser(isPasswordFile, false);
                } else {
                    // Password files on a plain save only get here with 9999014, since 9999017
                    // sets isSaveAs. Overwriting goes through a confirmation dialog instead of a
                    // direct save.
                    if (isPasswordFile && !isSaveAs) {

                        if (actionId == 9999014) {
                            int savedFilterType = fileType;

                            if (fileType == 2 || fileType == 6)
                                savedFilterType = 151;
                            else if (fileType == 3 || fileType == 7)
                                savedFilterType = 161;
                            else if (fileType == 26 || fileType == 27)
                                savedFilterType = 211;

                            if (isPasswordFile) {
                                // The OK button writes over the current path with the remapped
                                // filter code. Cancel closes the dialog and saves nothing.
                                AlertDialog dialog = new AlertDialog.Builder(mWriteActivity).create();
                                dialog.setMessage(mWriteActivity.getString(R.string.msg_lost_password));
                                final int finalFilterType = savedFilterType;
                                final boolean finalIsSaveToOnline = isSaveAs;
                                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        save(sessionManager.getFilePath(), false, finalFilterType, finalIsSaveToOnline);
                                    }
                                };

                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mWriteActivity.getString(R.string.ok), okListener);
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mWriteActivity.getString(R.string.cancel),
                                        (DialogInterface.OnClickListener) null);
                                dialog.show();
                            } else {
                                showSaveDirectoryChooser(isPasswordFile, false);
                            }
                        }
                    } else {
                        // Direct overwrite of the current path with the filter chosen above. save
                        // itself skips the write when nothing changed and the path is the same.
                        save(sessionManager.getFilePath(), false, filterType, isSaveAs);
                    }
                }
            }
            break;
        case 9999015:
            showSaveDirectoryChooser(isPasswordFile, false);
            break;
        case 9999016:
            showSaveDirectoryChooser(isPasswordFile, true);
            break;
        case 9999018:
            show1driveSaveDialog(false);
            break;
        case 9999020:
            sendAction();
            break;
        case 9999023:
            showPreferenceActivity();
            break;
        case 9999024:
            // The market state is prepared and the soft keyboard hidden before the purchase dialog
            // appears over the document.
            MarketPreparer.prepare(mWriteActivity);
            mWriteActivity.hideSoftKeyboard();
            MarketHelper.showPurchaseDialog(mWriteActivity, 2);
            break;
        case 9999025:
            showPropertiesActivity();
            break;
        case 9999028:
            showZoomDialogAction();
            break;
        case 9999029:
            tts();
            break;
        case 9999035:
            writeAttach();
            break;
        case 9999056:
            showReplaceViewAction();
            break;
        case 9999059:
            shareTextAction();
            break;
        case 9999060:
            shareShapeAction();
            break;
        case 9999061:
            shareChartAction();
            break;
        case 9999064:
            selectAll();
            break;
        case 9999066:
            goHelpPage();
            break;
        case 9999067:
            mWriteActivity.SetActivityHided(true);
            Intent home = IntentUtils.createAboutIntent(mWriteActivity);
            // The about screen takes the app-name string resource id as its title extra.
            home.putExtra("title", R.string.tfwrite);
            IntentUtils.startActivity(mWriteActivity, home);
            break;
        case 9999068:
            mWriteActivity.hideSoftKeyboard();
            showKitkatPrintDialog();
            break;
        case 9999069:
            SamsungUtils.editAction(mWriteActivity);
            break;
        case 9999070:
            // Resets the stored encoding immediately, without the confirmation that
            // showInitEncodingDialog shows, and then reports completion with a toast.
            WriteMaintainEncodingUtils.initEncodingFile(mWriteActivity.getDocumentSessionManager().getDocumentSession());
            String msg = mWriteActivity.getString(R.string.encoding_initailize_complete);
            mWriteActivity.getWriteUIManager().showToastMessage(msg);
            break;
        default:
            return;
        }
        // Only ids handled by the switch reach here. The status manager updates the UI for the id
        // that just ran.
        updateStatus(actionId);
    }

    /**
     * encoding 설정값 초기화
     */
    private void showInitEncodingDialog() {
        // Builds a yes/cancel dialog that shows the current encoding. Only "yes" resets the
        // session's stored encoding and shows the completion toast. The cancel and dismiss
        // listeners do nothing.
        AlertDialog.Builder ab = new AlertDialog.Builder(mWriteActivity);
        ab.setTitle(mWriteActivity.getString(R.string.encoding_initailize));

        String encoding = mWriteActivity.getEncoding();
        String info = "현재 인코딩 타입 : " + encoding;
        ab.setMessage("정말 초기화 하시겠습니까? \n" + info);

        ab.setPositiveButton(mWriteActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WriteMaintainEncodingUtils.initEncodingFile(mWriteActivity.getDocumentSessionManager()
                        .getDocumentSession());
                String msg = mWriteActivity.getString(R.string.encoding_initailize_complete);
                mWriteActivity.getWriteUIManager().showToastMessage(msg);
            }
        });

        ab.setNegativeButton(mWriteActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        ab.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        ab.show();
    }

    /**
     * Kitkat 버전 기본프린터를 출력하기 위한 action.
     */
    protected void showKitkatPrintDialog() {
        // The system print flow gets the document name and session through ActionArgs keys.
        // WriteKitkatPrintAction then supplies the page count and writes PDF pages on request.
        WriteKitkatPrintAction action = new WriteKitkatPrintAction(mWriteActivity, 0);
        Action.ActionArgs args = new Action.ActionArgs();
        args.put("document_name", mWriteActivity.getDocumentSessionManager().getFilename());
        args.put("document_session", mWriteActivity.getDocumentSessionManager().getDocumentSession());
        action.doIt(args);
    }

    protected boolean checkSupportedFilterType(int fileType, String ext) {
        boolean isDotxFile = ext.equals("dotx");
        // True for type 3 unless the extension is "dotx", for types 1 and 2 with any extension,
        // and for a "txt" extension with any type. For example, type 3 with "dotx" returns false,
        // and type 9 with "txt" returns true.
        return (!isDotxFile && fileType == 3)
                || fileType == 2 || fileType == 1
                || ext.equals("txt");
    }

    /**
     * 주어진 page들을 savePath 아래 PNG 파일로 그린다.
     *
     * @param pages
     *            저장할 page index array
     */
    protected void createTempPagesImageFiles(Integer[] pages, String savePath) {

        // Renders each listed page into savePath as "page_N.png", with N one-based. A page whose
        // file already exists is skipped. One bitmap is reused across pages until the needed size
        // changes.
        Bitmap bitmap;
        Bounds bound = new Bounds();
        FileOutputStream fos = null;
        boolean prevPortrait = true;
        int neededWidth, neededHeight;
        int prevNeededWidth = -1;
        int prevNeededHeight = -1;
        int bitmapWidth = -1;
        int bitmapHeight = -1;
        bitmap = null;
        try {
            for (int i = 0; i < pages.length; i++) {
                int pageIndex = pages[i];

                // Page index 0 becomes page_1.png. Existing files are left as they are, so a
                // repeated call only renders pages still missing.
                File file = new File(savePath, "page_" + (pageIndex + 1) + ".png");
                if (!file.exists()) {
                    fos = new FileOutputStream(file);

                    mNativeInterface.getPageBounds(mWriteActivity.getDocId(), pageIndex, bound);

                    // The longer side is scaled to 10000 px and the other keeps the page's aspect
                    // ratio. For example, bounds 600x800 are portrait, so width = 600*10000/800 =
                    // 7500 and the bitmap is 7500x10000.
                    final int MAX_BITMAP_SIZE = 10000;
                    boolean isPortrait = true;

                    if (bound.getWidth() <= bound.getHeight()) {
                        int width = (bound.getWidth() * MAX_BITMAP_SIZE) / bound.getHeight();
                        neededWidth = width;
                        neededHeight = MAX_BITMAP_SIZE;
                        isPortrait = true;
                    } else {
                        int height = (bound.getHeight() * MAX_BITMAP_SIZE) / bound.getWidth();
                        neededWidth = MAX_BITMAP_SIZE;
                        neededHeight = height;
                        isPortrait = false;
                    }

                    // in same size, does not need allocate decode buffer.
                    if (isPortrait != prevPortrait || neededWidth != prevNeededWidth
                            || neededHeight != prevNeededHeight) {
                        // The previous sizes start at -1, so the first rendered page always
                        // allocates a bitmap. Later pages with the same size and orientation draw
                        // into the existing one.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        // MAX_BITMAP_SIZE is in pixels already
                        bitmapWidth = neededWidth;
                        bitmapHeight = neededHeight;
                        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    }

                    mNativeInterface.drawPage(mWriteActivity.getDocId(), bitmap, pageIndex, bitmapWidth,
                            bitmapHeight);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    // Each page's stream is closed here. The finally block closes the last stream
                    // again, and that call has no further effect on a stream already closed.
                    fos.close();

                    prevNeededWidth = neededWidth;
                    prevNeededHeight = neededHeight;
                    prevPortrait = isPortrait;
                }

            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The shared bitmap is released once after the loop, or after an exception, whichever
            // ends the method.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the ones used to start each activity. 9999030 is preferences,
        // 9999015 and 9999016 are the save chooser (normal and PDF), 9999018 is the drive save
        // dialog, and 6516850 goes to startPrint.
        switch (requestCode) {
        case 9999030:
            mWriteActivity.updatePreferences();
            break;
        case 9999015:
            if (resultCode == Activity.RESULT_OK) {
                // When the chooser reports a board save, its extras are merged into the activity's
                // own intent so code that runs later can read them there.
                boolean canSaveToBoard = data.getBooleanExtra("is_save_to_board", false);
                if (canSaveToBoard) {
                    Intent i = mWriteActivity.getIntent();
                    i.putExtras(data);
                }
                // The chooser's selected radio id is the filter code, since
                // showSaveDirectoryChooser builds its items with filter codes as ids. This save
                // counts as save-as.
                save(data.getStringExtra("selected_dir"), true, data.getIntExtra("selected_radio_item_id", 0), false);
            } else {
                // A cancelled chooser calls cancelFinishing, so an activity that was waiting to
                // close after saving stays open.
                mWriteActivity.cancelFinishing();
            }
            break;
        case 9999016:
            if (resultCode == Activity.RESULT_OK) {
                boolean canSaveToBoard = data.getBooleanExtra("is_save_to_board", false);
                if (canSaveToBoard) {
                    Intent i = mWriteActivity.getIntent();
                    i.putExtras(data);
                }
                savsAsPDF(data.getStringExtra("selected_dir"), -1, -1);
            } else {
                mWriteActivity.cancelFinishing();
            }
            break;

        case 9999018:
            if (resultCode == Activity.RESULT_OK) {
                String path = IntentReader.readResultPathExtra(data);
                // No path means the drive dialog returned nothing usable, so nothing is saved and
                // finishing is not cancelled.
                if (path == null || path.isEmpty()) {
                    break;
                }

                // The extension is lower-cased, so "Report.DOC" gives "doc" and filter 151. An
                // extension not listed below keeps filter -1.
                String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();

                if (ext.equals("pdf")) {
                    boolean canSaveToBoard = data.getBooleanExtra("is_save_to_board", false);
                    if (canSaveToBoard) {
                        Intent i = mWriteActivity.getIntent();
                        i.putExtras(data);
                    }
                    savsAsPDF(path, -1, -1);
                } else {
                    int filterType = -1;
                    if (ext.equals("")) {
                        filterType = 161;
                    } else if (ext.equals("doc")) {
                        filterType = 151;
                    } else if (ext.equals("txt")) {
                        filterType = 182;
                    } else if (ext.equals("word")) {
                        filterType = 211;
                    }

                    save(path, true, filterType, false);

                    final ContextRegistry context = ContextRegistry.get(mWriteActivity);
                    // If a send was requested before saving, the original document is sent 1000 ms
                    // later and the flag is cleared, so it fires only once.
                    if (context.getBoolean("action.save.send")) {
                        mWriteActivity.getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                sendOriginalDocument();
                                context.put("action.save.send", new ContextValue(false));
                            }
                        }, 1000);
                    }
                }

            } else {
                mWriteActivity.cancelFinishing();
            }
            break;

        case 6516850:
            startPrint(data);
            break;
        }
    }

    /**
     * parses the page range of the user input and returns an Integer array.
     *
     * @throws NumberFormatException
     */
    protected Integer[] checkPrintRanges(String pageRange, int totalPages) {
        // Turns text such as "1,3-4" into zero-based page indices that are below totalPages, with
        // duplicates removed. Spaces are stripped first. A part that Integer.parseInt cannot read
        // throws NumberFormatException.
        List<Integer> pages = new ArrayList<Integer>();
        String rangeString = pageRange.replaceAll(" ", "");

        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(rangeString);
        if (!m.matches()) {
            throw new NumberFormatException();
        }

        // separate range string into small strings.
        // comma(,) seperates different ranges.
        String[] ranges = rangeString.split(",");
        // Each comma-separated part is either a single page or "from-to". For example, "2-4,7"
        // adds 1, 2, 3 and 6. A reversed part such as "5-3" adds nothing, because the loop starts
        // above its end.
        for (int i = 0; i < ranges.length; i++) {
            int midIndex = ranges[i].indexOf("-");
            if (midIndex != -1) {
                int fromPage = Integer.parseInt(ranges[i].substring(0, midIndex)) - 1;
                int toPage = Integer.parseInt(ranges[i].substring(midIndex + 1)) - 1;
                for (int j = fromPage; j <= toPage; j++) {
                    pages.add(j);
                }
            } else {
                pages.add(Integer.parseInt(ranges[i]) - 1);
            }
        }

        // remove duplicated pages.
        // e.g. 1, 5, 3, 3, 1, 4-6 => 0, 1, 2, 3, 4, 5
        Collections.sort(pages);
        // Removes indices at or past totalPages. The i-- re-checks the element that shifted into
        // the removed slot. For example, totalPages 5 and [1,4,5,7] leave [1,4].
        for (int i = 0; i < pages.size(); i++) {
            // pages starts from 0
            if (pages.get(i) >= totalPages) {
                pages.remove(i);
                i--;
            }
        }
        // Duplicates collapse in the HashSet. The array follows the set's iteration order.
        HashSet<Integer> hashSet = new HashSet<Integer>(pages);
        Integer[] uniquePages = new Integer[hashSet.size()];
        hashSet.toArray(uniquePages);
        return uniquePages;
    }

    @Override
    public TtsHelper getTtsHelper() {
        return mTtsHelper;
    }

    @Override
    public void updateStatus(int actionId) {
        // With no status manager the call does nothing.
        IWriteStatusManager statusManager = mWriteActivity.getWriteStatusManager();
        if (statusManager != null) {
            statusManager.updateUIStatus(actionId);
        }
    }

    protected Intent createPreferenceIntent() {
        // Subclasses can override this to use a different preferences screen. The constructor
        // calls it once.
        return new Intent(mWriteActivity, WriteViewerPreferences.class);
    }

    protected void tts() {
        mTtsHelper.speak();
    }

    protected void savsAsPDF(final String path, int saveProgressDlgMsg, int processingMsg) {
        // A null path saves nothing. The two int parameters are not read here.
        if (path == null) {
            return;
        }
        // The activity is notified of the target path before the save runs or is postponed.
        mWriteActivity.onPreSave(path);
        // While filtering or layout is still running, a progress dialog is shown and the save is
        // stored in mReserveSaveAsPdf instead of running now.
        if (mWriteActivity.isFiltering() || mWriteActivity.isLayouting() == true) {
            String msg = mWriteActivity.getResources().getString(R.string.write_preparing_to_save);
            mWriteActivity.getWriteUIManager().handleProgressDlg(170, -1, msg, false);
            mReserveSaveAsPdf = new Runnable() {

                @Override
                public void run() {
                    // The postponed save checks again before running, because by then the session
                    // may be gone or the activity finishing or destroyed.
                    if (mWriteActivity.getDocumentSessionManager() == null || mWriteActivity.isFinishing()
                            || mWriteActivity.getAPILevel().isActivityDestroyed()) {
                        return;
                    }
                    // The PDF goes to the activity's temporary save path, covering pages from 0 to
                    // the total page count. path is used only for onPreSave and the completion
                    // notice. Result 11 shows the cannot-create toast, and 10 sends the completion
                    // notice.
                    int res = mNativeInterface.saveAsPDF(mWriteActivity.getDocType(), mWriteActivity.getDocId(),
                            mWriteActivity.getTempSaveFilePath(), 0, mWriteActivity.getTotalPageCount(), true);

                    if (res == 11) {
                        Toast.makeText(mWriteActivity,
                                mWriteActivity.getResources().getString(R.string.write_cannot_create_pdf),
                                Toast.LENGTH_SHORT).show();
                    } else if (res == 10) {
                        if (FileTypes.isBranoniaInstalled(mWriteActivity)) {
                            BranoniaConnect.notifySaveCompleted(mWriteActivity, path);
                        }
                    }
                }

            };
        } else {
            // Same save and result handling as the postponed runnable, run at once because no
            // filtering or layout is pending.
            int res = mNativeInterface.saveAsPDF(mWriteActivity.getDocType(), mWriteActivity.getDocId(),
                    mWriteActivity.getTempSaveFilePath(), 0, mWriteActivity.getTotalPageCount(), true);

            if (res == 11) {
                Toast.makeText(mWriteActivity, mWriteActivity.getResources().getString(R.string.write_cannot_create_pdf),
                        Toast.LENGTH_SHORT).show();
            } else if (res == 10) {
                if (FileTypes.isBranoniaInstalled(mWriteActivity)) {
                    BranoniaConnect.notifySaveCompleted(mWriteActivity, path);
                }
            }
        }
    }

    protected void save(String path, final boolean isSaveAs, final int filterType, boolean isSaveToOnline) {
        // A null path means nothing was chosen, so nothing is saved and the save-online flag is
        // left unchanged.
        if (path == null) {
            return;
        }

        DocumentSessionManager sessionManager = mWriteActivity.getDocumentSessionManager();
        // The save-online flag is stored on the session before any branch, so it is set even when
        // no write happens.
        sessionManager.setSaveOnline(isSaveToOnline);
        String prevFilePath = sessionManager.getFilePath();
        // A write happens only when the document is modified or the target path differs. Otherwise
        // the file is treated as already saved.
        if (sessionManager.isModified() || !prevFilePath.equals(path)) {
            final String savePath = path;
            mWriteActivity.onPreSave(savePath);

            String saveExt = savePath.substring(savePath.lastIndexOf('.') + 1);
            // Saving to a .txt target first warns the user. Cancel drops the save. OK saves, and
            // on a plain save resets the stored encoding when it is set and not UTF-8.
            if (saveExt.equals("txt")) {

                AlertDialog saveTextWarningDialog = new AlertDialog.Builder(mWriteActivity).create();
                saveTextWarningDialog.setTitle(mWriteActivity.getApplicationName());
                saveTextWarningDialog.setMessage(mWriteActivity.getString(R.string.saving_text_file_warning));
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(savePath, filterType);
                        if (!isSaveAs) {
                            String encoding = mWriteActivity.getEncoding();
                            if (encoding != null && !encoding.equals("UTF-8")) {
                                WriteMaintainEncodingUtils.initEncodingFile(mWriteActivity.getDocumentSessionManager()
                                        .getDocumentSession());
                            }
                        }
                    }
                };

                saveTextWarningDialog.setButton(DialogInterface.BUTTON_POSITIVE, mWriteActivity.getString(R.string.ok), okListener);
                saveTextWarningDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mWriteActivity.getString(R.string.cancel),
                        (DialogInterface.OnClickListener) null);
                saveTextWarningDialog.show();
            } else {
                save(savePath, filterType);
            }
        } else {
            // Nothing needs writing, so only the saved-to toast shows. A pending send request
            // still fires 1000 ms later and is cleared, and the drive client, if installed, is
            // told the save is done.
            String msg = String.format(mWriteActivity.getString(R.string.msg_saved_to), path);
            mWriteActivity.getWriteUIManager().showToastMessage(msg);

            final ContextRegistry context = ContextRegistry.get(mWriteActivity);
            if (context.getBoolean("action.save.send")) {
                mWriteActivity.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sendOriginalDocument();
                        context.put("action.save.send", new ContextValue(false));
                    }
                }, 1000);
            }
            if (FileTypes.isBranoniaInstalled(mWriteActivity)) {
                BranoniaConnect.notifySaveCompleted(mWriteActivity, path);
            }
        }
    }

    private void save(String path, final int filterType) {
        // Does the actual write. An unmodified document going to the same extension is copied byte
        // for byte. Anything else is written by the native save on a background task.
        final DocumentSessionManager sessionManager = mWriteActivity.getDocumentSessionManager();

        String prevFilePath = sessionManager.getFilePath();
        // Extensions are compared exactly, so "doc" and "DOC" count as different and lead to a
        // native save.
        String prevExt = prevFilePath.substring(prevFilePath.lastIndexOf('.') + 1);
        String newExt = path.substring(path.lastIndexOf('.') + 1);

        /*
         * 변경 사항도 없고 저장하려는 파일 형식이 기존 형식과 같으면 단순히 파일을 복사한다.
         */
        if (!sessionManager.isModified() && prevExt.equals(newExt)) {
            try {
                // Copying skips the native filter, so onFilterEnded is called by hand to report
                // completion the way a filtered save would. An IOException is only logged and does
                // not trigger that call.
                StoragePaths2.copyFile(new File(prevFilePath), new File(path));

                mWriteActivity.onFilterEnded(1, mWriteActivity.getDocId(),
                        mWriteActivity.getDocType(), 9);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Author info is written into the document before the native save so the saved file
            // carries it.
            updateAuthorInfo();

            // The native save runs off the UI thread and writes to the activity's temporary save
            // path. The pre- and post-execute hooks are empty, so completion has to be reported
            // elsewhere.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Void doInBackground(Void... params) {
                    mNativeInterface.save(mWriteActivity.getDocType(), mWriteActivity.getDocId(),
                            mWriteActivity.getTempSaveFilePath(), filterType);
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                }
            }.execute((Void[]) null);
        }

        // A real path passed in for a content URI is moved into the session manager and removed
        // from the intent, so it is consumed by the first save only.
        Intent i = mWriteActivity.getIntent();
        String realpath = i.getStringExtra("local_contenturi_realpath");
        if (realpath != null) {
            sessionManager.setCachedFileRealpath(realpath);

            i.removeExtra("local_contenturi_realpath");
        }
    }

    private void writeAttach() {
        // Returns the activity's own intent with RESULT_OK and closes the activity.
        mWriteActivity.setResult(Activity.RESULT_OK, mWriteActivity.getIntent());
        mWriteActivity.finish();
    }

    private void showFinderViewAction() {
        // Opens find mode. If the bar is visible in find mode it hides. If it is hidden, or
        // showing in replace mode, it shows in find mode.
        FinderView finderView = mWriteActivity.getWriteUIManager().getFinderView();
        boolean isReplaceViewVisible = finderView.isReplaceBarVisible();
        finderView.setReplaceBarVisible(false);

        finderView.setVisibility(finderView.getVisibility() == View.VISIBLE && isReplaceViewVisible == false ? View.GONE : View.VISIBLE);

        // In SDK read-only mode, opening find also switches to full screen if not already there.
        if (mWriteActivity.isSDKMode() && mWriteActivity.getActionController().isReadOnlyMode()
                && !mWriteActivity.fullScreener.isFullScreen()) {
            mWriteActivity.fullScreener.setFullScreenMode(true);
        }
    }

    private void showReplaceViewAction() {
        // Mirror of find: the bar hides only when it is already visible in replace mode. Otherwise
        // it shows with the replace row.
        FinderView finderView = mWriteActivity.getWriteUIManager().getFinderView();
        boolean isReplaceViewVisible = finderView.isReplaceBarVisible();
        finderView.setReplaceBarVisible(true);

        finderView.setVisibility(finderView.getVisibility() == View.VISIBLE && isReplaceViewVisible ? View.GONE : View.VISIBLE);
    }

    private void startPrint(Intent data) {

    }

    private void showPropertiesActivity() {
        mWriteActivity.SetActivityHided(true);
        // The path comes from the launch intent first, and falls back to the session's rawFilePath
        // attribute when that gives null.
        String path = IntentUtils.getFilePath(mWriteActivity.getContentResolver(), mWriteActivity.getIntent());

        if (path == null) {
            path = (String) mWriteActivity.getDocumentSessionManager().getDocumentSession()
                    .getAttribute("rawFilePath");
        }

        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent i = IntentUtils.createPropertiesIntent(uri, mWriteActivity.getFileName(), mWriteActivity);
        mWriteActivity.startActivity(i);
    }

    protected void showSaveDirectoryChooser(boolean isPasswordFile, boolean isPdf) {
        // Opens the save-location chooser, either the format list or PDF only. Its result returns
        // to onActivityResult under request code 9999016 for PDF and 9999015 otherwise.
        mWriteActivity.SetActivityHided(true);

        Intent i = null;
        DocumentSessionManager sessionManager = mWriteActivity.getDocumentSessionManager();
        final String filePath = sessionManager.getFilePath();
        int requestCode = isPdf ? 9999016 : 9999015;

        String initDir;
        // New default-path files and board files start in the default folder with the current
        // filename. Any other file starts at its own path.
        if (sessionManager.shouldUseDefaultSavePath() || sessionManager.isBoardFile()) {
            initDir = StoragePaths2.getStorageRoot() + StoragePaths2.getDefaultFolder() + "/"
                    + sessionManager.getFilename();
        } else {
            initDir = filePath;
        }

        if (isPdf) {
            i = IntentUtils.createDirectoryChooserIntent(initDir, "pdf", mWriteActivity,
                    2, -1,
                    sessionManager.getFilename());
        } else {
            int fileType = sessionManager.getFileType();

            int sel;
            // Preselects the format matching the file type. Unlisted types, including 1, 5 and 27,
            // preselect filter 161.
            switch (fileType) {
            case 2:
            case 6:
                sel = 151;
                break;
            case 3:
            case 7:
                sel = 161;
                break;
            case 0:
                sel = 182;
                break;
            case 26:
                sel = 211;
                break;
            default:
                sel = 161;
                break;
            }
            SaveAsRadioItem[] items = null;
            if (mWriteActivity.getPackageName().endsWith("")) {
                items = new SaveAsRadioItem[] {
                        new SaveAsRadioItem(211, R.string.write_filter_type_word, ".word"),
                        new SaveAsRadioItem(151, R.string.write_filter_type_doc, ".doc"),
                        new SaveAsRadioItem(161, R.string.write_filter_type_docx, ""),
                        new SaveAsRadioItem(182, R.string.write_filter_type_txt, ".txt") };
            } else {
                items = new SaveAsRadioItem[] {
                        new SaveAsRadioItem(151, R.string.write_filter_type_doc, ".doc"),
                        new SaveAsRadioItem(161, R.string.write_filter_type_docx, ""),
                        new SaveAsRadioItem(182, R.string.write_filter_type_txt, ".txt") };
            }

            // The radio ids are filter codes, and onActivityResult passes them directly to save as
            // the filter type.
            i = IntentUtils.createSaveAsIntent(mWriteActivity, initDir, sel, items, 2);
        }

        // These extras are the same keys that getExtraSaveAs and getExtraExit read from
        // ActionArgs.
        i.putExtra("write.action.save.saveas", true);
        i.putExtra("write.action.save.exit", true);
        // For password files, the chooser starts only after the user confirms the lost-password
        // message. This path returns without hiding the soft keyboard.
        if (isPasswordFile) {
            final Intent saveDialogIntent = i;
            final int saveRequestCode = requestCode;
            AlertDialog dialog = new AlertDialog.Builder(mWriteActivity).create();
            dialog.setMessage(mWriteActivity.getString(R.string.msg_lost_password));
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentUtils.startActivityForResult(mWriteActivity, saveDialogIntent, saveRequestCode);
                }
            };

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, mWriteActivity.getString(R.string.ok), okListener);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mWriteActivity.getString(R.string.cancel),
                    (DialogInterface.OnClickListener) null);
            dialog.show();
            return;
        }

        mWriteActivity.hideSoftKeyboard();

        IntentUtils.startActivityForResult(mWriteActivity, i, requestCode);
    }

    private void show1driveSaveDialog(boolean isPdf) {

        Intent i = null;
        // Opens the drive client's save-as screen. Its result comes back to onActivityResult under
        // request code 9999018.
        DocumentSessionManager sessionManager = mWriteActivity.getDocumentSessionManager();

        final String filePath = sessionManager.getFilePath();
        if (filePath == null || filePath.isEmpty()) {
            return;
        }

        String fileName = new File(filePath).getName();
        // The hint is the parent folder without its trailing slash. For example,
        // "/sdcard/Docs/report.doc" gives name "report.doc" and hint "/sdcard/Docs".
        String hint = filePath.substring(0, filePath.lastIndexOf(fileName) - 1);

        if (fileName == null || fileName.isEmpty() || hint == null || hint.isEmpty()) {
            return;
        }

        // A name with no dot, or only a leading dot like ".notes", gives no dialog. Otherwise the
        // extension is removed, so "report.doc" is offered as "report".
        if (fileName.lastIndexOf('.') <= 0) {
            return;
        }

        fileName = fileName.substring(0, fileName.lastIndexOf('.'));

        String[] items = null;
        int defaultItem = -1;

        // PDF offers one format. The other case lists formats with a default index for the format
        // preselected in the list.
        if (isPdf) {
            items = new String[] { "pdf" };
            defaultItem = 0;
        } else {
            if (mWriteActivity.getPackageName().endsWith("")) {
                items = new String[] { "word", "doc", "", "txt" };
                defaultItem = 2;
            } else {
                items = new String[] { "doc", "", "txt" };
                defaultItem = 1;
            }
        }

        // New default-path files and board files get no folder hint, so the client picks its own
        // location.
        if (sessionManager.shouldUseDefaultSavePath() || sessionManager.isBoardFile()) {
            hint = null;
        }

        // Certain app package names set a matching drive client package id before the intent is
        // built. Other package names leave it unchanged.
        if (mWriteActivity.getPackageName().equals("com.branonia.tfoffice")) {
            BranoniaConnect.setPackageId("com.branonia.drive");
        } else if (mWriteActivity.getPackageName().equals("com.branonia.tfoffice.playsw")) {
            BranoniaConnect.setPackageId("kr.playsw.drive");
        } else if (mWriteActivity.getPackageName().equals("com.tf.thinkdroid.fibercorp")) {
            BranoniaConnect.setPackageId("ar.com.fibercorp.storagedrivebox");
        } else if (mWriteActivity.getPackageName().equals("com.tf.thinkdroid.editor.ir")) {
            BranoniaConnect.setPackageId("ir.lordedor.drive");
        }

        // Several formats use the list overload with a default index, and a single format uses the
        // single-extension overload.
        if (items.length > 1) {
            i = BranoniaConnect.createSaveAsIntent(fileName, items, defaultItem, hint);
        } else if (items.length == 1) {
            i = BranoniaConnect.createSaveAsIntent(fileName, items[0], hint);
        }

        mWriteActivity.startActivityForResult(i, 9999018);
    }

    private void sendAction() {
        // Modified documents ask first. "Send with save" sets the send flag, clears the exit flag
        // and opens the save chooser. "Send without save" shares the file as it is on disk. Cancel
        // does nothing.
        if (mWriteActivity.getDocumentSessionManager().isModified()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mWriteActivity);
            builder.setTitle(R.string.share);
            builder.setMessage(R.string.msg_ask_to_memo_save_before_send);

            builder.setPositiveButton(R.string.sendwithsave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ContextRegistry context = ContextRegistry.get(mWriteActivity);
                    // The flags are stored in ContextRegistry because the save finishes later in
                    // another callback, which reads "action.save.send" to decide whether to send.
                    context.put("action.save.exit", new ContextValue(false));
                    context.put("action.save.send", new ContextValue(true));
                    performAction(9999015, null);
                }
            });

            builder.setNeutralButton(R.string.sendwithoutsave, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendOriginalDocument();
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            sendOriginalDocument();
        }
    }

    /**
     * 원본 파일을 공유한다.
     */
    @Override
    public void sendOriginalDocument() {
        Uri uri = mWriteActivity.getIntent().getData();
        String filename = mWriteActivity.getFileName();
        // A file: URI is converted to a content URI through the app's file provider and given read
        // permission, so the receiving app can open it. Start failures are only logged.
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            Uri contentUri = TFFileProvider.getUriForFile(mWriteActivity,
                    FileProviderUtils.getAuthority(mWriteActivity), file);
            Intent i = IntentUtils.createSendIntent(mWriteActivity, contentUri, filename);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mWriteActivity.SetActivityHided(true);

            try {
                IntentUtils.startActivity(mWriteActivity, i);
            } catch (Exception e) {
                Log.e("SEND", e.getMessage());
            }
        } else {
            // Content and other URIs are shared as they are, with no extra permission flag and no
            // try block around the start.
            final Intent i = IntentUtils.createSendIntent(mWriteActivity, uri, filename);
            mWriteActivity.SetActivityHided(true);
            IntentUtils.startActivity(mWriteActivity, i);
        }
    }

    private File saveFileFromContentProvider(AbstractWriteActivity activity, Uri uri, String mime) {
        File file = null;
        // Copies a content URI into a temp file under the storage path's "tmp" folder. mkdir does
        // nothing if the folder already exists.
        File dir = new File(activity.getFileStoragePath(), "tmp");
        dir.mkdir();
        // The URI string, with '/' replaced by '_', becomes the temp file prefix. The suffix comes
        // from the MIME type.
        String prefix = uri.toString().replace('/', '_');
        String sufix = getSuffixFromMimeType(mime);
        try {
            file = File.createTempFile(prefix, sufix, dir);
            InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            OutputStream outputStream = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns 0 or -1.
            for (int read = inputStream.read(buf); read > 0; read = inputStream.read(buf)) {
                outputStream.write(buf, 0, read);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        // Returns null only if createTempFile itself failed. A later IO error still returns the
        // file, possibly partly written.
        return file;
    }

    private String getSuffixFromMimeType(String mime) {
        // A null MIME type and any unmatched type both give ".word". The checks run in order, and
        // the first substring match wins.
        if (mime == null)
            return ".word";

        if (mime.contains("openxmlformats-officedocument.wordprocessingml.document")) {
            return "";
        } else if (mime.contains("openxmlformats-officedocument.wordprocessingml.template")) {
            return ".dotx";
        } else if (mime.contains("text/plain")) {
            return ".txt";
        } else if (mime.contains("")) {
            return "";
        } else if (mime.contains("msword")) {
            return ".doc";
        } else if (mime.contains("")) {
            return ".dot";
        } else if (mime.contains("application/hword")) {
            return ".word";
        }

        return ".word";
    }

    private void showPreferenceActivity() {
        // Preferences return under request code 9999030, which makes onActivityResult reload
        // preferences.
        mWriteActivity.SetActivityHided(true);
        IntentUtils.startActivityForResult(mWriteActivity, mPreferenceIntent, 9999030);
    }

    protected void showPrintDialog() {

    }

    /**
     * Background print job. It shows a spinner, renders each requested page to a PNG or a picture
     * file under mImagePath, sends them to the print service, and shows a toast on failure or
     * cancellation.
     */
    private class AsyncPrintTask extends AsyncTask<Boolean, Integer, Integer> {

        /**
         * Result codes returned by doInBackground. Only RESULT_OK avoids the failure toast.
         */
        private static final int RESULT_OK = 1;

        private static final int RESULT_CANCEL = 21;

        private static final int RESULT_FAIL = 11;

        private ProgressDialog mProgressDialog;

        Integer[] printRange;

        Bundle printOptions;

        String mImagePath;

        String prefix;

        com.softwareimaging.print.service.a printJob;

        PrintClient printClient;

        public AsyncPrintTask(Integer[] pages, Bundle options, String imagePath) {
            printRange = pages;
            printOptions = options;
            mImagePath = imagePath;
            prefix = "write";
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed by touch. The key listener below makes Back cancel
            // the task instead.
            mProgressDialog = new ProgressDialog(mWriteActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }

            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mProgressDialog.isShowing()) {
                        // cancel(true) interrupts the task. The page loop also checks isCancelled
                        // after each page.
                        cancel(true);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            Bitmap bitmap = null;
            int resultCode = RESULT_OK;
            Bounds bound = new Bounds();
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            boolean prevPortrait = true;
            int prevWidth = -1;
            int prevHeight = -1;
            int bitmapWidth = -1;
            int bitmapHeight = -1;
            // API level 18 이상은 skia picture, 그 미만은 png image로 인쇄한다.
            boolean useSkia = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
            // API 18 and above renders pages as picture files, and lower versions render them as
            // PNG bitmaps.
            try {
                DocumentSessionManager smgr = mWriteActivity.getDocumentSessionManager();
                String jobName = smgr.getFilename();
                // New files print under their name without the extension, for example
                // "Untitled.doc" prints as "Untitled".
                if (smgr != null && smgr.isNewFile()) {
                    jobName = jobName.substring(0, jobName.lastIndexOf("."));
                }

                printClient = new PrintClient(mWriteActivity);
                PrintClient.PAGE_PRINT_SERVICE = "com.softwareimaging.print.service.domp.apc.PAGEPRINT";
                printJob = printClient.connect(5000L).a(printOptions, jobName);

                printJob.a();
                final String message = mWriteActivity.getString(R.string.msg_printing, jobName);

                mWriteActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mProgressDialog.setMessage(message);
                    }
                });

                // Each index in printRange is rendered and submitted in order. A page whose file
                // already exists is not rendered or submitted again.
                for (int i = 0; i < printRange.length; i++) {
                    int pageIndex = printRange[i];

                    if (!useSkia) {
                        Log.d(AsyncPrintTask.class.getName(), "print png image");
                        // Files are named with a five-digit one-based page number. For example,
                        // index 2 gives "write00003.png".
                        File file = new File(mImagePath, String.format(prefix + "%05d.png", (pageIndex + 1)));
                        if (!file.exists()) {
                            mNativeInterface.getPageBounds(mWriteActivity.getDocId(), pageIndex, bound);

                            int width = bound.getWidth();
                            int height = bound.getHeight();
                            boolean isPortrait = width <= bound.getHeight();

                            // The bitmap is reallocated only when width, height or orientation
                            // changes. The -1 starting sizes force an allocation for the first
                            // page.
                            if (isPortrait != prevPortrait || width != prevWidth || height != prevHeight) {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                                // DIP to PX
                                bitmapWidth = (int) UnitConverter.dipToPx(width);
                                // Page bounds are in dip and converted to pixels, so the PNG
                                // matches the page at screen density.
                                bitmapHeight = (int) UnitConverter.dipToPx(height);
                                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                                prevWidth = width;
                                prevHeight = height;
                                prevPortrait = isPortrait;
                            }

                            mNativeInterface.drawPage(mWriteActivity.getDocId(), bitmap, pageIndex, bitmapWidth,
                                    bitmapHeight);

                            fos = new FileOutputStream(file);
                            bos = new BufferedOutputStream(fos);

                            // The PNG is written straight to fos. Both streams are then closed for
                            // this page.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                            bos.close();
                            fos.close();

                            printJob.a(file.getAbsolutePath(), 0);
                        }
                    } else {
                        Log.d(AsyncPrintTask.class.getName(), "print skia image");
                        // The picture path has the native side write the page file directly, with
                        // no bitmap in between.
                        File file = new File(mImagePath, String.format(prefix + "%05d.skia", (pageIndex + 1)));
                        if (!file.exists()) {
                            mNativeInterface.getPageBounds(mWriteActivity.getDocId(), pageIndex, bound);
                            String filePath = file.getAbsolutePath();
                            mNativeInterface.savePicturePage(mWriteActivity.getDocId(), filePath, pageIndex, bound.getWidth(), bound.getHeight());
                            printJob.a(filePath, 1);
                        }

                    }
                    // Cancellation is checked only between pages, so a page already being rendered
                    // finishes first.
                    if (isCancelled()) {
                        resultCode = RESULT_CANCEL;
                        if (DebugFlags.isEnabled()) {
                            Log.d(AsyncPrintTask.class.getName(), "print canceled on exporting images.");
                        }
                        break;
                    }
                }
            } catch (Throwable e) {
                if (DebugFlags.isEnabled()) {
                    Log.d(AsyncPrintTask.class.getName(), "print fail on exporting images.", e);
                }
                // Any Throwable, including connection or native errors, ends the run with
                // RESULT_FAIL.
                resultCode = RESULT_FAIL;
            } finally {
                // Streams, the bitmap, the print job and the client connection are released on
                // every exit path, whether the run succeeded, failed or was cancelled.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (printJob != null) {
                    try {
                        printJob.b();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (printClient != null) {
                    printClient.disconnect();
                }

            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Any result other than OK, including cancel, shows a fixed failure toast.
            if (result != RESULT_OK) {
                if (DebugFlags.isEnabled()) {
                    Log.d(AsyncPrintTask.class.getName(), "fail to print.");
                }
                String errorMsg = "The operation failed. Please try again.";

                mWriteActivity.getWriteUIManager().showToastMessage(errorMsg);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // On cancel, the rendered page folder is deleted along with its contents, and the
            // spinner is closed.
            File tmpFile = new File(mImagePath);
            deleteRecursively(tmpFile);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        /**
         * Deletes the files under f, then f itself. A file that cannot be deleted is marked for
         * deletion on exit. The return value reports only whether f itself was deleted.
         */
        private boolean deleteRecursively(File f) {
            if (!f.exists()) {
                return true;
            }

            File[] files = f.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
            }

            final boolean result = f.delete();
            if (result) {
                f.deleteOnExit();
            }
            return result;
        }

    }

    private void showZoomDialogAction() {
        // Lists "fit to screen width" followed by the configured zoom levels. Choosing an entry
        // applies it through changeZoom.
        AlertDialog.Builder builder = new AlertDialog.Builder(mWriteActivity);

        builder.setTitle(R.string.zoom);

        // get zoom values from values folder.
        int[] zoomValues = mWriteActivity.getResources().getIntArray(R.array.write_zoom_values);
        // Row 0 is fit-width and rows 1 onward map to the zoom array. The five fixed labels
        // require the array to have at least five values.
        String[] zoomDisplay = new String[zoomValues.length + 1];
        zoomDisplay[0] = mWriteActivity.getString(R.string.write_fit_to_screen_width);
        zoomDisplay[1] = mWriteActivity.getResources().getString(R.string.scale25);
        zoomDisplay[2] = mWriteActivity.getResources().getString(R.string.scale50);
        zoomDisplay[3] = mWriteActivity.getResources().getString(R.string.scale75);
        zoomDisplay[4] = mWriteActivity.getResources().getString(R.string.scale100);
        zoomDisplay[5] = mWriteActivity.getResources().getString(R.string.scale200);

        builder.setItems(zoomDisplay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                float zoom;

                // Fit-width is passed as -1, which changeZoom also uses to reset the horizontal
                // scroll to 0. The fitted-zoom flag records which mode is active.
                if (which == 0) {
                    // Fit to screen width
                    zoom = -1;
                    changeZoom(zoom);
                    mWriteActivity.setFittedZoomStatus(true);
                } else {
                    // Row "which" uses array entry which-1 as a percentage. For example, a value
                    // of 50 gives zoom 0.5f.
                    zoom = mWriteActivity.getResources().getIntArray(R.array.write_zoom_values)[which - 1] / 100f;
                    changeZoom(zoom);
                    mWriteActivity.setFittedZoomStatus(false);
                }
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Uses the action bar selector for the list and keeps the dialog full screen.
        dialog.getListView().setSelector(mWriteActivity.getResources().getDrawable(R.drawable.actionbar_item_bg));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
    }

    public void applyStyle(int indexStyle) {
    }

    private void findDefinitionInWiki() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The lookup URL uses the device locale's language and the selected text.
        String lang = mWriteActivity.getResources().getConfiguration().locale.getLanguage();
        String word = mNativeInterface.getSelectedText(mWriteActivity.getDocId());

        // A selection longer than 200 characters is refused with a toast. A null selection is not
        // refused here.
        if (word != null && word.length() > 200) {
            mWriteActivity.getWriteUIManager().showToastMessage(mWriteActivity.getString(R.string.msg_dictionary_too_many_selection));
            return;
        }

        Uri data = Uri.parse("http://" + lang + ".wiktionary.org/wiki/" + word);
        intent.setData(data);
        mWriteActivity.SetActivityHided(true);
        mWriteActivity.startActivity(intent);
    }

    private void findDefinitionInBaidu() {
        // ActivityRunner runs this lookup. It applies the same 200-character limit before opening
        // a view intent for the selected word.
        ActivityRunner.run(mWriteActivity, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String word = mNativeInterface.getSelectedText(mWriteActivity.getDocId());

                if (word != null && word.length() > 200) {
                    mWriteActivity.getWriteUIManager().showToastMessage(
                            mWriteActivity.getString(R.string.msg_dictionary_too_many_selection));
                    return;
                }

                Uri data = Uri.parse("" + word);
                intent.setData(data);
                mWriteActivity.SetActivityHided(true);
                mWriteActivity.startActivity(intent);
            }
        });
    }

    private void findDefinition() {
        // Looks up the selected text in an in-app dictionary popup and places the popup near the
        // selection on screen, avoiding the selection when it can.
        WriteInterface nativeInteface = mNativeInterface;
        int docId = mWriteActivity.getDocId();
        Range selectedRange = new Range();
        nativeInteface.getRange(docId, selectedRange);
        // No selection, or an empty one, means no lookup.
        if (!selectedRange.mValid || selectedRange.mStart == selectedRange.mEnd) {
            return;
        }
        String word = nativeInteface.getText(mWriteActivity.getDocId(), selectedRange.mStart, selectedRange.mEnd
                - selectedRange.mStart);
        if (word == null) {
            word = "";
        } else {
            word = word.trim();
        }
        if (word.length() > 0) {
            DictionaryPopup dictionaryPopup = new DictionaryPopup(mWriteActivity);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mWriteActivity
                    .getApplicationContext());
            // The dictionary language comes from the stored preference and defaults to English.
            // valueOf throws if the stored string is not a Languages name.
            IDicContentHelper.Languages defaultLanguage = IDicContentHelper.Languages.ENGLISH;
            String strBaseLang = prefs.getString("write_pref_key_dictionary_language", defaultLanguage.toString());
            IDicContentHelper.Languages baseLang = IDicContentHelper.Languages.valueOf(strBaseLang);
            dictionaryPopup.lookupTask = dictionaryPopup.new DictionaryLookupTask(dictionaryPopup, baseLang, word);

            Bounds start = new Bounds();
            Bounds end = new Bounds();
            boolean startVisible = nativeInteface.modelToScreen(docId, true, start);
            boolean endVisible = nativeInteface.modelToScreen(docId, false, end);

            // The popup appears only when both ends of the selection are visible on screen.
            if (!startVisible || !endVisible) {
                return;
            }

            View anchor = mWriteActivity.getWriteView();
            int[] viewLoc = new int[2];
            anchor.getLocationOnScreen(viewLoc);

            int popupWidth = (int) PopupResources.getPopupWidth();
            int popupHeight = (int) PopupResources.getPopupHeight();
            int parentW = anchor.getMeasuredWidth();
            int parentH = anchor.getMeasuredHeight();
            int wordWidth;
            int wordLeft;
            int x, y;
            // A selection spanning lines uses the first line's content width, clipped to the view.
            // A single-line selection uses the distance between its two ends.
            if (start.getTop() != end.getTop()) {
                int lineWidth = Math.round(UnitConverter.dipToPx(nativeInteface.getLineContentWidth(docId,
                        selectedRange.mStart)));
                wordLeft = Math.max(0, viewLoc[0] + start.getLeft());
                wordWidth = Math.min(wordLeft + lineWidth, parentW) - wordLeft;
            } else {
                wordLeft = Math.max(0, viewLoc[0] + start.getLeft());
                int wordRight = Math.min(viewLoc[0] + end.getLeft(), parentW);
                wordWidth = wordRight - wordLeft;
            }
            // A narrow word near the left or right edge gets the popup beside it. Right is tried
            // first, then left, then flush against the right edge. Vertically it aligns with the
            // word when it fits below.
            if (wordWidth <= popupWidth && (wordLeft <= popupWidth || parentW - wordLeft - wordWidth <= popupWidth)) {
                int wordTop = viewLoc[1] + start.getTop();
                int spaceBot = parentH - wordTop;
                int spaceRt = parentW - wordLeft - wordWidth;

                if (spaceRt >= popupWidth) {
                    x = wordLeft + wordWidth;
                } else if (wordLeft >= popupWidth) {
                    x = wordLeft - popupWidth;
                } else {
                    x = parentW - popupWidth;
                }

                if (spaceBot >= popupHeight) {
                    y = viewLoc[1] + start.getTop();
                } else if (wordTop >= popupHeight) {
                    y = viewLoc[1] + start.getTop() - popupHeight + start.getHeight();
                } else {
                    y = (parentH - popupHeight) / 2;
                }
            } else {
                // Otherwise the popup is centered on the word and goes below it, or above if it
                // does not fit below. If neither fits, the side placement is used.
                x = (wordWidth - popupWidth) / 2 + wordLeft;
                int wordTop = viewLoc[1] + start.getTop();
                int spaceBot = parentH - wordTop + start.getHeight();
                if (spaceBot >= popupHeight) {
                    y = viewLoc[1] + start.getBottom();
                } else if (wordTop >= popupHeight) {
                    y = wordTop - popupHeight;
                } else {
                    int spaceRt = parentW - wordLeft - wordWidth;

                    if (spaceRt >= popupWidth) {
                        x = wordLeft + wordWidth;
                    } else if (wordLeft >= popupWidth) {
                        x = wordLeft - popupWidth;
                    } else {
                        x = parentW - popupWidth;
                    }

                    if (spaceBot + start.getHeight() >= popupHeight) {
                        y = viewLoc[1] + start.getTop();
                    } else if (wordTop + start.getHeight() >= popupHeight) {
                        y = viewLoc[1] + start.getBottom();
                    } else {
                        y = (parentH - popupHeight) / 2;
                    }
                }
            }

            dictionaryPopup.lookupTask.execute();
            dictionaryPopup.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }

    }

    protected void changeZoom(float newZoom) {
        // Keeps the point at the screen center fixed while zooming. It converts the center to
        // document units at the old zoom, applies the new zoom, then scrolls so that point is
        // centered again.
        float curZoom = mNativeInterface.getZoom(mWriteActivity);
        mNativeInterface.getPosition(mWriteActivity, mZoomPos);

        final float[] displaySize = DisplayUtils.getScreenSize(mWriteActivity);
        int centerX = 0, centerY = 0;
        boolean isSystemActionBarVisible = mWriteActivity.getActionBar().isShowing();
        boolean isFullScreenMode = mWriteActivity.fullScreener.isFullScreen();
        // In full screen with the system action bar showing, the action bar and status bar heights
        // are taken off the height used to find the vertical center.
        if (isSystemActionBarVisible && isFullScreenMode) {
            centerX = 0;
            centerY = mWriteActivity.getActionBar().getHeight() + DisplayUtils.getStatusBarHeight(mWriteActivity);
        } else {
            centerX = 0;
            centerY = 0;
        }

        float halfWidth = displaySize[0] / 2f;
        float halfHeight = (displaySize[1] - centerX - centerY) / 2f;

        // Document coordinate at the screen center. Taking the dip/px factor as 1, with pos.x 0,
        // half width 360 and zoom 1, this gives 360.
        float layoutStartX = UnitConverter.pxToDip(halfWidth) / curZoom;
        float layoutStartY = UnitConverter.pxToDip(halfHeight) / curZoom;

        float pageFirstPosX = UnitConverter.pxToDip(mZoomPos.x) / curZoom;
        float pageFirstPosY = UnitConverter.pxToDip(mZoomPos.y) / curZoom;

        layoutStartX = pageFirstPosX + layoutStartX;
        layoutStartY = pageFirstPosY + layoutStartY;

        mWriteActivity.setShowZoomToastState(true);
        // The applied zoom is read back because the native side may adjust the requested value,
        // for example for fit-width (-1).
        mNativeInterface.changeZoom(mWriteActivity, newZoom);

        float appliedZoom = mNativeInterface.getZoom(mWriteActivity);

        float modifiedLayoutStartX = UnitConverter.pxToDip(halfWidth) / appliedZoom;
        float modifiedLayoutStartY = UnitConverter.pxToDip(halfHeight) / appliedZoom;

        // Continuing the example, zooming to 2 gives a scroll x of (360-180)*2 = 360, so document
        // x 360 stays at the center. Fit-width always scrolls x back to 0.
        if (newZoom == -1) {
            mZoomPos.x = 0;
        } else {
            mZoomPos.x = UnitConverter.dipToPx((layoutStartX - modifiedLayoutStartX)) * appliedZoom;
        }
        mZoomPos.y = UnitConverter.dipToPx(layoutStartY - modifiedLayoutStartY) * appliedZoom;
        ((WriteViewerUIManager) mWriteActivity.getWriteUIManager()).setShowPageToastState(false);

        mNativeInterface.moveTo(mWriteActivity, mZoomPos);
    }

    private void goHelpPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Picks one of two help URL resources depending on the default locale's language, then
        // opens it in a viewer.
        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();

        Uri data;

        if (language.equals("")) {
            data = Uri.parse(mWriteActivity.getResources().getString(R.string.url_help_ko));
        } else {
            data = Uri.parse(mWriteActivity.getResources().getString(R.string.url_help));
        }

        intent.setData(data);
        mWriteActivity.SetActivityHided(true);
        mWriteActivity.startActivity(intent);
    }

    private void shareTextAction() {
        // Shares the current text selection as plain text.
        String text = mNativeInterface.getSelectedText(mWriteActivity.getDocId());
        Intent i = IntentUtils.createSendIntent(mWriteActivity, "text/plain", text, null);
        IntentUtils.startActivity(mWriteActivity, i);
    }

    private void shareShapeAction() {
        ShapeInfo curShape = new ShapeInfo();
        mNativeInterface.getSelectedShapeInfo(mWriteActivity.getDocId(), curShape);

        // A shape with zero or negative size is not shared.
        if ((curShape.mW <= 0) || (curShape.mH <= 0)) {
            return;
        }

        final float maxAreaInMM = 500000f;

        float reqW = curShape.mW + curShape.mExtentW;
        float reqH = curShape.mH + curShape.mExtentH;

        // 면적이 너무 크면 bitmap 크기를 줄인다.
        float area = reqW * reqH;
        // Large shapes are scaled down evenly so the area stays under the cap, in the same units
        // as the shape size. For example, 1000x1000 gives a ratio of about 0.707, so about
        // 707x707, which keeps the aspect ratio.
        if (area > maxAreaInMM) {
            float ratio = (float) Math.sqrt((maxAreaInMM / area));

            if ((reqW > 0) && (reqH > 0)) {
                reqW = reqW * ratio;
                reqH = reqH * ratio;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap((int) reqW, ((int) reqH), Bitmap.Config.ARGB_8888);
        boolean result = mNativeInterface.drawShape(mWriteActivity.getDocId(), bitmap, curShape.mId, reqW, reqH);
        if (result) {
            // With file provider support, the PNG goes to the share folder under a timestamp name
            // and is shared through a content URI with read permission. Otherwise it goes to the
            // session work folder and is shared as a file: URI.
            if (CapabilityFlags.supportsFileProvider()) {
                try {
                    String dir = StoragePaths2.getShareDir(mWriteActivity);
                    String fileName = System.currentTimeMillis() + ".png";
                    File file = new File(dir, fileName);
                    if (!file.exists()) {
                        StoragePaths2.ensureDirectory(dir);
                        file.createNewFile();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    // PNG ignores the quality value, so 0 still gives a lossless image.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    bos.close();
                    Uri uri = TFFileProvider.getUriForFile(mWriteActivity,
                            FileProviderUtils.getAuthority(mWriteActivity), file);
                    Intent i = IntentUtils.createSendIntent(mWriteActivity, "image/png", null, uri);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        IntentUtils.startActivity(mWriteActivity, i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String dir = mWriteActivity.getDocumentSessionManager().getDocumentSession().getWorkDirPath() + "/";
                String fileName = System.currentTimeMillis() + ".png";
                File file = new File(dir, fileName);
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    bos.close();
                    Uri uri = Uri.fromFile(file);
                    Intent i = IntentUtils.createSendIntent(mWriteActivity, uri, fileName);
                    IntentUtils.startActivity(mWriteActivity, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The bitmap is released whether or not drawing or sharing worked.
        bitmap.recycle();

    }

    private void shareChartAction() {
    }

    private void selectAll() {
        // After selecting everything, the text-selection context menu is shown and the view
        // redrawn so the highlight appears.
        mNativeInterface.selectAll(mWriteActivity.getDocType(), mWriteActivity.getDocId());

        mWriteActivity.getWriteUIManager().getContextMenuHandler()
                .showContextMenuOnTextSelection(8, WriteEventHandler.SelectionState.NONE);

        mWriteActivity.getWriteView().invalidate();
    }

    /**
     * A null args object or a missing key gives false. A value that is not a Boolean would fail
     * the cast.
     */
    public static boolean getExtraExit(Action.ActionArgs args) {
        if (args != null) {
            if (args.containsKey("write.action.save.exit")) {
                return (Boolean) args.get("write.action.save.exit");
            }
        }
        return false;
    }

    /**
     * Stores the exit flag under the same key the save chooser intent uses.
     */
    public static void setExtraExit(Action.ActionArgs args, boolean value) {
        args.put("write.action.save.exit", value);
    }

    /**
     * Same lookup rule as getExtraExit, for the save-as flag.
     */
    public static boolean getExtraSaveAs(Action.ActionArgs args) {
        if (args != null) {
            if (args.containsKey("write.action.save.saveas")) {
                return (Boolean) args.get("write.action.save.saveas");
            }
        }
        return false;
    }

    public static void setExtraSaveAs(Action.ActionArgs args, boolean value) {
        args.put("write.action.save.saveas", value);
    }

    protected void startAutoSave(final int saveFilterType, final boolean isSaveToOnline) {
        // Saves without asking for a location. New, template and type-1 files get a fresh unique
        // path in the default folder. Any other file overwrites its current path.
        WriteInterface nativeInterface = mNativeInterface;
        DocumentSessionManager sessionManager = mWriteActivity.getDocumentSessionManager();
        String filename = sessionManager.getFilename();
        // ext keeps its leading dot, for example ".doc", because it is appended directly to the
        // base name below.
        String ext = filename.substring(filename.lastIndexOf("."), filename.length());
        boolean isNew = sessionManager.getFileType() == 1;

        boolean shouldShowSaveAsDialog = true;
        String path = null;
        if (sessionManager.isNewFile() || sessionManager.isTemplateFile() || isNew) {
            // 저장 할 상위 디렉토리 지정
            String baseDirPath = (StoragePaths2.getStorageRoot() + StoragePaths2.getDefaultFolder()) + "/";
            String baseName = filename.substring(0, filename.lastIndexOf("."));

            if (isNew) {
                ext = ".word";
            } else {
                // Non-type-1 new or template files are named after the document's first line,
                // taken from the first 70 characters up to a newline with leading spaces removed.
                // An empty line keeps the filename's base name.
                String line = nativeInterface.getText(mWriteActivity.getDocId(), 0, 70);
                int newlineIndex = line.indexOf('\n');
                if (newlineIndex != -1) {
                    line = line.substring(0, newlineIndex);
                }
                if (line.length() > 0) {
                    line = line.replaceAll("", "");
                    if (line.startsWith(" ")) {
                        line = line.replaceFirst("[ ]+", "");
                    }
                }
                if (line.length() > 0) {
                    baseName = line;
                }
            }

            // Numbers are appended until a free name is found. For example, if "Letter.word"
            // exists, it tries "Letter1.word", then "Letter2.word".
            int count = 0;
            File newFile = new File(baseDirPath + baseName + ext);
            while (newFile.exists()) {
                count++;
                newFile = new File(baseDirPath + baseName + count + ext);
            }

            path = newFile.getPath();
        } else { // Overwrite the existing file
            // Overwriting keeps the existing path, and save is told this is not a save-as.
            shouldShowSaveAsDialog = false;
            path = sessionManager.getFilePath();
        }

        save(path, shouldShowSaveAsDialog, saveFilterType, isSaveToOnline);
    }

    @Override
    public Object getFinderViewAction(int id) {
        // Recreates the find state if it was cleared, so the finder view always gets an action.
        if (mFindContext == null) {
            mFindContext = new FindContext(mWriteActivity, mNativeInterface);
        }
        // the finder view's listeners; the action bar's search view takes the find context's own
        return mFindContext.getDefaultFinderAction(id);
    }

    @Override
    public FindContext getFindContext() {
        return mFindContext;
    }

    /**
     * Lets the system print service print the document by having the native side write the
     * requested pages as PDF. The canvas drawing hook is empty.
     */
    class WriteKitkatPrintAction extends PdfPrintAction {

        public WriteKitkatPrintAction(AbstractWriteActivity activity, int type) {
            super(activity, 0);
        }

        @Override
        public boolean canExportPdf() {
            return true;
        }

        @Override
        public void exportPdfFile(final TreeSet<Integer> pages, final String currentFile,
                final CancellationSignal cancellationSignal) {
            mWriteActivity.setSaveForPrint(true);
            // TreeSet iterates in ascending order, so the page array goes to the native side
            // sorted.
            int[] targetPages = new int[pages.size()];
            int i = 0;

            for (int page : pages) {
                targetPages[i] = page;
                i += 1;
            }

            // The save-for-print flag stays set for the duration of the native PDF write. Result
            // 12 shows the not-enough-space toast.
            int res = mNativeInterface.savePDFPages(mWriteActivity.getDocType(), mWriteActivity.getDocId(),
                    currentFile, targetPages, false, cancellationSignal);
            if (res == 12) {
                mWriteActivity.getWriteUIManager().showToastMessage(mWriteActivity.getString(R.string.msg_not_enough_sdcard_space));
            }
            mWriteActivity.setSaveForPrint(false);
        }

        @Override
        public void draw(final int currentPage, final Canvas canvas, final PrintAttributes attributes) {
        }

        @Override
        public int getTotalPage(final PrintAttributes.MediaSize mediaSize) {
            // The page count does not depend on the requested media size.
            return mWriteActivity.getTotalPageCount();
        }

        @Override
        public PrintAttributes.MediaSize getPreparedMediaSize() {
            // Returns null for the prepared media size, and isSameDirectionWithMedia reports false
            // for every page.
            return null;
        }

        @Override
        public boolean isSameDirectionWithMedia(final int page, final boolean landscape) {
            return false;
        }
    }

    /**
     * Lets other code replace or clear the postponed PDF save stored by savsAsPDF.
     */
    public void setReserveSaveAsPdfRunnable(Runnable runnable) {
        this.mReserveSaveAsPdf = runnable;
    }

    public Runnable getReserveSaveAsPdfRunnable() {
        return mReserveSaveAsPdf;
    }

    public List<TextToSpeech.EngineInfo> getEngines(){
        return mTtsHelper.getEngines();
    }

    public void updateAuthorInfo() {
        // Writes the device user's name into the document info before a native save.
        if(mWriteActivity == null) {
            return;
        }

        /* Phone User name 가져와 현재 문서의 Author 변경하기 */
        String tfAuthor = DisplayUtils.getUserName(mWriteActivity);

        mNativeInterface.getDocInfo(mWriteActivity.getDocId(), 6);
        DocumentSessionManager sessionManager = mWriteActivity.getDocumentSessionManager();

        // New and template documents also get the name in info slot 0. Every document gets it in
        // slot 6.
        if (sessionManager != null && (sessionManager.isNewFile() || sessionManager.isTemplateFile())) {//신규파일, 템플릿파일인 경우
            mNativeInterface.setDocInfo(this.mWriteActivity.getDocId(), 0, tfAuthor);
        }

        mNativeInterface.setDocInfo(mWriteActivity.getDocId(), 6, tfAuthor);

    }
}
