package com.lordedor.office;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.tf.base.CapabilityFlags;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.MimeTypes;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.seltatec.io.EntryNames;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kr.co.lordedor.hancomviewer.viewer.R;

/**
 * Renders the document pages to PNG images and shares them,
 * either one by one or packed into a single zip file.
 */
public class SendAsImagesTask extends AsyncTask<Void, Integer, ArrayList<Uri>> {
	
	private Activity mActivity;
	private LordedorOfficeEngineView mEngineView;
	private ProgressDialog mProgressDialog;
	private boolean mCompress;
	/**
	 * Pixels per 7200 page units, used by hwpUnitToPixel to size each rendered page.
	 */
	private int mQuality;
	/**
	 * In compress mode this field is overwritten with the name cut at its last dot, and the result
	 * names the zip.
	 */
	private String mDocName;
	private File mTempDir;
	
	public SendAsImagesTask(Activity mActivity,
			LordedorOfficeEngineView engineView, boolean compress, int quality,
			String docName) {
		this.mActivity = mActivity;
		this.mEngineView = engineView;
		mCompress = compress;
		mQuality = quality;
		mDocName = docName;
		String tempFilePath = StoragePaths2.getStorageRoot(mActivity) + "hwp/send/";
		StoragePaths2.ensureDirectory(tempFilePath);
		mTempDir = new File(tempFilePath);
	}
	
	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				SendAsImagesTask.this.cancel(true);
			}
		});
		mProgressDialog.setMessage(mActivity.getText(R.string.msg_saving_general));
		mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMax(mEngineView.getNumberOfPages());
		mProgressDialog.show();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Every publishProgress call passes the total page count first and the progress position
		// second.
		int size = progress[0];
		int curr = progress[1];
		mProgressDialog.setMax(size);
		mProgressDialog.setProgress(curr);
	}
	
	@Override
	protected ArrayList<Uri> doInBackground(Void... params) {
		if(!mTempDir.exists()) {
			mTempDir.mkdir();
		}
		if(!mTempDir.isDirectory()) {
			mTempDir.mkdir();
		}
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		
		final int pages = mEngineView.getNumberOfPages();
		publishProgress(pages, 0);
		if (mCompress) {
			File zipFile = null;
			try {
				// For example, "report.v2.hwp" becomes "report.v2", giving "report.v2.zip".
				int index = mDocName.lastIndexOf(".");
				mDocName = mDocName.substring(0, index);
				zipFile = new File(mTempDir, mDocName+".zip");
				// writeZip pulls entries by index: getName gives each entry name, and
				// getInputStream renders that page to a file and opens it for reading.
				StoragePaths2.writeZip(zipFile.getPath(), new StoragePaths2.ZipEntrySource() {
					@Override
					public int getCount() {
						return pages;
					}
					
					@Override
					public String getName(int index) {
						// Names are 1-based and zero-padded to five digits, so index 0 gives
						// "hwp00001.png" and the names sort in page order.
						String name = "hwp" + String.format("%05d", index+1) + ".png";
						return name;
					}
					@Override
					public InputStream getInputStream(int index) throws IOException {
						// Throwing on cancel aborts writeZip; the exception lands in the catch
						// below, and the isCancelled check then returns null.
						if (isCancelled()) {
							throw new IOException();
						}
						File imgFile = new File(mTempDir, getName(index));
						OutputStream os = new BufferedOutputStream(new FileOutputStream(imgFile));
						InputStream is = null;
						// saveToImage closes os itself, so the PNG is complete before it is
						// reopened for reading. A failed page leaves is null and its file deleted.
						if (saveToImage(index, os)) {
							Uri uri = Uri.fromFile(imgFile);
							is = mActivity.getContentResolver().openInputStream(uri);
						} else {
							if (imgFile.exists()) {
								imgFile.delete();
							}
						}
						publishProgress(pages, index);
						return is;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Marks the run complete, since the per-entry reports above lag one page behind.
			publishProgress(pages, pages);
			if (isCancelled()) {
				return null;
			}
			// Only an existing zip is offered, so the list holds at most one URI, which
			// onPostExecute requires to be exactly one.
			if (zipFile != null && zipFile.exists()) {
				uriList.add(Uri.fromFile(zipFile));
			}
		} else {
			OutputStream os = null;
			for (int page = 0; page < pages; page++) {
				if (isCancelled()) {
					return null;
				}
				try {
					String name = "hwp" + String.format("%05d", page+1) + ".png";
					File imgFile = new File(mTempDir, name);
					if (imgFile.exists()) {
						imgFile.delete();
						imgFile.createNewFile();
					}
					os = new BufferedOutputStream(new FileOutputStream(imgFile));
					// A page that fails to render is deleted and left out, so the shared list can
					// be shorter than the page count.
					if (saveToImage(page, os)) {
						Uri uri = Uri.fromFile(imgFile);
						uriList.add(uri);
					} else {
						if (imgFile.exists()) {
							imgFile.delete();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// saveToImage has already closed os on the normal path. Closing quietly here
					// covers an IOException thrown before it ran.
					EntryNames.closeQuietly(os);
				}
				publishProgress(pages, page+1);
			}
		}
		return uriList;
	}
	
	/**
	 * Sizes an ARGB_8888 bitmap from the page's size and mQuality, renders the page into it and
	 * writes it as PNG, where the quality value 85 has no effect because PNG is lossless. For
	 * example, a width of 59528 units at quality 96 gives 59528 × 96 / 7200 ≈ 793.7, truncated to
	 * 793 pixels. The method closes os and recycles the bitmap on every path.
	 */
	private boolean saveToImage(int page, OutputStream os) {
		if (DebugFlags.isEnabled()) Log.d("SendAsImagesTask", "saveToImage page : " + page);
		// 원본 이미지 크기와 저장할 사이즈를 구한다.
		LordedorOfficeEngine engine = mEngineView.getEngine();
		int viewW = engine.getPageWidth(page);
		int viewH = engine.getPageHeight(page);
		
		int wxh = (int)(hwpUnitToPixel(viewW, mQuality));
		int hxh = (int)(hwpUnitToPixel(viewH, mQuality));
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(wxh, hxh, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The white fill keeps areas the engine leaves undrawn from being transparent in the
			// PNG.
			canvas.drawColor(Color.WHITE);
			engine.drawPreviewPageBitmap(bitmap, page,
										0, 0, wxh, hxh);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 85, os);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			// Returning false makes the caller delete the partial file and skip this page.
			return false;
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	@Override
	protected void onPostExecute(ArrayList<Uri> uriList) {
		// A null list marks a cancelled run, so nothing is shared.
		if (uriList == null) return;
		// if activity is finishing, stop here.
		if (mActivity.isFinishing()) return;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		if (mCompress) {
			if (uriList.size() != 1) return;
            // Without file-provider support, the raw file URI is passed on directly. Otherwise the
            // file is re-addressed as the provider's content URI with read permission granted and
            // offered through a chooser.
            if (!CapabilityFlags.supportsFileProvider()) {
            	Intent intent = IntentUtils.createViewIntent(mActivity, uriList.get(0),null);
            	mActivity.startActivity(intent);
            } else {
            	Uri path = uriList.get(0);
                String extension = StoragePaths2.getExtension(path.getPath());
                String mimeType = MimeTypes.getMimeType(extension);
                String mimeType2 = mimeType != null && mimeType.length() > 0? mimeType: "application/octet-stream";  
                File fileToOpen = new File(path.getPath());
		
                Uri newPath = TFFileProvider.getUriForFile(mActivity, FileProviderUtils.getAuthority(mActivity), fileToOpen);
                Intent intent = IntentUtils.createViewIntent(mActivity, newPath, fileToOpen.getName());
            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	try {
            		IntentUtils.startChooser(mActivity, intent);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }

		} else {
            if (!CapabilityFlags.supportsFileProvider()) {
            	String mimeType = "image/*";
            	Intent intent = IntentUtils.createSendIntent(mActivity, uriList, null, mimeType);
            	mActivity.startActivity(intent);
            } else {
            	String mimeType = "image/*";
            	ArrayList<Uri> newPath = new ArrayList<Uri>();
    			// Each file URI is converted to a provider content URI one by one, keeping page
    			// order.
    			for(int i=0; i<uriList.size(); i++){
        			Uri path = uriList.get(i);
            		Uri uriForFile = TFFileProvider.getUriForFile(mActivity, FileProviderUtils.getAuthority(mActivity), new File(path.getPath()));
            		newPath.add(uriForFile);
    			}
    			
            	Intent intent = IntentUtils.createSendIntent(mActivity, newPath, null, mimeType);
            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	try {
            		IntentUtils.startChooser(mActivity, intent);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
		}
	}
	
	/**
	 * Scales page units to pixels at hxh pixels per 7200 units; for example, 14400 units at 150
	 * give 300 pixels.
	 */
	public static float hwpUnitToPixel(float hwpUnit, float hxh) {
		return hwpUnit * (hxh/7200.0f);
	}
	
}
