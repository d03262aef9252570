/*
 * Shows a PDF's outline as a flat, indented list whose nodes expand in place. Expanding inserts an
 * item's children right after it with depth plus one. Collapsing removes the following rows that
 * are deeper, so list order alone encodes the tree. Tapping a row, or choosing go-to from its
 * context menu, runs its action: a URI goes to renderView.gotoURI, and a go-to action is resolved
 * to a page through GotoDestination. The renderer and view are static fields set by the
 * one-argument constructor, so every instance shares them, including one built by the no-argument
 * constructor.
 */
package com.tf.thinkdroid.pdf.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tf.thinkdroid.pdf.acroform.LinkUtils;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.pdf.Destination;
import com.tf.thinkdroid.pdf.pdf.GotoAction;
import com.tf.thinkdroid.pdf.pdf.UriAction;
import com.tf.thinkdroid.pdf.pdf.OutlineItem;
import com.tf.thinkdroid.pdf.pdf.IndirectRef;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;

import java.util.Enumeration;
import java.util.Vector;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookmarksFragment extends ListFragment {

	/**
	 * Static and assigned only in the one-argument constructor; null if that constructor was never
	 * used.
	 */
	private static PdfDocumentRenderer pdfDocument;
	private static RenderView renderView;	
	int selectedPosition = -1;
	
	public BookmarksFragment() {}
	public BookmarksFragment(final RenderView renderView) {
		this.renderView = renderView;
		this.pdfDocument = renderView.getRenderState().document;
	}

	
	
	/**
	 * One row. expanded means the children are currently inserted below it; depth is 0 for
	 * top-level entries; path is the parent path, "|" and the child index, e.g. "0|2" for the
	 * third child of the first root.
	 */
	private final class BookmarkItem {
		public OutlineItem outline;
		public boolean expanded;
		public int depth;
		String path;

		public BookmarkItem(OutlineItem outlineItem, String path, int depth) {
			outline = outlineItem;
			this.path=path;
			this.depth=depth;
		}
	}

	public final class BookmarkAdapter extends ArrayAdapter<BookmarkItem> {

		private Context context;
		
		public BookmarkAdapter(Context context) {
			super(context, R.layout.tfp_bookmark_row);
			this.context = context;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.tfp_bookmark_row, null);
			}

			final BookmarkItem item = getItem(position);
			
			final ImageView icon = (ImageView) convertView.findViewById(R.id.tfp_icon);
			if (item.expanded) {
				icon.setImageResource(R.drawable.tfp_ic_list_collapse_icon);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setImageResource(R.drawable.tfp_ic_list_expand_icon);
				// The expand icon shows only when the first child is a IndirectRef.
				// INVISIBLE rather than GONE keeps the row text aligned.
				icon.setVisibility(item.outline.childrenRef instanceof IndirectRef ? View.VISIBLE : View.INVISIBLE);
			}
			// Indents 16 px per level, e.g. depth 2 gives 32 px of left padding.
			icon.setPadding(item.depth * 16, 0, 0, 0);
			// Uses the same IndirectRef test as the icon visibility, so only rows that show the
			// expand icon can be expanded.
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!item.expanded) {
						if (item.outline.childrenRef instanceof IndirectRef) {
							expandItem(item);
						}
					} else {
						if (item.expanded) {
							collapseItem(item);
						}
					}
				}
			});
			
			final TextView name = (TextView) convertView.findViewById(R.id.tfp_name);
			name.setText(item.outline.title);

			return convertView;
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater.inflate(R.layout.tfp_bookmarks, container, false);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Single-choice mode keeps the tapped row highlighted with the given selector.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setSelector(R.drawable.tfp_list_selected_background);
		setListAdapter(new BookmarkAdapter(getActivity()));
		registerForContextMenu(getListView());

		// A fresh adapter is made on every start and filled with the top-level entries, so the
		// list is rebuilt fully collapsed each time.
		expandItem(null);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		BookmarkAdapter adapter = (BookmarkAdapter) getListAdapter();
		BookmarkItem bookmark = adapter.getItem(info.position);

		// Item ids match those added in onCreateContextMenu: 1 go to, 2 collapse, 3 expand.
		switch (item.getItemId()) {
		case 1:
			openItem(bookmark);
			break;
		case 2:
			collapseItem(bookmark);
			break;
		case 3:
			expandItem(bookmark);
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		BookmarkAdapter adapter = (BookmarkAdapter) getListAdapter();
		BookmarkItem bookmark = adapter.getItem(info.position);
		
        // Set the context menu header
        menu.setHeaderTitle(bookmark.outline.title);
        
        // Add the menu items
        menu.add(0, 1, 0, R.string.tfp_menu_go_to);
		// Collapse is offered only for expanded rows, and expand only for collapsed rows that have
		// an IndirectRef child link.
		if (bookmark.expanded) {
			menu.add(0, 2, 0, R.string.tfp_menu_collapse);
		} else {
			if (bookmark.outline.childrenRef instanceof IndirectRef) {
				menu.add(0, 3, 0, R.string.tfp_menu_expand);
			}
		}
	}
	
	@Override
	public void onListItemClick(final ListView list, View view, int position, long id) {
		BookmarkAdapter adapter = (BookmarkAdapter) getListAdapter();
		BookmarkItem bookmark = adapter.getItem(position);
		openItem(bookmark);
	}

	private void collapseItem(BookmarkItem bookmark) {	
		BookmarkAdapter adapter = (BookmarkAdapter) getListAdapter();
		// i is not incremented because each remove shifts the next row into slot i. Removal stops
		// at the first row that is not deeper, the next sibling or higher. Example: root at 2 with
		// depth-1 and depth-2 rows at 3 and 4 and a depth-0 row at 5 loses rows 3 and 4.
		int from = adapter.getPosition(bookmark) + 1;
		for (int i = from; i < adapter.getCount();) {
			BookmarkItem child = adapter.getItem(i);
			if (child.depth > bookmark.depth) {
				adapter.remove(child);
			} else {
				break;
			}
		}
		bookmark.expanded = false;
	}

	private void expandItem(BookmarkItem bookmark) {
		OutlineItem outline;
		BookmarkItem item;
		BookmarkAdapter adapter = (BookmarkAdapter) getListAdapter();
		
		if (bookmark == null) {
			// A null bookmark means the top level: every root outline becomes a depth-0 row whose
			// path is its index.
			Vector<OutlineItem> vec = pdfDocument.getOutlines();
			if (vec != null) {
				Enumeration<OutlineItem> e = vec.elements();
				for (int i = 0; e.hasMoreElements(); i++) {
					outline = e.nextElement();
					item = new BookmarkItem(outline, Integer.toString(i), 0);
					adapter.add(item);
				}
			}
		} else {
			// nextIndex moves on with each insert, so children keep their outline order right
			// after the parent. Callers only expand collapsed rows; the rows are inserted again on
			// each call.
			int nextIndex = adapter.getPosition(bookmark) + 1;

			String nextCookie = bookmark.path + "|";
			int nextDepth = bookmark.depth + 1;

			bookmark.outline.loadChildren();
			Enumeration<OutlineItem> e = bookmark.outline.children.elements();
			for (int i = 0; e.hasMoreElements(); nextIndex++, i++) {
				outline = e.nextElement();
				item = new BookmarkItem(outline, nextCookie + Integer.toString(i), nextDepth);
				adapter.insert(item, nextIndex);
			}

			// The child list is released once its rows exist; a later expand goes through
			// loadChildren again.
			bookmark.outline.children = null;
			bookmark.expanded = true;
		}
	}

	private void openItem(BookmarkItem bookmark) {
		// With no bookmark given, falls back to the list's selected row, if any.
		if (bookmark == null) {
			int position = getSelectedItemPosition();
			if (position != ListView.INVALID_POSITION) {
				BookmarkAdapter adapter = (BookmarkAdapter) getListAdapter();
				bookmark = adapter.getItem(position);
			}
		}
		if (bookmark != null) {
			Destination destination = bookmark.outline.action;
			if (destination != null) {
				// URI is handled as a UriAction and GOTO as a GotoAction; any other type does
				// nothing.
				if (destination.getType() == Destination.URI) {
					String uri = LinkUtils.toUriString(((UriAction) destination).uri);

					if (uri != null) {
						Bundle bundle = new Bundle();
						bundle.putString("cookie", bookmark.path);
						bundle.putString("uri", uri);

						renderView.gotoURI(uri);
					}
				} else if (destination.getType() == Destination.GOTO) {
					GotoDestination dest = new GotoDestination((GotoAction) destination,
							pdfDocument);
					if (dest.resolve()) {
						int page = dest.getPage();

						// Only a positive page number triggers navigation.
						if (page > 0) {
							renderView.gotoPage(page, dest.getLocation(), true, true);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item is consumed without any action.
		return true;
	}
}
