/*
 * Builds the dialog in one call to show: a column of delimiter checkboxes, a one-character field
 * for the other delimiter, and a monospaced preview, all in a scroll view. The controls start from
 * the delimiter settings only when the import info is a TextImportDelimitInfo. Without those
 * settings, the controls are removed from the layout and only the preview is shown. readPreview
 * fills the preview from the binary. The OK handler writes the checkbox and field states back into
 * that same settings object before calling the listener.
 */
package com.tf.thinkdroid.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.tf.cvcalc.doc.dex.ImportInfo;
import com.tf.cvcalc.filter.txt.TextImportDelimitInfo;
import com.tf.thinkdroid.common.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows the first lines of a text file before it is imported into a sheet, with the delimiters
 * that split its values (as the file type preset them in the import settings). OK stores the
 * chosen delimiters in the settings and gives the file's path to the listener; cancel (or going
 * back) tells it the import is dropped.
 */
public final class TextImportDialog {

	/** The lines shown. */
	private static final int PREVIEW_LINES = 20;

	/**
	 * onCancelClicked serves both the cancel button and a cancel by back press, so the listener
	 * cannot tell the two apart.
	 */
	public interface Listener {
		void onOkClicked(String filePath);

		void onCancelClicked();
	}

	private TextImportDialog() {
	}

	public static void show(Activity activity, final RoBinary binary, final ImportInfo info,
			final Listener listener) {
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		// Any other ImportInfo, including null, leaves delimit null, and every checkbox then
		// starts unchecked.
		final TextImportDelimitInfo delimit = info instanceof TextImportDelimitInfo
				? (TextImportDelimitInfo) info : null;
		final CheckBox tab = addCheckBox(content, R.string.calc_text_import_tab, delimit != null && delimit.isTabChecked);
		final CheckBox comma = addCheckBox(content, R.string.calc_text_import_comma, delimit != null && delimit.isCommaChecked);
		final CheckBox semicolon = addCheckBox(content, R.string.calc_text_import_semicolon,
				delimit != null && delimit.isSemicolonChecked);
		final CheckBox space = addCheckBox(content, R.string.calc_text_import_space, delimit != null && delimit.isSpaceChecked);
		final CheckBox other = addCheckBox(content, R.string.calc_text_import_other, delimit != null && delimit.isEtcChecked);
		final EditText otherText = new EditText(activity);
		otherText.setSingleLine();
		// The other delimiter is kept to one character, so typing a second one is refused.
		otherText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
		otherText.setText(delimit != null ? delimit.getEtcStr() : null);
		content.addView(otherText);
		// The controls are still created without settings, because the OK handler refers to them.
		// They are only detached from the layout.
		if (delimit == null) {
			content.removeAllViews();
		}

		TextView preview = new TextView(activity);
		preview.setTypeface(Typeface.MONOSPACE);
		// Converts 16 density-independent units to pixels; for example, 32 px at density 2.0.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		preview.setPadding(pad, pad, pad, pad);
		// The binary's stream is read once for the preview and closed, so the import has to read
		// the binary again on its own.
		preview.setText(readPreview(binary));
		content.addView(preview);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(content);

		new AlertDialog.Builder(activity)
				.setTitle(R.string.calc_text_import)
				.setView(scroll)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without settings, the checkbox states are dropped and only the path is
						// passed on.
						if (delimit != null) {
							delimit.isTabChecked = tab.isChecked();
							delimit.isCommaChecked = comma.isChecked();
							delimit.isSemicolonChecked = semicolon.isChecked();
							delimit.isSpaceChecked = space.isChecked();
							delimit.isEtcChecked = other.isChecked();
							delimit.setEtcStr(otherText.getText().toString());
						}
						// Only a FileRoBinary gives a path; any other binary gives the listener
						// null.
						listener.onOkClicked(binary instanceof FileRoBinary
								? ((FileRoBinary) binary).srcFile.getAbsolutePath() : null);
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

	private static CheckBox addCheckBox(LinearLayout content, int text, boolean checked) {
		CheckBox box = new CheckBox(content.getContext());
		// The int is a string resource ID, resolved by setText.
		box.setText(text);
		box.setChecked(checked);
		content.addView(box);
		return box;
	}

	/** @return the first lines of the text, or "" when it cannot be read */
	private static String readPreview(RoBinary binary) {
		if (binary == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		InputStream in = binary.getInputStream();
		try {
			// Bytes are decoded with the platform's default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			// Reading stops at PREVIEW_LINES or at the end of the stream, whichever comes first.
			// Each line gets a newline so rows stay on separate lines in the view.
			for (int i = 0; i < PREVIEW_LINES && (line = reader.readLine()) != null; i++) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			// the preview stays as far as it was read
		} finally {
			// The stream is closed on both the normal and the error path.
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
		return sb.toString();
	}
}
