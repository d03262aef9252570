/*
 * Offers a share dialog for the open presentation and sends either the document file itself or an
 * export of its slides to another app. performAction() lists the share items: item 0 shares the
 * document file through a content URI, while the other branches start a SlideExporter. That
 * exporter's ExportTask callback drives a shared progress dialog and launches the send intent when
 * export ends. exportTask and progressDialog are shared by the export start, the progress
 * callbacks and the back-press cancel, so only the most recent export can be cancelled.
 * getSelectedIndices() returns null here, which means all slides; subclasses narrow it.
 */
package com.tf.thinkdroid.show.action;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ListView;

import com.tf.base.CapabilityFlags;
import com.tf.base.DebugFlags;
import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.ActivityReleaser;
import com.tf.thinkdroid.common.concurrent.TaskCallback.SimpleTaskCallback;
import com.tf.thinkdroid.common.dialog.ShareImagesDialog;
import com.tf.thinkdroid.common.dialog.ShareImagesDialog.OptionsListener;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.MimeTypes;
import com.tf.thinkdroid.pdf.export.TfPdfWriter;
import com.tf.thinkdroid.show.R;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.doc.SlideExporter;
import com.seltatec.io.FileRoBinary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Open Send dialog
 */
public class ShareAction extends ShowAction {

	/**
	 * Built once in the constructor and reused for every export. It is not cancelable, so back
	 * press is handled by the override below.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Holds the last started export so the progress dialog's back handler can cancel it; each new
	 * export replaces it.
	 */
	protected SlideExporter exportTask;

	//Share dialog item link
	private static final int PDF_ITEM_ID = -1;
	private static final int OPTIONS_ITEM_ID = 1;
	/**
	 * Evaluated once when the class loads: true on SDK 19 or newer, otherwise whatever
	 * isLoadedPdfLib reports.
	 */
	private static final boolean PDF_LIB_AVAILABLE = Build.VERSION.SDK_INT >= 19 || TfPdfWriter.isLoadedPdfLib();
	private static final int SHARE_ITEMS = R.array.send_items_without_pdf;

	public ShareAction (ShowActivity showActivity, int actionId) {
		super(showActivity, actionId);
		progressDialog = new ProgressDialog(showActivity) {
			@Override
			public final void onBackPressed () {
				// Cancels the running export and resets the dialog on the UI thread. The dialog is
				// shown only from onPreExecute, so exportTask is already set whenever this runs.
				getShowActivity().runOnUiThread(new Runnable() {

					@Override
					public final void run () {
						exportTask.cancel( true );
						progressDialog.setProgress(0);
						progressDialog.dismiss();
					}
				});
			}
		};
		progressDialog.setCancelable(false);
	}

	@Override
	protected boolean performAction (final ActionArgs actionArgs) {
		final ShowActivity activity = getShowActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle( R.string.share );
		builder.setItems(SHARE_ITEMS, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick (DialogInterface dialog, int which) {
				// Item 0 shares the document file itself rather than an export.
				if (which == 0) {
					ShareAction action = ShareAction.this;
					ShowActivity showActivity = action.getShowActivity();
					DocumentContext docContext = DocumentContext.get( showActivity.getDocument() );
					String path = docContext.getFilePath();
					File tObj = new File(path);
					// A stored path that does not exist is resolved against the source binary's
					// folder, and the source is copied there if that file is also missing.
					// Example: path "deck.pptx" with source /a/b/src.pptx gives /a/b/deck.pptx.
					if(!tObj.exists()) {
						try {
							final FileRoBinary fileBin = (FileRoBinary)action.getShowActivity().getDocumentContext().getSource().getRoBinary();
							File srcFile = fileBin.srcFile;
							tObj = new File( srcFile.getParentFile(), path );
							if( !tObj.exists() ) {
								StoragePaths2.copyFile( srcFile, tObj );
							}
						} catch ( IOException ioe ) {
							// A failed copy is only printed when debugging is on; sharing still
							// goes ahead with the resolved file.
							if( DebugFlags.isEnabled() ) ioe.printStackTrace();
						}
					}

					// Files are shared through a content URI with read permission granted (a file
					// URI would end the app on Android 7 and later). Paths outside provider_files
					// go out with a result expected for this action's ID.
					if ( path.contains( "/provider_files/" ) ) {
						Uri fileUri = TFFileProvider.getUriForFile(action.getShowActivity(), FileProviderUtils.getAuthority(action.getShowActivity()), tObj);
						Intent intent = IntentUtils.createSendIntent( action.getShowActivity(), fileUri, tObj.getName() );
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						try {
							IntentUtils.startChooser(action.getShowActivity(), intent);
						} catch (Exception e) {
							// A chooser that fails to start is only logged, and nothing else is
							// shown to the user.
							Log.e("SEND", e.getMessage());
						}
					} else {
						Uri uri = TFFileProvider.getUriForFile(showActivity, FileProviderUtils.getAuthority(showActivity), tObj);
						String fileName = tObj.getName();
						Intent intent = IntentUtils.createSendIntent( showActivity, uri, fileName );
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						IntentUtils.startShareForResult( showActivity, intent, action.getActionID() );
					}
				} else if (which == PDF_ITEM_ID) {//PDF
					exportPdf();
				} else if (which == OPTIONS_ITEM_ID) {//Options
					showExportOptions();
				}
			}
		});
		AlertDialog dialog = builder.create();
		final ListView listview = dialog.getListView();
		if (listview != null) {
			listview.setSelector( R.drawable.actionbar_item_bg );
		}
		dialog.show();
		// Returns right after showing the dialog; all sharing happens later in the item click
		// listener.
		return false;
	}

	protected final void exportPdf () {
		String docName = getShowActivity().getDocumentState().getFileName();
		// The name must contain a dot. Example: "Deck.v2.pptx" gives "Deck.v2.pdf", because only
		// the text after the last dot is replaced.
		String pdfName = docName.substring( 0, docName.lastIndexOf(".") ) + ".pdf";
		String outputPath = StoragePaths2.getShareDir( getShowActivity() ) + pdfName;
		exportTask = new SlideExporter();
		// Format 32 goes both to the callback and to the exporter. Since it is not 16,
		// onPostExecute sends the single output file. The null scale is passed on as is.
		exportTask.addListener( new ExportTask( 32, outputPath, pdfName ) );
		exportTask.setFormat( 32 );
		exportTask.execute( getShowActivity(), outputPath, null, getSelectedIndices() );
	}

	protected void showExportOptions () {
		ShareImagesDialog shareImgsDialog = new ShareImagesDialog( getShowActivity() );
		shareImgsDialog.optionsListener = new OptionsListener() {

			@Override
			public final void onOk (DialogInterface dialog, int format, int quality) {
				String outputPath = StoragePaths2.getShareDir( getShowActivity() );
				int option;

				// Dialog format 0 maps to option 16, whose result is a list of image URIs. Format
				// 1 maps to 8 and appends a .zip name to the share directory. Any other value maps
				// to 1, with the bare directory as output.
				if (format == 0) {
					option = 16;
				} else if (format == 1) {
					option = 8;
					String docName = getShowActivity().getDocumentState().getFileName();
					String zipName = docName.substring( 0, docName.lastIndexOf(".") ) + ".zip";
					outputPath += zipName;
				} else {
					option = 1;
				}

				// Scale is the target dpi over the device dpi: quality 0 aims at 72, quality 1 at
				// 150, and others keep 1.0. Example: on a 320 dpi device, quality 0 gives 72/320 =
				// 0.225.
				float scale = 1.0f;
				if (quality == 0) {
					scale = 72f / ActivityReleaser.dpi;
				} else if (quality == 1) {
					scale = 150f / ActivityReleaser.dpi;
				}

				exportTask = new SlideExporter();
				// With a null display name, the progress message uses the general saving text.
				exportTask.addListener( new ExportTask( option, outputPath, null ) );
				exportTask.setFormat( option );
				exportTask.execute( getShowActivity(), outputPath, scale, getSelectedIndices() );
			}
		};
		shareImgsDialog.show();
	}

	/**
	 * Null means the whole presentation, so onPreExecute sizes the progress bar by the total slide
	 * count.
	 */
	protected Integer[] getSelectedIndices () {
		return null;
	}

	/**
	 * Carries the chosen format, output path and display name from the start of an export to its
	 * progress and completion callbacks, which update progressDialog and start the send intent.
	 */
	protected final class ExportTask extends SimpleTaskCallback<Integer, Object> {

		int format;
		String outputPath;
		String displayName;

		private ExportTask (int format, String outputPath, String displayPath) {
			this.format = format;
			this.outputPath = outputPath;
			this.displayName = displayPath;
		}

		@Override
		public final void onPreExecute () {
			final ShowActivity activity = ShareAction.this.getShowActivity();
			activity.getHandler().post( new Runnable() {
				@Override
				public final void run () {
					// Example: a null display name shows msg_saving_general, while "Deck.pdf" is
					// formatted into msg_saving. The max is the selection length, or the slide
					// count when nothing is selected, so 3 selected slides give max 3.
					String msg = displayName == null ? activity.getString( R.string.msg_saving_general ) : String.format(activity.getString( R.string.msg_saving ), displayName);
					progressDialog.setMessage( msg );
					Integer[] selectedIndices = getSelectedIndices();
					int max = selectedIndices == null ? activity.getDocumentState().getSession().accessor.getSlideCount() : selectedIndices.length;
					progressDialog.setMax( max );
					progressDialog.setProgress( 0 );
					progressDialog.show();
				}
			});
		}

		@Override
		public final void onPostExecute (final Object result) {
			final ShowActivity activity = ShareAction.this.getShowActivity();
			activity.getHandler().post( new Runnable() {
				@Override
				public final void run () {
					progressDialog.setProgress( 0 );
					progressDialog.dismiss();
					// Failures come back as the result object: an OutOfMemoryError and any other
					// Throwable each get their own toast, and nothing is shared.
					if ( result instanceof OutOfMemoryError ) {
						activity.showToast(activity.getString( R.string.msg_not_enough_memory ), false);
					} else if ( result instanceof Throwable ) {
						activity.showToast( activity.getString( R.string.msg_failed_to_save ), false );
					} else {
						// For option 16, the result is cast to a list of image URIs. On restricted
						// storage, each URI is rebuilt as a provider URI from its path and read
						// access is granted.
						if (format == 16) {
							ArrayList<Uri> fileUris = (ArrayList<Uri>)result;

							if (CapabilityFlags.isRestrictedStorage()) {

								ArrayList<Uri> imageFileUris = new ArrayList<Uri>();

								for (int i = 0; i < fileUris.size(); i++) {
									Uri uri = fileUris.get( i );
									Uri fileUri = TFFileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(activity), new File(uri.getPath()));
									imageFileUris.add( fileUri );
								}
								Intent intent = IntentUtils.createSendIntent( activity, imageFileUris, null, "image/*" );
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								try {
									IntentUtils.startShareForResult( activity, intent, getActionID() );
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Intent intent = IntentUtils.createSendIntent( activity, fileUris, displayName, "image/*" );
								IntentUtils.startShareForResult( activity, intent, getActionID() );
							}
						} else {
							// Every other format shares the single file at outputPath under its
							// file name.
							File outputFile = new File( outputPath );
							Uri fileUri = Uri.fromFile( outputFile );
							String displayFileName = outputFile.getName();

							if (CapabilityFlags.isRestrictedStorage()) {
								String extension = StoragePaths2.getExtension(outputPath ) ;
								String mimeType = MimeTypes.getMimeType(extension);
								if (mimeType != null) {
									mimeType.length();
								}

								Uri providerUri = TFFileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(activity), outputFile);
								Intent intent = IntentUtils.createSendIntent( activity, providerUri, displayFileName);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								try {
									IntentUtils.startShareForResult( activity, intent, getActionID() );
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Intent intent = IntentUtils.createSendIntent( activity, fileUri, displayFileName );
								IntentUtils.startShareForResult( activity, intent, getActionID() );
							}
						}
					}
				}
			});
		}

		@Override
		public final void onCancelled () {
		}

		@Override
		public final void onProgressUpdate (Integer... value) {
			Integer[] tobeObject = (Integer[])value;
			int progressValue = tobeObject[0].intValue();
			// The exporter reports a zero-based slide index, so adding one gives the count done;
			// index 2 shows progress 3.
			progressDialog.setProgress( progressValue + 1 );
		}
	}
}
