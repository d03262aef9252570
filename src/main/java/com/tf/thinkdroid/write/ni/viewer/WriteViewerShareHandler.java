/*
 * Exports the open document on background tasks and hands the result to another app through a send
 * intent. exportPDF runs a PdfExporter that has the WriteInterface save a PDF into the share
 * directory, while exportImage renders pages to PNG files through PageImageMaker and then either
 * sends those PNGs or packs them into one zip and sends that. Every exporter reports to a Handler
 * callback that shows and dismisses the one shared ProgressDialog, and pressing back on that
 * dialog cancels whichever exporter fields are set. When CapabilityFlags.supportsFileProvider() is
 * true, results go out as provider content URIs with read permission granted; otherwise they go
 * out as file URIs.
 */
package com.tf.thinkdroid.write.ni.viewer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.tf.base.CapabilityFlags;
import com.tf.ni.Bounds;
import com.tf.thinkdroid.common.concurrent.BackgroundTask;
import com.tf.thinkdroid.common.concurrent.TaskCallback.SimpleTaskCallback;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.MimeTypes;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteFilterListener;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.util.WriteMemoryMonitor;
import com.seltatec.io.EntryNames;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WriteViewerShareHandler {

    private AbstractWriteActivity activity;
    /**
     * One dialog serves every export; each export method resets its style and message before
     * starting its task.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the most recently started exporter so the back handler can cancel it; a new export
     * replaces it and nothing in this class sets it back to null.
     */
    private PdfExporter pdfExporter;
    private BackgroundTask<Object, Integer, Object> imageExporter;

    public WriteViewerShareHandler(AbstractWriteActivity activity) {
        this.activity = activity;
        // Back is handled on the UI thread, so cancelling a task and dismissing the dialog happen
        // there even if back arrives from elsewhere.
        mProgressDialog = new ProgressDialog(activity) {
            @Override
            public void onBackPressed() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	// Every exporter that is set is cancelled. The dialog is dismissed even if
                    	// nothing was running.
                    	if (pdfExporter != null) {
                    		pdfExporter.cancel();
                    	}
                    	if (imageExporter != null) {
                    		imageExporter.cancel(true);
                    	}
                    	mProgressDialog.dismiss();
                    }
                });
            }
        };
        mProgressDialog.setCancelable(true);
    }

    public void exportPDF() {
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        String fileName = activity.getFileName();
        String savingMessage = activity.getString(R.string.msg_saving_general);
        // The file name must contain a dot, because lastIndexOf returns -1 otherwise and substring
        // throws; for example "report.docx" gives "report" and then "report.pdf".
        String baseName = fileName.substring(0, fileName.lastIndexOf("."));
        
        final String pdfName = baseName + ".pdf";
        mProgressDialog.setMessage("'" + pdfName + "' " + savingMessage);

        String targetPath = StoragePaths2.getShareDir(activity) + pdfName;
        pdfExporter = new PdfExporter(activity);
        // Passing false means the dialog is dismissed when the task ends but the activity stays
        // open.
        pdfExporter.addListener(new Handler(false));
        pdfExporter.execute(activity, targetPath);
    }
    
    /**
     * Renders pages of one document into PNG files in a directory, publishing progress through the
     * owning ImageExporter and reusing a single bitmap while page sizes repeat.
     */
    private static class PageImageMaker {
        private WriteInterface writeInterface;
        private AbstractWriteActivity activity;
        ImageExporter asyncTask;
        private Bitmap pageBitmap;
        private String directory;
        private int dpi;
        private Bounds pageBounds;
        private int docId;
        private int prevWidth;
        private int prevHeight;

        public PageImageMaker(ImageExporter asyncTask, AbstractWriteActivity activity, WriteInterface writeInterface,
                int docId, boolean isHiQuality, String directory) {
            this.activity = activity;
            this.asyncTask = asyncTask;
            this.writeInterface = writeInterface;
            this.docId = docId;
            // High quality renders at 150 dpi and normal quality at 72, which scales every pixel
            // size computed in make.
            dpi = isHiQuality ? 150 : 72;
            this.directory = directory;
            pageBounds = new Bounds();
        }

        /**
         * Returns true only if every page was written and the task was not cancelled; files
         * written before a failure, low memory or cancellation are still added to fileList.
         */
        public boolean make(int pageStart, int pageEnd, List<File> fileList) {
            boolean succeed = true;
            WriteMemoryMonitor monitor = activity.getMemoryMonitor();
            if (monitor != null) {
                // The memory monitor limit is raised to 500 for the export and set back to 400 on
                // both the low-memory exit and the normal exit.
                monitor.setLimitedMemory(500);
                monitor.onResume();
            }

            for (int i = 0; i < pageEnd; i ++) {
                // Memory is checked before each page is rendered, so a low-memory stop leaves the
                // pages already written in fileList.
                if (activity.isLowMemory()) {
                	activity.showLowMemoryDlg();

                    if (monitor != null) {
                        monitor.onPause();
                        monitor.setLimitedMemory(400);
                    }
                    return false;
                }
                writeInterface.getPageBounds(docId, i, pageBounds);

                // Page bounds are divided by 1440 and multiplied by dpi; for example a bounds
                // width of 12240 gives 12240 * 72 / 1440 = 612 pixels at 72 dpi and 1275 at 150
                // dpi.
                int width = (int) (pageBounds.getWidth() * dpi / 1440.0);
                int height = (int) (pageBounds.getHeight() * dpi / 1440.0);

                // A new ARGB_8888 bitmap is made only on the first page or when the size differs
                // from the previous page, so a document of equal-sized pages draws every page into
                // one bitmap.
                if (width != prevWidth || height != prevHeight || pageBitmap == null) {
                    if (pageBitmap != null) {
                        pageBitmap.recycle();
                    }

                    pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    prevWidth = width;
                    prevHeight = height;
                }
                writeInterface.drawPage(docId, pageBitmap, i, width, height);
                // The file name comes from the current time in milliseconds, so files sort in the
                // order pages were written.
                String fileName = System.currentTimeMillis() + ".png";
                File pngFile = new File(directory, fileName);
                try {
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(pngFile));
                    // PNG is lossless, so the quality argument of 0 does not reduce image quality.
                    pageBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                    out.close();
                    fileList.add(pngFile);

                } catch (Exception e) {
                    e.printStackTrace();
                    succeed = false;
                }
                // Cancellation is checked after a page is saved, so the page being drawn when
                // cancel arrives is still written and listed.
                if(asyncTask.isCancelled()) {
                    succeed = false;
                    break;
                }
                
                // Progress carries the zero-based page index just finished.
                asyncTask.updateProgress(i);
            }

            if (monitor != null) {
                monitor.onPause();
                monitor.setLimitedMemory(400);
            }
            return succeed;
        }
    }

    /**
     * With isAll true each page image is sent separately; otherwise the pages are zipped into a
     * file named after the document in the share directory and that zip is sent.
     */
    public void exportImage(boolean isAll, boolean isHiQuality) {
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String processName = activity.getString(R.string.msg_saving_general);
        mProgressDialog.setMessage(processName);

        String directory = StoragePaths2.getShareDir(activity);
        String fileName = activity.getFileName();

        if (isAll) {
            imageExporter = new IndividualImageExporter();
            imageExporter.addListener(new Handler(false));
            imageExporter.execute(activity, isHiQuality, directory);
        } else {
            // For "report.docx" this gives "report.zip" appended to the share directory string.
            String zipedImgFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".zip";
            String zipPath = directory + zipedImgFileName;
            imageExporter = new ImagesZipExporter();
            imageExporter.addListener(new Handler(false));
            imageExporter.execute(activity, isHiQuality, directory, zipPath);
        }
    }
    
    /**
     * Gives PageImageMaker access to publishProgress, which BackgroundTask keeps protected, so
     * page indices reach the Handler's onProgressUpdate.
     */
    abstract class ImageExporter extends BackgroundTask<Object, Integer, Object> {
        public void updateProgress(int pageIndex) {
            publishProgress(pageIndex);
        }
    }
    
    class IndividualImageExporter extends ImageExporter {
        
        /**
         * Expects the activity, the quality flag and the output directory, in that order; any
         * other argument count ends the task without output.
         */
        @Override
        protected Object doInBackground(Object... vars) {
            if(vars.length != 3)
                return null;
            
            try{
                AbstractWriteActivity activity = (AbstractWriteActivity) vars[0];
                int docId = activity.getDocId();
                WriteInterface writeInterface = activity.getWriteInterface();
                boolean isHiQuality = (Boolean) vars[1];
                String directory = (String) vars[2];
                
                List<File> tempFiles = new ArrayList<File>();
                PageImageMaker imageMaker = new PageImageMaker(this, activity, writeInterface, docId, isHiQuality, directory);
                // Nothing is sent unless every page rendered, and a document with zero pages
                // produces an empty list and sends nothing.
                if(imageMaker.make(0, activity.getTotalPageCount(), tempFiles)) {
                    // It can be a zero-page document.
                    if(tempFiles.size() > 0) {
                        ArrayList<Uri> uriList = new ArrayList<Uri>();
                        Uri uri;
                        File file;
                        for(File tmp : tempFiles) {
                            uri = Uri.fromFile(tmp);
                            uriList.add(uri);
                        }
                        if(!isCancelled()) {
                            // When CapabilityFlags.supportsFileProvider() is true, file URIs are replaced by provider
                            // content URIs and read permission is granted to the receiving app.
                            // Otherwise plain file URIs are sent.
                            if (CapabilityFlags.supportsFileProvider()){
                                ArrayList<Uri> contentUris = new ArrayList<Uri>();
                                for (int i = 0; i < uriList.size(); ++i) {
                                    uri = uriList.get(i);
                                    // Each file URI is turned back into a File through its path so
                                    // the provider can issue a content URI for the same file.
                                    file = new File(uri.getPath());
                                    uri = TFFileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(activity), file);
                                    contentUris.add(uri);
                                }
                                Intent intent = IntentUtils.createSendIntent(activity, contentUris, null, "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    IntentUtils.startActivity(activity, intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Without provider support the PNG MIME type is used and the
                                // document file name is passed along with the file URIs.
                                Intent intent = IntentUtils.createSendIntent(activity, uriList, activity.getFileName(), "image/png");
                                IntentUtils.startActivity(activity, intent);
                            }
                        }
                    }
                }
                
            }catch(Exception e){
                // Any failure, including a bad cast of the arguments or a failure to start the
                // chooser, is only printed and the task returns null.
                e.printStackTrace();
            }
            return null;
        }
    }
    
    class ImagesZipExporter extends ImageExporter {
        
        @Override
        protected Object doInBackground(Object... vars) {
            // Expects the activity, the quality flag, the directory for page images and the full
            // zip path.
            if(vars.length != 4)
                return null;
            
            AbstractWriteActivity activity = (AbstractWriteActivity) vars[0];
            int docId = activity.getDocId();
            WriteInterface writeInterface = activity.getWriteInterface();
            boolean isHiQuality = (Boolean) vars[1];
            String directory = (String) vars[2];
            String zipPath = (String) vars[3];
            
            boolean succeed = false;
            List<File> tempFiles = new ArrayList<File>();
            PageImageMaker imageMaker = new PageImageMaker(this, activity, writeInterface, docId, isHiQuality, directory);
            if(imageMaker.make(0, activity.getTotalPageCount(), tempFiles)) {
                File zipFile = new File(zipPath);
                // zip a image here
                FileOutputStream fos = null;
                ZipOutputStream zos = null;
                try {
                    fos = new FileOutputStream(zipFile);
                    zos = new ZipOutputStream(fos);
    
                    FileInputStream reader = null;
                    // Entry numbers start at 1 and follow the order of tempFiles, so the first
                    // page becomes "write_page_1.png".
                    int index = 1;
                    boolean finished = true;
                    for(File file : tempFiles) {
                        try {
                            reader = new FileInputStream(file);
                            String entryId = String.valueOf(index++);
                            ZipEntry entry = new ZipEntry("write_page_" + entryId + ".png");
                            zos.putNextEntry(entry);
                            EntryNames.copy(reader, zos);
                        } catch (IOException e) {
                            // A page that cannot be read or copied is logged and skipped, leaving
                            // an empty or partial entry while the remaining pages are still added.
                            Log.w("WriteViewerShareHandler", e.getMessage(), e);
                        } finally {
                            EntryNames.closeQuietly(reader);
                        }
                        // Cancelling between entries stops zipping and leaves succeed false, so
                        // the partial zip is not sent.
                        if(isCancelled()) {
                            finished = false;
                            break;
                        }
                    }
                    // Closing here writes the zip's central directory before succeed is set; the
                    // quiet close in finally covers paths where an exception skipped it.
                    zos.close();
                    succeed = finished;
                } catch (FileNotFoundException e) {
                    Log.w("WriteViewerShareHandler", e.getMessage(), e);
                } catch (IOException e) {
                    Log.w("WriteViewerShareHandler", e.getMessage(), e);
                } finally {
                    EntryNames.closeQuietly(zos);
                }
            
                // The zip is sent only when it was completed without cancellation or stream
                // errors.
                if(succeed) {
                    String name = zipFile.getName();
                    Uri uri = Uri.fromFile(zipFile);
                    
                    if (CapabilityFlags.supportsFileProvider()) {
                        File file = new File(zipFile.getPath());
                        String ext = StoragePaths2.getExtension(file.getPath());
                        MimeTypes.getMimeType(ext);
                        String authority = FileProviderUtils.getAuthority(activity);
                        uri = TFFileProvider.getUriForFile(activity, authority, file);
                        Intent intent = IntentUtils.createSendIntent(activity, uri, name);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            IntentUtils.startActivity(activity, intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = IntentUtils.createSendIntent(activity, uri, name);
                        IntentUtils.startActivity(activity, intent);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Sends one finished file to another app, using a provider content URI with read permission
     * when supported and a file URI otherwise; failures to start the intent are only printed.
     */
    protected void sendResultFile(String fileName, String targetPath) {
        File tpath = new File(targetPath);
        Uri uri = Uri.fromFile(tpath);

        if (CapabilityFlags.supportsFileProvider()) {
            File file = new File(tpath.getPath());
            String ext = StoragePaths2.getExtension(file.getPath());
            MimeTypes.getMimeType(ext);
            String authority = FileProviderUtils.getAuthority(activity);
            uri = TFFileProvider.getUriForFile(activity, authority, file);
            Intent intent = IntentUtils.createSendIntent(activity, uri, fileName);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                IntentUtils.startActivity(activity, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final Intent intent;
            try {
                intent = IntentUtils.createSendIntent(activity, uri, fileName);
                IntentUtils.startActivity(activity, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the document as PDF through the WriteInterface on a background thread, receiving
     * filter progress as a WriteFilterListener and sending the file when the save finishes
     * uncancelled.
     */
    class PdfExporter extends BackgroundTask<Object, Integer, Object> implements WriteFilterListener {
        private AbstractWriteActivity activity;
        /**
         * Set by cancel only when the task was actually cancelled, and read after the save to
         * decide whether to send the file.
         */
        private boolean canceled = false;

        public PdfExporter(AbstractWriteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFilterStarted(int docType, int docId) {
        }

        @Override
        public void onFiltering(int docType, int percent) {
            // Filter percent goes straight to the dialog as progress, unlike the image exporters,
            // which publish page indices.
            publishProgress(percent);
        }

        @Override
        public void onFilterEnded(int result) {
        }

        @Override
        protected Object doInBackground(Object... vars) {
            if (vars.length != 2){
                    return null;
            }

            // The activity is registered for filter callbacks for the whole save, and the finally
            // block below removes it on every exit path.
            activity.setFilterListener(this);
            try {
                activity = (AbstractWriteActivity) vars[0];
                int docType = activity.getDocType();
                int docId = activity.getDocId();
                WriteInterface writeInterface = activity.getWriteInterface();
                String targetPath = (String) vars[1];

                // Sync export mode is switched on only around the saveAsPDF call.
                activity.setSyncExportMode(true);

                // Saves pages from 0 up to the total page count into targetPath.
                int ret = writeInterface.saveAsPDF(docType, docId, targetPath, 0, activity.getTotalPageCount(), false);

                activity.setSyncExportMode(false);
                // check and report not enough memory
                if (ret == 12) {
                	// The toast must be shown on the UI thread, and returning here means no file
                	// is sent.
                	activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
		                    activity.getWriteUIManager().showToastMessage(
		                    		activity.getString(R.string.msg_not_enough_memory));
						}
					});
                    return null;
                }

                // A cancel during the save stops sending the file even if saveAsPDF returned
                // normally.
                if (!canceled){
                        sendResultFile(activity.getFileName(), targetPath);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            finally {
            	activity.setFilterListener(null);
            }
            return null;
        }

        /**
         * The native filter is only asked to stop when the background task accepted the cancel
         * request.
         */
        public void cancel() {
            if (super.cancel(true)) {
                int docType = activity.getDocType();
                int docId = activity.getDocId();
                WriteInterface writeInterface = activity.getWriteInterface();

                writeInterface.requestStopFiltering(docType, docId);
                canceled = true;
            }
        }
    }

    /**
     * Callback shared by all exporters that ties task lifecycle to the shared dialog; the exit
     * flag decides whether the activity finishes afterwards.
     */
    class Handler extends SimpleTaskCallback<Integer, Object> {
        private boolean exit;
        
        Handler(boolean exit){
            this.exit = exit;
        }
        
        @Override
        public void onPreExecute() {
            // The dialog is shown through the activity's handler so the show runs on the thread
            // that handler is bound to.
            activity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.show();                    
                }
            });
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onProgressUpdate(Integer... pageIndex) {
            // Receives a page index from the image exporters and a percent from PdfExporter.
            mProgressDialog.setProgress(pageIndex[0]);
        }

        @Override
        public void onPostExecute(Object result) {
            activity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    // Every Handler made in this class passes false, so after an export the
                    // activity stays open.
                    if(exit){
                        activity.finish();
                    }
                }
            });
        }
    }
}
