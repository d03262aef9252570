package com.tf.thinkdroid.write.ni.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tf.common.i18n.CharsetDetector;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.ui.IDocPassword;
import com.tf.thinkdroid.write.ni.util.WriteMaintainEncodingUtils;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.BinarySource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Tracks the state of one open document: its type, origin flags and cache directory. It also
 * decides how the document is opened, from type detection through password and text-encoding
 * prompts.
 */
public class DocumentSessionManager {

	
	private static final String TAG = "DocumentSessionManager";
	
	/**
	 * Constant of txt file type.
	 */
	public static final int FILTER_TYPE_TXT						= 0;
	
	/**
	 * Constant of rtf file type.
	 */
	public static final int FILTER_TYPE_RTF						= 1;
	
	/**
	 * Constant of doc file type.
	 */
	public static final int FILTER_TYPE_DOC						= 2;
	
	/**
	 * Constant of docx file type.
	 */
	public static final int FILTER_TYPE_DOCX						= 3;
	
	/**
	 * Constant of glossary file type.
	 */
	public static final int FILTER_TYPE_GLOSSARY					= 4;

	/**
	 * Constant of encrypted rtf file type.
	 */
	public static final int FILTER_TYPE_RTF_ENCRYPTED				= 5;

	/**
	 * Constant of encrypted doc file type.
	 */
	public static final int FILTER_TYPE_DOC_ENCRYPTED				= 6;

	/**
	 * Constant of encrypted docx file type.
	 */
	public static final int FILTER_TYPE_DOCX_ENCRYPTED				= 7;

	/**
	 * Constant of cracked rtf file type.
	 */
	public static final int FILTER_TYPE_RTF_CRACKED					= 8;

	/**
	 * Constant of cracked doc file type.
	 */
	public static final int FILTER_TYPE_DOC_CRACKED					= 9;
	
	/**
	 * Constant of cracked docx file type.
	 */
	public static final int FILTER_TYPE_DOCX_CRACKED					= 10;
	
	/**
	 * Constant of invalid rtf version.
	 */
	public static final int FILTER_TYPE_RTF_INVALID_VERSION			= 11;
	
	/**
	 * Constant of invalid doc version.
	 */
	public static final int FILTER_TYPE_DOC_INVALID_VERSION			= 12;
	
	/**
	 * Constant of invalid docx version.
	 */
	public static final int FILTER_TYPE_DOCX_INVALID_VERSION			= 13;

	/**
	 * Filter type of HTML.
	 */
	public static final int FILTER_TYPE_HTML						= 14;
	/**
	 * Filter type of DRM protected file.
	 */
	public static final int FILTER_TYPE_DRM							= 15;
	
	/**
	 * Filter type of unknown file type.
	 */
	public static final int FILTER_TYPE_UNKNOWN						= 16;
	
	/**
	 * The file does not exist.
	 */
	public static final int FILE_NOT_EXIST						= 17;
	
	public static final int FILTER_TYPE_WORD						= 26;
	public static final int FILTER_TYPE_WORD_ENCRYPTED				= 27;
	public static final int FILTER_TYPE_WORD_CRACKED				= 28;
	public static final int FILTER_TYPE_WORD_INVALIED_VERSION		= 29;
	
	protected static final String CACHE_ID_TOUCHED = "touched";
	
	private static final boolean DEBUG = false;

	private AbstractWriteActivity activity;
	private WriteDocument document;
	private BinarySource session;
	private Handler handler;
	private WriteInterface nativeInterface;
	
	private String fileName;		// 문서 이름
	private int fileType;			// 문서 타입
	private boolean isNewFile;				// 새 문서 여부
	private boolean isTemplateFile;	// 서식 문서(템플릿) 여부
	private boolean isModified;		// 문서 변경 여부
	private boolean isChartLoading;	// 차트가 로딩 중인지
	private boolean isSaving;		// 저장이 시작되었는지
	private boolean isSaveOnline;	// 온라인으로 저장해야 하는지
	private boolean isCachedFile;	// 캐쉬파일 여부
	private boolean isBackupFile;	// 백업파일 여부
	private boolean isBoardFile;	// 게시판 문서 여부
	private boolean is1DriveFile;	// 1D 파일 여부

	private boolean isBranoniaFile;	// 네트핏 파일
	private boolean isOnlineFile;	// 온라인 문서 여부
	private String encoding;
	private File orgFile;
	private String mRealPath;
	private FileRoBinary roBinary;

	// for sdk error handling
	protected boolean isSdkErrorHandling = false;	
	private AbstractWriteActivity.IWriteErrorListener mErrorListener;	

	
	public DocumentSessionManager(
		AbstractWriteActivity activity, 	
		WriteInterface nativeInterface,
		WriteDocument document,
		BinarySource session,
		Handler handler)
	{
		this.activity = activity;
		this.document = document;
		this.session = session;
		this.handler = handler;
		this.nativeInterface = nativeInterface;
	}

	public String getFilename() {
		return fileName;
	}

	public void setFileName(String filename) {
		this.fileName = filename;
	}

	public int getFileType() {
		return this.fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public boolean isNewFile() {
		return this.isNewFile;
	}

	public void setNewFile(boolean flag) {
		this.isNewFile = flag;
	}

	public boolean isTemplateFile() {
		return this.isTemplateFile;
	}

	public void setTemplateFile(boolean flag) {
		this.isTemplateFile = flag;
	}

	public boolean isModified() {
		return this.isModified;
	}

	public void setModified(boolean flag) {
		this.isModified = flag;
	}

	public boolean isChartLoading() {
		return this.isChartLoading;
	}

	public void setChartLoading(boolean flag) {
		this.isChartLoading = flag;
	}

	public boolean isSaving() {
		return this.isSaving;
	}

	public void setSaving(boolean flag) {
		this.isSaving = flag;
	}

	public boolean isSaveOnline() {
		return this.isSaveOnline;
	}

	public void setSaveOnline(boolean flag) {
		this.isSaveOnline = flag;
	}

	public boolean isCachedFile() {
		return this.isCachedFile;
	}

	/**
	 * Set as flag whether opened file is cached file or not.
	 */
	public void setCachedFile(boolean flag) {
		this.isCachedFile = flag;
	}
	
	/**
	 * Return whether opened file is backup file or not.
	 */
	public boolean isBackupFile() {
		return this.isBackupFile;
	}

	/**
	 * Set as flag whether opened file is backup file or not.
	 */
	public void setBackupFile(boolean flag) {
		this.isBackupFile = flag;
	}

	/**
	 * Set as flag whether created file is Branonia file or not.
	 */
	public void setBranoniaFile(boolean flag) 
	{
		this.isBranoniaFile = flag;
	}

	/**
	 * Return whether created file is Branonia file or not.
	 */
	public boolean isBranoniaFile() 
	{
		return this.isBranoniaFile;
	}

	/**
	 * Return whether created file is online file or not.
	 */
	public boolean isOnlineFile() 
	{
		return isOnlineFile;
	}

	/**
	 * Set as flag whether created file is online file or not.
	 */
	public void setOnlineFile(boolean flag) 
	{
		isOnlineFile = flag;
	}

	
	/**
	 * 게시판 문서
	 */
	public boolean isBoardFile()
	{
		return isBoardFile;
	}
	
	public void setBoardFile(boolean flag) 
	{
		isBoardFile = flag;
	}
	
	/**
	 * 1D 파일 여부
	 */
	public boolean is1DriveFile()
	{
		return is1DriveFile;
	}
	
	public void set1DriveFile(boolean flag) 
	{
		is1DriveFile = flag;
	}
	
	/**
	 * 문서의 파일 패스
	 */
	public String getFilePath() {
		// The path is chosen in this order: the "local_contenturi_realpath" intent extra, then the
		// cached-file real path, then the path of the session URI.
		String filePath = Uri.parse(session.getUriString()).getPath();
		Intent intent = activity.getIntent();
		String realPath = intent.getStringExtra("local_contenturi_realpath");
		
		if(realPath != null) {
			filePath = realPath;
		} else if(mRealPath != null) {
			filePath = mRealPath; 
		} 

		return filePath;
	}
	

	/**
	 * 문서의 URI
	 * @return document uri
	 */
	public Uri getUri() {
		return Uri.parse(session.getUriString());
	}
	
	/**
	 * BinarySource
	 * @return a BinarySource
	 */
	public BinarySource getDocumentSession(){
		return this.session;
	}
	

	/**
	 * set BinarySource
	 * @param binarySource a Binary Source
	 */
	public void setNewDocumentSession(BinarySource binarySource){
		session = binarySource;
		// Keeps the activity intent's data URI in step with the session, since other code reads
		// the document URI from the intent.
		activity.getIntent().setData(Uri.parse(session.getUriString()));
	}
	
	private IDocPassword mPasswordDialog;
	
	public IDocPassword getPasswordDialog() {
		// On the main thread the dialog is created directly. Any other thread posts the creation
		// to the UI thread and blocks on the latch until it has run; while the activity is
		// finishing no dialog is made and null is returned.
		if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
			if(mPasswordDialog == null)
				mPasswordDialog = activity.getPasswordDialog();
		} else {
			if(mPasswordDialog == null) {
				final CountDownLatch latch = new CountDownLatch(1);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if(activity != null && !activity.isFinishing()) {
							mPasswordDialog = activity.getPasswordDialog();
						}
						latch.countDown();
					}
				});
					
				try {
					latch.await();
				} catch (InterruptedException e) {
					// After an interrupt the method returns mPasswordDialog as it stands, which
					// may still be null.
					Log.i(TAG, e.getMessage(), e);
				}
			}
		}
		return mPasswordDialog;
	}
	/**
	 * 문서를 로드하고 캐시(encoding정보, touched...)를 만들어준다.
	 */
	public void loadAndCacheDocumentInfo() {
		loadPreferences();
		
		String cacheDir = session.getCacheDirPath();
		File dir = new File(cacheDir);
		if(!dir.exists()) {
			if(!dir.mkdirs())
				Log.w(TAG, "Failed to make static base directory.");
		}

		String filePath = (String)session.getAttribute("rawFilePath");
		orgFile = new File(filePath);

		// When the original file is gone, cached info is dropped so stale data is not reused.
		// encoding.txt is kept.
		if(!orgFile.exists()) {
			deleteDocumentCache();
		}
		
		// Copy SD card->Phone storage.
		if(activity.isExternalSdPath(filePath)) {
			InputStream in = null;
			OutputStream out = null;
			try {
				String fileExt = StoragePaths2.getExtension(filePath);
				in = new FileInputStream(orgFile);
				// word, doc, docx and rtf extensions are not passed on to the copy
				if(fileExt!=null && (fileExt.equalsIgnoreCase("word") || fileExt.equalsIgnoreCase("doc") || fileExt.equalsIgnoreCase("docx") || fileExt.equalsIgnoreCase("rtf"))) {
					// Word-family extensions are not passed to the copy. Other extensions, such as
					// txt, are kept on the local copy's name.
					fileExt = null;
				}
				File f = session.createLocalCopyFile(fileExt);
				out = new FileOutputStream(f);
				StoragePaths2.copy(in, out);
				filePath = f.getAbsolutePath();
			} catch (IOException e) {
				// A copy failure ends loading silently, with no dialog and no open.
				return;
			} finally {
				try {
					if(in != null) in.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				try {
					if(out != null) out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		fileType = nativeInterface.getFileType(document, filePath);
		
		// check error from sdk if it required
		if(isSdkErrorHandling) {
			switch(fileType) {
			case FILTER_TYPE_RTF_INVALID_VERSION:
			case FILTER_TYPE_DOC_INVALID_VERSION:
			case FILTER_TYPE_DOCX_INVALID_VERSION:
			case FILTER_TYPE_WORD_INVALIED_VERSION:
				if (mErrorListener != null) {
					mErrorListener.onErrorCode(12);
				}
				return;
			case FILTER_TYPE_RTF_CRACKED:
			case FILTER_TYPE_DOC_CRACKED:
			case FILTER_TYPE_DOCX_CRACKED:
			case FILTER_TYPE_WORD_CRACKED:
				if (mErrorListener != null) {
					mErrorListener.onErrorCode(9);
				}
				return;
			// FILTER_TYPE_RTF_ENCRYPTED is not listed in either switch, so it reaches the default
			// branch like a normal file.
			case FILTER_TYPE_DOC_ENCRYPTED:
			case FILTER_TYPE_DOCX_ENCRYPTED:
			case FILTER_TYPE_WORD_ENCRYPTED:
				if (mErrorListener != null) {
					mErrorListener.onErrorCode(6);
				}
				return;
			case FILE_NOT_EXIST:
				if (mErrorListener != null) {
					mErrorListener.onErrorCode(FILE_NOT_EXIST);
				}
				return;
			case FILTER_TYPE_DRM:
				if (mErrorListener != null) {
					mErrorListener.onErrorCode(15);
				}
				return;
			case FILTER_TYPE_HTML:				
			case FILTER_TYPE_UNKNOWN:				
				if (mErrorListener != null) {
					mErrorListener.onErrorCode(16);
				}
				return;
			}
		}
		
		switch(fileType) {
		case FILTER_TYPE_RTF_INVALID_VERSION:
		case FILTER_TYPE_DOC_INVALID_VERSION:
		case FILTER_TYPE_DOCX_INVALID_VERSION:
		case FILTER_TYPE_WORD_INVALIED_VERSION:
			activity.showFinishMsgDialog(activity.getApplicationName(), activity.getString(R.string.msg_invalid_version));
			return;
			
		case FILTER_TYPE_RTF_CRACKED:
		case FILTER_TYPE_DOC_CRACKED:
		case FILTER_TYPE_DOCX_CRACKED:
		case FILTER_TYPE_WORD_CRACKED:
			activity.showFinishMsgDialog(activity.getApplicationName(), activity.getString(R.string.write_unsupported_file_type));
			return;
			
		case FILTER_TYPE_DOC_ENCRYPTED:
		case FILTER_TYPE_DOCX_ENCRYPTED:
		case FILTER_TYPE_WORD_ENCRYPTED:
			// The old way blocks for the password on this thread. A null password means the user
			// cancelled, or the activity was already finishing and made no dialog, so the activity
			// finishes.
			if (activity.isOldPasswordDialogWay()) {
				IDocPassword passwordDialog = getPasswordDialog();
				String password = passwordDialog == null ? null : passwordDialog.getPassword(filePath, false);

				if (password == null) {
					activity.finish();
					return;
				} else {
					writeDocumentInfo();
					// The work directory path is always passed with a trailing "/".
					nativeInterface.open(document, filePath, password, fileType, null, session.getWorkDirPath() + "/", true);
					return;
				}
			} else {
				// The path is copied to a final local so the posted Runnable can use it.
				final String fPath = filePath;
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(activity == null || activity.isFinishing())
							return;
						
						activity.handleOpenPasswordDocument(document, fPath, fileType, session.getWorkDirPath() + "/");
					}});
				return;
			}
			
		// The HTML, missing-file, DRM and Word cases fall through into each other on purpose. Each
		// case resets isCloseDialog, so only the branch matching fileType shows a dialog and
		// returns. An HTML file renamed to TXT passes through all of them and reaches the default
		// open.
		case FILTER_TYPE_HTML:				
		case FILTER_TYPE_UNKNOWN:				
			boolean isCloseDialog = false;
			// HTML detection on a file ending in ".txt" or ".TXT" is treated as plain text rather
			// than rejected. Any other HTML or unknown type closes with the invalid-format
			// message.
			if((fileType == FILTER_TYPE_HTML) && (filePath.endsWith(".txt") || filePath.endsWith(".TXT"))) {
				fileType = FILTER_TYPE_TXT;
			} else {
				isCloseDialog = true;
			}
			
			if(isCloseDialog) {
				activity.showFinishMsgDialog(activity.getApplicationName(), activity.getString(R.string.msg_invalid_format));
				return;
			}
		case FILE_NOT_EXIST:
			isCloseDialog = false; 
			if(fileType == FILE_NOT_EXIST) {
				isCloseDialog = true;
			} 
			
			if ( isCloseDialog ) {
				activity.showFinishMsgDialog(activity.getApplicationName(), activity.getString(R.string.msg_failed_to_open));
				return;
			}
		case FILTER_TYPE_DRM:
			isCloseDialog = false; 
			
			if(fileType == FILTER_TYPE_DRM) {
				isCloseDialog = true;
			}
				
			if ( isCloseDialog ) {
				String message = activity.getString(R.string.msg_secured_document_not_supported);
				if(message != null) {
					activity.showFinishMsgDialog(activity.getApplicationName(), message);
				}
				return;
			}
			
		case FILTER_TYPE_WORD:
		default:
			
			if (fileType != FILTER_TYPE_TXT) {

				writeDocumentInfo();
				// Non-text documents are opened with an empty password and no encoding.
				// Known-encoding text is opened with a null password and that encoding.
				nativeInterface.open(document, filePath, "", fileType, null, session.getWorkDirPath() + "/", true);

			} else {
				if (encoding != null) {
					writeDocumentInfo();
					nativeInterface.open(document, filePath, null, fileType, encoding, session.getWorkDirPath() + "/", true);
					
				} else {

					roBinary = new FileRoBinary(new File(filePath));
					int len = roBinary.getSize();
					int sampleSize = 500;
					final CharsetDetector detector = new CharsetDetector();
					// Only the first 500 bytes are given to the charset detector when the file is
					// longer than that. Shorter files are read whole through a stream.
					if (sampleSize < len) {
						detector.setBytes(roBinary.getBytes(0, sampleSize));
					} else {
						InputStream is = roBinary.getInputStream();
						
						try {
							detector.setInputStream(is);
						} catch(IOException e){
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch(IOException e2) {
								e2.printStackTrace();
							}
						}
					}
					
					// The saved-encoding check and any dialog run on the handler thread. This
					// method returns before the document is opened.
					handler.post(new Runnable(){

						@Override
						public void run() {
							if(activity == null || activity.isFinishing())
								return;
							
							boolean hasEncodingFile = WriteMaintainEncodingUtils.existsEncodingFile(session);
							String[] lastEncode = WriteMaintainEncodingUtils.readEncodingFile(session);
							String lastEncoding = lastEncode[1];
							
							// A stored encoding is reused when an encoding file exists and its
							// second entry is null or "false". Otherwise the user is asked to pick
							// one.
							if(hasEncodingFile && (lastEncoding == null || lastEncoding.equals("false"))) {
								encoding = lastEncode[0];
								DocumentSessionManager docsManager = activity.getDocumentSessionManager();
								
								if (docsManager == null) {
									return;
								}
								
								if (roBinary != null) {
									// The binary is only needed by the encoding dialog, so it is
									// disposed before opening with the stored encoding.
									docsManager.resetRoBinary();
								} 
								
								activity.setEncoding(encoding);
								activity.getWriteInterface().open(document,
										(String)session.getAttribute("rawFilePath"),
										null,
										docsManager.getFileType(), encoding, session.getWorkDirPath() + "/", true);
								docsManager.writeDocumentInfo();
							} else {
								// roBinary stays open here because the dialog reads from it.
								// resetRoBinary releases it later.
								activity.showTextEncodingDialog(roBinary, document);
							}
						}});
				}
			}
		}
	}


	/**
	 * Delete all cached document info files.
	 */
	public void deleteDocumentCache() {
		String cacheDir = session.getCacheDirPath();
		
		try {
			File[] docCacheFiles = new File(cacheDir).listFiles();

			// If the cache directory does not exist, listFiles returns null. The resulting
			// exception is caught and logged.
			for(int i = 0; i < docCacheFiles.length; i++) {
				// encoding.txt survives so the text encoding chosen for this document is
				// remembered.
				if(!docCacheFiles[i].getName().equals("encoding.txt"))
					if(!docCacheFiles[i].delete())
						Log.w(TAG, "Failed to delete cache files.");
			}
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Create a temporary file.
	 */
	public File createTempFile(String prefix, String suffix) throws IOException {
		return session.createTempFile(prefix, suffix);
	}


   /**
     * SaveAs Dialog를 보여줄까?
     */
	public boolean shouldShowSaveAsDialog() {
		Intent i = activity.getIntent();
		Bundle b  = i.getExtras();
		
		if(b != null) {
			String intentFrom = b.getString("intentFrom");
			
			if(intentFrom != null && intentFrom.equals("EMAIL"))
				return true;
			
		}
		
		String path = getFilePath();
		// Documents under the email app's storage always get Save As so they are not saved back
		// into that app's files.
		if (path.contains("com.android.email"))
			return true;

		int current_type = this.fileType;
		boolean isLocalFile = false;
		if (isCachedFile) {
			isLocalFile = true;
		}

		Intent intent = activity.getIntent();
		String realPath = intent.getStringExtra("local_contenturi_realpath");
		if(realPath != null)
			isLocalFile = false;
		
		// Every RTF-family type (plain, cracked, encrypted, invalid version) forces Save As.
		boolean isRtfType = ((current_type == FILTER_TYPE_RTF) || (current_type == FILTER_TYPE_RTF_CRACKED) || (current_type == FILTER_TYPE_RTF_ENCRYPTED) || (current_type == FILTER_TYPE_RTF_INVALID_VERSION));
		return isNewFile || isTemplateFile || isOnlineFile || isBackupFile || isCachedFile || isLocalFile || activity.getIntent().getBooleanExtra("is_cachefile", false) || isRtfType;
	}

	/**
     * SaveAs 시 디폴트 폴더 사용해야할까?
     */
	public boolean shouldUseDefaultSavePath() {
		Intent i = activity.getIntent();
		Bundle b  = i.getExtras();
		
		if(b != null) {
			String intentFrom = b.getString("intentFrom");
			
			if(intentFrom != null && intentFrom.equals("EMAIL"))
				return true;
			
		}
		String path = getFilePath();
		// Paths in email storage, app-private "data/data" storage or Google Drive storage use the
		// default save folder.
		if (path.contains("com.android.email") || path.contains("data/data") || path.contains("com.google.android.apps.docs")) {			
			return true;
		}
		return isNewFile || isTemplateFile || isOnlineFile || isCachedFile || activity.getIntent().getBooleanExtra("is_cachefile", false);
	}

	
	private void loadPreferences() {
	}



	
	private void savePreferences() {
	}

	
	/**
	 * Safe to call more than once, since the field is nulled after dispose.
	 */
	public void resetRoBinary() {
		if(roBinary != null){
			roBinary.dispose();
			roBinary = null;
		}
	}
	
	public void setEncoding(String encode) {
		encoding = encode;
	}
	
	public void setCachedFileRealpath(String realPath) {
		this.mRealPath = realPath;
	}
	
	public String getCachedFileRealpath() {
		return this.mRealPath;
	}
	
	/**
	 * set error listener
	 * @param listener
	 */
	public void setErrorListener(AbstractWriteActivity.IWriteErrorListener listener) {
		mErrorListener = listener;
	}

	/**
	 * set isSdkErrorHandling
	 */
	public void setErrorHandling(boolean isSdkErrorHandling) {
		this.isSdkErrorHandling = isSdkErrorHandling;
	}

	private void checkDocumentCaches() {}
	
	private boolean readDocumentInfo() { return true;}

	/**
	 * 문서 정보를 캐시에 저장한다.
	 */
	public void writeDocumentInfo() {
	}

	void onDocumentOpened() {
	}

	void onDocumentSessionEnded() {
	}

	void onDocumentStopped() {
	}

	void updateDocument() {
	}
}
