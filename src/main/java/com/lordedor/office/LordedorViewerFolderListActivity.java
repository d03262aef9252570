/*
 * List screen that opens a tapped entry. The item at the clicked position is taken as a file name
 * inside mDir, turned into a file URI and sent as an ACTION_VIEW intent. A toast appears when no
 * app can handle it.
 */
package com.lordedor.office;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

public class LordedorViewerFolderListActivity extends ListActivity {
	/**
	 * Directory that the listed names are resolved against.
	 */
	private File mDir;

	/**
	 * Forwards only the clicked position and id to the activity's onItemClick, dropping the
	 * adapter and view arguments.
	 */
	private class OnItemClickListener implements AdapterView.OnItemClickListener {
		private LordedorViewerFolderListActivity mFolderList;

		public OnItemClickListener(LordedorViewerFolderListActivity folderList) {
			mFolderList = folderList;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			mFolderList.onItemClick(position, id);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(int position, long id) {
		// List items are cast to String, so the adapter must hold plain file names.
		String filename = (String)getListView().getItemAtPosition(position);
		File file = new File(mDir, filename);
		Uri uri = Uri.fromFile(file);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);

		try {
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Activity not found for this file.", Toast.LENGTH_SHORT).show();
		}
	}
}
