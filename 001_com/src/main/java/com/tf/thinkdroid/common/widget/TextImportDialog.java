package com.tf.thinkdroid.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.tf.thinkdroid.common.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows the first lines of a text file before it is imported into a sheet. OK gives the file's
 * path to the listener; cancel (or going back) tells it the import is dropped.
 */
public final class TextImportDialog {

	/** The lines shown. */
	private static final int PREVIEW_LINES = 20;

	public interface Listener {
		void onOkClicked(String filePath);

		void onCancelClicked();
	}

	private TextImportDialog() {
	}

	public static void show(Activity activity, final RoBinary docPath, final Listener listener) {
		TextView preview = new TextView(activity);
		preview.setTypeface(Typeface.MONOSPACE);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		preview.setPadding(pad, pad, pad, pad);
		preview.setText(readPreview(docPath));
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(preview);

		new AlertDialog.Builder(activity)
				.setTitle(R.string.calc_text_import)
				.setView(scroll)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onOkClicked(docPath instanceof FileRoBinary
								? ((FileRoBinary) docPath).srcFile.getAbsolutePath() : null);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancelClicked();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancelClicked();
					}
				})
				.show();
	}

	/** @return the first lines of the text, or "" when it cannot be read */
	private static String readPreview(RoBinary binary) {
		if (binary == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		InputStream in = binary.getInputStream();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			for (int i = 0; i < PREVIEW_LINES && (line = reader.readLine()) != null; i++) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			// the preview stays as far as it was read
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
		return sb.toString();
	}
}
