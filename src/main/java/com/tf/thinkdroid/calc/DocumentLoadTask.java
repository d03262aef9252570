package com.tf.thinkdroid.calc;

import android.content.DialogInterface;
import android.os.Message;

import com.tf.common.api.DocumentHandle;
import com.tf.common.drm.DRMException;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.framework.context.ExtendedDocumentContext;
import com.tf.common.framework.context.ImportErrorInfo;
import com.tf.common.framework.context.ImportErrorInfoList;
import com.tf.common.framework.documentloader.DocumentInfo;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.common.framework.documentloader.OnDocumentLoadListener;
import com.tf.cvcalc.doc.CompoundDocument;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.dex.ImportFactory;
import com.tf.cvcalc.doc.dex.ImportInfo;
import com.tf.cvcalc.doc.exception.CVPasswordCheckException;
import com.tf.cvcalc.doc.exception.IllegalPasswordException;
import com.tf.io.FilePath;
import com.tf.spreadsheet.doc.MetricsProvider;
import com.tf.spreadsheet.filter.ConversionException;
import com.tf.spreadsheet.filter.FileFilterContext;
import com.tf.spreadsheet.filter.ImportFilter;
import com.tf.thinkdroid.calc.util.ErrorLogger;
import com.tf.thinkdroid.common.dialog.InputDialog;
import com.tf.thinkdroid.common.widget.TextImportDialog;
import com.seltatec.io.BinarySource;
import com.seltatec.io.RoBinary;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;

/**
 * Loads a workbook on a worker thread. When a password or text-import settings are needed, it
 * posts to the UI and blocks the worker with ThreadSignal until a dialog callback wakes it.
 */
public final class DocumentLoadTask implements DialogInterface.OnCancelListener,
        DocumentLoader, InputDialog.ApprovalListener {
    protected String filePath;
    protected String password;
    protected boolean filtered = false;
    protected boolean finished = false;
    protected Workbook document = null;
    
    /**
     * the thread with which the loading is executed.
     */
    protected Thread loadThread;
    
    /**
     * the result of load.
     */
    protected LoadResult loadResult;
    
    /**
     * the parent activity.
     */
    protected CalcViewerActivity activity;
    
    protected boolean cancelledFlag = false;
    
    private final List<OnDocumentLoadListener> loaders;
    private int[] buffer;
    private SoftReference<int[]> softBuffer; 
    
    /**
     * Constructor
     */
    public DocumentLoadTask(CalcViewerActivity activity, List<OnDocumentLoadListener> loaderList) {
    	this.activity = activity;
        this.loaders = loaderList;
        
        // 1024 * 1000 ints is 1,024,000 ints, about 4 MB. The soft array of 102,400 ints (about
        // 400 KB) may be reclaimed by the GC under memory pressure.
        buffer = new int[1024 * 1000];
        int length =  1024 * 100;
        int[] softArray = new int[length];
        softBuffer = new SoftReference<int[]>(softArray);
        
    }

    @Override
    public final List<OnDocumentLoadListener> getLoaders() {
        return loaders;
    }

    @Override
    public final DocumentHandle createDocument() {
        document = new Workbook();
        return document;
    }

    /**
     * After the loading is done, check the loading result.
     * If it isn't done normally, return a result with the proper error code.
     */
    @Override
    public LoadResult loadDocument(DocumentHandle documentHandle, String filePath, int type) {
        DocumentContext docContext = DocumentContext.get(documentHandle);
        // The document's context must be an ExtendedDocumentContext, or this cast throws.
        if (((ExtendedDocumentContext)docContext).getBooleanAttribute("dialogCancelEvent")) {
            return new LoadResult(false, documentHandle, type, 1008, null);
        }

        if (type == 206) {
            return reportRefused(new LoadResult(false, documentHandle, type, 1003, null));
        }

        if (type == 214 || type == 213) {
            return reportRefused(new LoadResult(false, documentHandle, type, 1002, null));
        }
        
        Workbook workBook = (Workbook) documentHandle;
        DocumentContext dc = DocumentContext.get(workBook);
        DocumentInfo docInfo = dc.getDocumentInfo();
        FilePath fp = new FilePath(filePath);
        FileFilterContext fileNoticeContext = new FileFilterContext(fp);       
        
        // A text data setter is attached only when document info exists, for example from
        // prepareTextImport; the hint inside it may be null.
        if (docInfo != null) {
            ImportInfo hint = (ImportInfo) docInfo.getProperty("text import hint");
            fileNoticeContext.putAttribute("importControl",
                    ImportFactory.getInstance().createTextFileDataSetter(workBook, hint, fp));
        }
        
        this.activity.addFlag(2);

        int id = dc.getDocumentType();
        loadThread = Thread.currentThread();
        filtered = false;
        BinarySource source = dc.getSource();
        // Uses this.filePath, set through setFilePath by the text import dialog, not the filePath
        // parameter.
        ImportFilter.Loader calcFilter = CalcViewerActivity.createDefaultController().createFilter(source, id, this.filePath, workBook);
        
        try {
            // A compound document is created only when the workbook has none yet.
            if (workBook.getCompoundDocument() == null) {
                CompoundDocument compoundDocument = new CompoundDocument(workBook);
            }
            
            calcFilter.setFileFilterContext(fileNoticeContext);
            filtered = applyFilter(calcFilter, dc);
            notifyLoaded(workBook);
        } catch (CVPasswordCheckException ex) {
            // On a password check failure the UI is sent message 259, and this worker blocks until
            // onApproved wakes it with the password or onCancel wakes it to end the load.
            Message message = Message.obtain();
            message.what = 259;
            this.activity.getHandler().sendMessage(message);
            
            //wait to get the password
            workerThread = Thread.currentThread();
            ThreadSignal.await(Thread.currentThread());
            if (userCancelled) {
                return new LoadResult(false, documentHandle, type, 1008, null);
            }
            
            //re-try
            try {
                // Only one retry is made: a wrong password here returns the same code as an
                // IllegalPasswordException on the first attempt.
                fileNoticeContext.password = this.password;
                calcFilter.setFileFilterContext(fileNoticeContext);
                filtered = applyFilter(calcFilter, dc);
                notifyLoaded(workBook);
            } catch (IllegalPasswordException ex2) {
                // the screen is told, as of any other error; with the password given it is 1012
                handleLoadError(ex2);
            } catch (Throwable ex2) {
                handleLoadError(ex2);
            }
        } catch (IllegalPasswordException ex) {
            return new LoadResult(false, documentHandle, type, 1012, null);
        } catch (OutOfMemoryError ex) {
            handleLoadError(ex);
        } catch (Throwable ex) {
            handleLoadError(ex);
        } finally {
            // finished is set on every path, including the returns inside the catch blocks.
            this.finished = true;
        }

        // Holds whatever notifyLoaded or handleLoadError stored last.
        return loadResult;
    }
    
    /**
     * Apply the filter to the document.
     */
    private boolean applyFilter(ImportFilter.Loader calcFilter, DocumentContext dc) throws IOException {
        this.filtered = calcFilter.doFilter();
        if (!this.filtered) {
            DocumentContext.remove(document);
        } else {
            int filterID = calcFilter.getPreferredExportFilterID();
            // Written to the activity's current book, not to the workbook passed to the filter.
            activity.getBook().getCompoundDocument().properties.put("int FilterID", new Integer(
                    filterID));
            List list = calcFilter.getUnSupportedList();
            if (list != null && list.size() > 0) {
                // New errors come first, followed by any errors already in the context; the merged
                // list replaces the context's list.
                ImportErrorInfoList errorInfoContainer = new ImportErrorInfoList();
                for (int i = 0; i < list.size(); i++) {
                    errorInfoContainer.add((ImportErrorInfo) list.get(i));
                }

                ImportErrorInfoList containerInContext = dc.getImportErrors();
                if (containerInContext != null && !containerInContext.isEmpty()) {
                    for (Iterator iter = containerInContext.iterator(); iter.hasNext();) {
                        errorInfoContainer.add((ImportErrorInfo) iter.next());
                    }
                }

                dc.setImportErrors(errorInfoContainer);
            }

            // Store the password in the document context
            dc.setPassword(password);
        }

        return this.filtered;
    }
    
    /**
     * Builds a success result from the workbook's own document type, then sends message 256 with
     * the workbook to the activity's handler.
     */
    private void notifyLoaded(Workbook workBook) {
        int type = DocumentContext.get(workBook).getDocumentType();
        this.loadResult = new LoadResult(true, workBook, type, 0, null);
        Message message = Message.obtain();
        message.what = 256;
        message.obj = workBook;
        this.activity.getHandler().sendMessage(message);
    }
    
    /**
     * On out-of-memory, the handler gets message 8 and the worker blocks until woken, then reports
     * this.document as loaded. Any other error posts 512 and builds an error result.
     */
    private void handleLoadError(Throwable ex) {
        Message message = Message.obtain();
        if (ex instanceof OutOfMemoryError) {
            message.what = 8;
            this.activity.getHandler().sendMessage(message);
            
            workerThread = Thread.currentThread();
            ThreadSignal.await(Thread.currentThread());
            
            this.notifyLoaded(this.document);
        } else {
            message.what = 512;
            this.activity.getHandler().sendMessage(message);
            
            this.loadResult = this.createErrorResult(ex);
        }
        // loadThread is cleared on every error path.
        loadThread = null;
    }
    /**
     * A format that is refused before any filter runs is told to the screen as the load errors are
     * (message 512, then the stored result), since the import's return value is not read.
     */
    private LoadResult reportRefused(LoadResult result) {
        this.loadResult = result;
        this.finished = true;
        Message message = Message.obtain();
        message.what = 512;
        this.activity.getHandler().sendMessage(message);
        return result;
    }

    /**
     * Create the error load result with the Throwable
     * @param e the error
     * @return the error load result
     */
    public LoadResult createErrorResult(Throwable e) {
        ErrorLogger.logError("error on reading document", e);
        
        DocumentContext dc = DocumentContext.get(document);
        int type = dc.getDocumentType();
        
        LoadResult result = null;
        if (e instanceof DRMException) {
            result = new LoadResult(false, document, type, 1004, e);
        } else if (this.password != null) {
            result = new LoadResult(false, document, type, 1012, e);
        } else if (e instanceof FileNotFoundException) {
            DocumentContext docContext = DocumentContext.get(document);
            if (docContext.getFileName() == null) {
                docContext.setFileName(dc.getFileName());
            }

            result = new LoadResult(false, document, type, 1007, e);
        } else if (e instanceof ConversionException) {
	        // Conversion error type 6 maps to 1003, the same code as the type 206 early exit;
	        // every other type maps to 1006.
	        int resultCode =
	            ((ConversionException)e).errorType == 6 ? 
	            1003 : 1006 ;
            result = new LoadResult(false, document, type, resultCode, e);
        } else {
            result = new LoadResult(false, document, type, 1006, e);
        }
        return result;
    }
    
    /**
     * Get Calc's symbolic file type of a passed file path.
     */
    @Override
    public int getFilterType(String filePath, RoBinary data, BinarySource bs) {
        return ImportFactory.getInstance().getFilterTypeByRoBinary(filePath, data, bs);
    }
    
    /**
     * For TextImportHint initialization and setting, we pop up the TextImport Dialog.
     * @return DocumentInfo
     */
    @Override
    public DocumentInfo prepareTextImport(final RoBinary data, int fileType) {
        DocumentInfo docInfo = new DocumentInfo();
        // Only file types 211 and 212 open the dialog; any other value returns an empty
        // DocumentInfo.
        if (fileType == 212
        		|| fileType == 211) {
            // The dialog must be shown on the UI thread while this worker blocks. OK stores the
            // chosen path and wakes the worker; cancel finishes the activity and wakes it to return
            // null, which ends the load as cancelled.
            this.workerThread = Thread.currentThread();
            // The file type presets the delimiter (comma for 211, tab for 212); the dialog
            // changes it as the user chooses.
            final ImportInfo info = ImportFactory.getInstance().createTextImportDelimitInfo(fileType);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextImportDialog.Listener callback = new TextImportDialog.Listener() {
                        @Override
                        public void onOkClicked(String filePath) {
                            setFilePath(filePath);
                            MetricsProvider metric = MetricsProvider.getInstance();
                            // The metrics provider must already be installed, or this throws a
                            // NullPointerException.
                            metric.filePath = filePath;
                            ThreadSignal.wake(workerThread);
                        }

                        @Override
                        public void onCancelClicked() {
                        	userCancelled = true;
                        	activity.finish();
                        	ThreadSignal.wake(workerThread);
                        }
                    };
                    //open Textimport Dialog
                    TextImportDialog.show(activity, data, info, callback);
                }
            });
            //wait the signal from Dialog
            ThreadSignal.await(workerThread);
            if (userCancelled) {
                return null;
            }
            docInfo.properties.put("text import hint", info);

        }
        return docInfo;
    }
    
	@Override
	public LoadResult createLoadResult(DocumentHandle handle, int code) {
		// Always reports success with type 201, whatever the code argument is.
		return new LoadResult(true, handle, 201, 0, null);
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * Drops only the strong buffer; the soft buffer is left to the collector. System.gc is only a
	 * request.
	 */
	public void releaseBuffers() {
        buffer = null;
        System.gc();
	}
	
    boolean cancelled;

    /**
     * Whether the loader is cancelled by user or not
     */
    private boolean userCancelled;

    private Thread workerThread;
	/**
	 * @see com.tf.thinkdroid.common.dialog.InputDialog.ApprovalListener#onApproved(java.lang.String)
	 */
	@Override
	public void onApproved(String input) {
        // if dialog is already canceled,
        // return instantly.
        if (this.cancelled) return;

        // If loading is already canceled,
        // close dialog and finish activity.
        if (userCancelled) {
            closeDialog();
            return;
        }
        // Must be stored before the wake, because the worker reads password as soon as it resumes.
        this.password = input;
        ThreadSignal.wake(workerThread);
    }
	
	@Override
	public void onCancel(DialogInterface dialog) {
        this.userCancelled = true;
        closeDialog();
        ThreadSignal.wake(workerThread);
    }
    /**
     * Removes dialog 259 and finishes the activity; both steps are skipped when no activity is
     * set.
     */
    private void closeDialog() {
        if (this.activity != null)
            this.activity.removeDialog(259);
        if (this.activity != null) {
            this.activity.finish();
        }
    }

	@Override
	public List<Object> getExtras() {
		return null;
	}
	
	@Override
	public int getResultCode() {
		// Always 201, whatever the load outcome.
		return 201;
	}

	@Override
	public String transformPath(String oldPath) {
		// Do nothing
		return oldPath;
	}
}
