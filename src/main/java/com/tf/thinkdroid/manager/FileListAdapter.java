/*
 * Binds a list of FileEntry items to RecyclerView rows in one of three layouts and tracks which
 * rows are checked. Callers fill items, set the visibility flags and listeners, and RecyclerView
 * then creates holders (layout chosen by getViewType) and binds them. Binding writes each row's
 * position into the tags of its controls. The holder's shared onClick reads that tag back to find
 * the entry, then either updates checkedPositions or forwards to the favorite, share or upload
 * listener.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tf.thinkdroid.common.util.SearchViewUtil;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.FileService;
import com.tf.thinkdroid.manager.file.UpEntry;
import com.tf.thinkdroid.manager.file.VirtualLocalRootFile;
import com.tf.thinkdroid.manager.util.FavoritesUtil;
import com.tf.thinkdroid.manager.util.ManagerUtils;
import com.tf.thinkdroid.manager.viewer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class FileListAdapter extends RecyclerView.Adapter {
	Context context;

	/**
	 * Backing list that getItemCount, getItem and binding index directly; none of the methods that
	 * change it notify RecyclerView, so the caller has to.
	 */
	public ArrayList<FileEntry> items = new ArrayList<FileEntry>();
	public FileService fileService;
	public int layoutMode;
	private Animation slideInLeft;
	private Animation slideOutRight;
	private Animation slideOutLeft;
	private Animation slideInRight;

	public int viewType;

	/**
	 * Indices into items of the checked rows. sort, addItem and removeItem leave it untouched, so
	 * afterwards the stored indices point at whatever entries now occupy those slots.
	 */
	public ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
	/**
	 * These flags are read during binding, so a change shows only once the rows are rebound.
	 */
	public boolean checkVisible = false;
	public boolean favoriteVisible = false;
	public boolean deleteVisible = false;
	/**
	 * Read only in the holder constructor, so it affects newly created holders, not rows already
	 * on screen.
	 */
	public boolean subDescVisible = false;

	public boolean animateEnabled = true;

	public OnItemActionListener itemListener;

	/**
	 * Reorders items in place; checked positions are not remapped.
	 */
	public void sort(Comparator<? super FileEntry> comparator) {
		Collections.sort(items, comparator);
	}

	/**
	 * Empties both lists together so that no checked index outlives the entries it referred to.
	 */
	public void clear() {
		items.clear();
		checkedPositions.clear();
	}

	/**
	 * Rebuilds the checked set from every index except UpEntry rows; for example, items [UpEntry,
	 * a, b] gives [1, 2].
	 */
	public void selectAll() {
		checkedPositions.clear();
		for (int i=0; i<getItemCount(); i++) {
			if (getItem(i) instanceof UpEntry) {
				continue;
			}
			checkedPositions.add(i);
		}
	}

	/**
	 * 1: single selection
	 */
	public int selectionMode;

	/**
	 * Adds without toggling, so selecting a row that is already checked does nothing; in mode 1
	 * any earlier selection is dropped first.
	 */
	public void select(int position) {
		if (selectionMode == 1) {
			checkedPositions.clear();
		}
		if (!checkedPositions.contains(position)) {
			checkedPositions.add(position);
		}
	}

	/**
	 * In mode 1 the list is cleared first, so the contains check always fails and the row ends up
	 * as the only selection even if it was already checked; in other modes membership flips.
	 */
	public void toggleSelection(int position, boolean isSelected) {
		if (selectionMode == 1) {
			checkedPositions.clear();
		}
		if (!checkedPositions.contains(position)) {
			checkedPositions.add(position);
		} else {
			// Boxed so that List.remove(Object) removes the value; remove(int) would treat the
			// position as an index.
			checkedPositions.remove(Integer.valueOf(position));
		}
		if (selectionListener != null) {
			getItem(position);
			selectionListener.onSelectionChanged();
		}
	}

	public FileEntry getItem(int position) {
		return items.get(position);
	}

	public void removeItem(FileEntry item) {
		items.remove(item);
	}

	public void addItem(FileEntry item) {
		items.add(item);
	}

	/**
	 * 0: list, 1: thumbnail, 2: grid
	 */
	public int getViewType() {
		if (forceList) {
			return 0;
		}
		// Maps the stored viewType to a layout code: 0 stays list (0), 2 becomes thumbnail (1),
		// and any other value, such as 1, becomes grid (2).
		if (viewType == 0) {
			return 0;
		}
		if (viewType == 2) {
			return 1;
		}
		return 2;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filelist_item, parent, false);

		// The layout comes from the adapter-wide mode rather than the viewType argument, so all
		// rows share one layout, and holders created before a mode change keep the layout they
		// were inflated with.
		int viewType2 = getViewType();
		if (viewType2 == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filelist_item, parent, false);
		} else if (viewType2 == 1) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filelist_item_thumbnail, parent, false);
		} else if (viewType2 == 2) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filelist_item_grid, parent, false);
		}

		return new FileItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		FileItemViewHolder itemViewHolder = (FileItemViewHolder) holder;

		// item
		final FileEntry fileEntry = items.get(Integer.valueOf(position));

		// name
		if (itemViewHolder.nameView != null) {
			TextView nameView = itemViewHolder.nameView;
			SearchViewUtil.initTextView(nameView);
			// A nonzero labelResId takes precedence over the plain label string.
			if (fileEntry.labelResId == 0) {
				itemViewHolder.nameView.setText(fileEntry.label);
			} else {
				itemViewHolder.nameView.setText(fileEntry.labelResId);
			}
		}

		if (itemViewHolder.deleteView != null) {
			// Each clickable control carries its row position as a tag, and
			// FileItemViewHolder.onClick reads it back with an Integer cast.
			itemViewHolder.deleteView.setTag(Integer.valueOf(position));
		}
		// The checked look is reapplied on every bind because a recycled view still shows the
		// previous row's state.
		if (checkedPositions.contains(Integer.valueOf(position))) {
			if (itemViewHolder.checkBox != null) {
				itemViewHolder.checkBox.setTag(Integer.valueOf(position));
				itemViewHolder.checkBox.setChecked(true);
			}
			if (itemViewHolder.frame != null) {
				itemViewHolder.frame.setSelected(true);
			}
		} else {
			if (itemViewHolder.checkBox != null) {
				itemViewHolder.checkBox.setTag(Integer.valueOf(position));
				itemViewHolder.checkBox.setChecked(false);
			}
			if (itemViewHolder.frame != null) {
				itemViewHolder.frame.setSelected(false);
			}
		}

		if (itemViewHolder.checkFrame != null) {
			itemViewHolder.checkFrame.setTag(Integer.valueOf(position));
		}

		if (itemViewHolder.favoriteView != null) {
			itemViewHolder.favoriteView.setTag(Integer.valueOf(position));
			// A CheckBox favorite control shows the state as checked or unchecked, with a matching
			// accessibility description; any other view shows it by being visible or gone.
			if (FavoritesUtil.isFavorite(context, fileEntry.entry)) {
				if (itemViewHolder.favoriteView instanceof CheckBox) {
					CheckBox favoriteView = (CheckBox) itemViewHolder.favoriteView;
					favoriteView.setChecked(true);
					favoriteView.setContentDescription(context.getString(R.string.delete_from_favorite));
				} else {
					itemViewHolder.favoriteView.setVisibility(View.VISIBLE);
				}
			} else {
				if (itemViewHolder.favoriteView instanceof CheckBox) {
					CheckBox favoriteView = (CheckBox) itemViewHolder.favoriteView;
					favoriteView.setChecked(false);
					favoriteView.setContentDescription(context.getString(R.string.add_to_favorite));
				} else {
					itemViewHolder.favoriteView.setVisibility(View.GONE);
				}
			}
		}

		if (itemViewHolder.favoriteFrame != null) {
			itemViewHolder.favoriteFrame.setTag(Integer.valueOf(position));
		}

		// icon
		if (itemViewHolder.iconView != null) {
			// -1 means no icon; the drawable is cleared so a recycled row does not keep the
			// previous icon.
			if (fileEntry.iconResId != -1) {
				Resources res = context.getResources();
				final boolean isTablet = res.getBoolean(R.bool.isTablet);
				if (fileEntry.iconResId == R.drawable.ic_device_phone && isTablet) {
					itemViewHolder.iconView.setImageResource(R.drawable.ic_device_phone);
				} else {
					itemViewHolder.iconView.setImageResource(fileEntry.iconResId);
					itemViewHolder.iconView.setAlpha(1.0f);
				}
			} else {
				itemViewHolder.iconView.setImageDrawable(null);
			}
		}
		// desc
		if (itemViewHolder.descView != null) {
			String desc = ManagerUtils.getItemDescription(context, fileEntry);
			itemViewHolder.descView.setText(desc);
			// An empty or null description hides the view so it takes no space.
			if (TextUtils.isEmpty(desc)) {
				itemViewHolder.descView.setVisibility(View.GONE);
			} else {
				itemViewHolder.descView.setVisibility(View.VISIBLE);
			}
		}
		// subdesc
		if (itemViewHolder.subDescView != null && fileEntry.location != null) {
				itemViewHolder.subDescView.setText(fileEntry.location);
		}

		itemViewHolder.favoriteView.setClickable(true);

		// Virtual local root rows and UpEntry rows never show check, favorite or delete controls,
		// whatever the flags say.
		if (fileEntry.entry instanceof VirtualLocalRootFile) {
			if (itemViewHolder.checkBox != null) {
				itemViewHolder.checkBox.setVisibility(View.GONE);
			}
			if (itemViewHolder.favoriteView != null) {
				itemViewHolder.favoriteView.setVisibility(View.GONE);
			}
			if (itemViewHolder.deleteView != null) {
				itemViewHolder.deleteView.setVisibility(View.GONE);
			}
		} else if (fileEntry instanceof UpEntry) {
			if (itemViewHolder.checkBox != null) {
				itemViewHolder.checkBox.setVisibility(View.GONE);
			}
			if (itemViewHolder.favoriteView != null) {
				itemViewHolder.favoriteView.setVisibility(View.GONE);
			}
			if (itemViewHolder.deleteView != null) {
				itemViewHolder.deleteView.setVisibility(View.GONE);
			}
		} else {
			if (itemViewHolder.checkBox != null) {
				if (checkVisible) {
					itemViewHolder.checkBox.setVisibility(View.VISIBLE);
				} else {
					itemViewHolder.checkBox.setVisibility(View.GONE);
				}
			}
			// This visibility is overridden just below by favoriteVisible.
			if (itemViewHolder.favoriteView != null && itemViewHolder.favoriteView instanceof CheckBox) {
				itemViewHolder.favoriteView.setVisibility(View.VISIBLE);
			}

			if (!favoriteVisible) {
				if (itemViewHolder.favoriteFrame != null)
					itemViewHolder.favoriteFrame.setVisibility(View.GONE);
				if (itemViewHolder.favoriteView != null) {
					itemViewHolder.favoriteView.setVisibility(View.GONE);
				}
			} else {
				if (itemViewHolder.favoriteFrame != null)
					itemViewHolder.favoriteFrame.setVisibility(View.VISIBLE);
				if (itemViewHolder.favoriteView != null)
					itemViewHolder.favoriteView.setVisibility(View.VISIBLE);
			}
			if (itemViewHolder.deleteView != null) {
				if (deleteVisible) {
					itemViewHolder.deleteView.setVisibility(View.VISIBLE);
				} else {
					itemViewHolder.deleteView.setVisibility(View.GONE);
				}
			}
		}

		// Both listeners capture the bind-time position, and itemListener must be assigned before
		// any row can be tapped.
		itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemListener.onItemClick2(position);
			}
		});

		itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The returned boolean goes back to Android as whether the long press was
				// consumed.
				return itemListener.onItemLongClick2(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	final class FileItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public View frame;
		public TextView nameView;
		public TextView descView;
		public TextView subDescView;
		public ImageView iconView;
		public CheckBox checkBox;
		public View checkFrame;
		public View favoriteFrame;
		public View favoriteView;
		public View deleteView;

		// grid view only
		public View gridMenu;
		public View gridMenuClose;
		public View gridMenuFavorite;
		public View gridMenuShare;
		public View gridMenuUpload;

		public View gridTitleBar;
		public View gridMenuBar;

		/**
		 * Layouts differ, so any of these lookups may return null; only the controls that exist
		 * are wired to the shared onClick.
		 */
		public FileItemViewHolder(View view) {
			super(view);
			frame = view.findViewById(R.id.filelist_item_frame);
			nameView = (TextView) view.findViewById(R.id.filelist_item_name);
			descView = (TextView) view.findViewById(R.id.filelist_item_desc);
			subDescView = (TextView) view.findViewById(R.id.filelist_item_subdesc);
			iconView = (ImageView) view.findViewById(R.id.filelist_item_icon);
			checkFrame = view.findViewById(R.id.filelist_item_check_frame);
			if (checkFrame != null) {
				checkFrame.setOnClickListener(this);
			}
			checkBox = (CheckBox) view.findViewById(R.id.filelist_item_check);
			if (checkBox != null) {
				checkBox.setOnClickListener(this);
			}
			favoriteFrame = view.findViewById(R.id.filelist_item_favorite_frame);
			if (favoriteFrame != null) {
				favoriteFrame.setOnClickListener(this);
			}
			favoriteView = view.findViewById(R.id.filelist_item_favorite);
			if (favoriteView != null) {
				favoriteView.setOnClickListener(this);
			}
			deleteView = view.findViewById(R.id.filelist_item_delete);
			if (deleteView != null) {
				deleteView.setOnClickListener(this);
			}
			if (subDescView != null) {
				if (subDescVisible) {
					subDescView.setVisibility(View.VISIBLE);
				} else {
					subDescView.setVisibility(View.GONE);
				}
			}

			getAdapterPosition();

			// Grid-only views are looked up only when the grid layout is active; otherwise they
			// stay null.
			if (getViewType() == 2) {
				gridTitleBar = view.findViewById(R.id.filelist_item_grid_title_bar);
				gridMenuBar = view.findViewById(R.id.filelist_item_grid_menu_bar);
				gridMenu = view.findViewById(R.id.filelist_item_grid_menu);
				gridMenuClose = view.findViewById(R.id.filelist_item_grid_menu_close);
				gridMenuFavorite = view.findViewById(R.id.filelist_item_grid_menu_favorite);
				gridMenuShare = view.findViewById(R.id.filelist_item_grid_menu_share);
				gridMenuUpload = view.findViewById(R.id.filelist_item_grid_menu_upload);
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The tag set during binding identifies the row; items.get throws if that index no
			// longer exists.
			int position = (Integer) v.getTag();
			FileEntry item = items.get(position);
			// A tap on the larger check frame is forwarded through performClick, which toggles the
			// box and re-enters this method via the check branch. This happens only while the box
			// is visible and checkVisible is on.
			if (id == R.id.filelist_item_check_frame) {
				View checkView = v.findViewById(R.id.filelist_item_check);
				if (checkView.getVisibility() == View.VISIBLE)
					if (checkVisible) {
						checkView.setTag(Integer.valueOf(position));
						checkView.performClick();
					}
			} else if (id == R.id.filelist_item_check) {
				// By the time this listener runs, the CheckBox has already toggled, so isChecked
				// is the new state.
				if (selectionMode == 1) {
					checkedPositions.clear();
				}
				CheckBox checkBox = (CheckBox) v;
				if (checkBox.isChecked()) {
					if (!checkedPositions.contains(Integer.valueOf(position))) {
						checkedPositions.add(position);
					}
				} else {
					if (checkedPositions.contains(Integer.valueOf(position))) {
						checkedPositions.remove(Integer.valueOf(position));
					}
				}
				if (selectionListener != null) {
					selectionListener.onSelectionChanged();
				}
			} else if (id == R.id.filelist_item_favorite_frame) {
				// Same forwarding as the check frame, gated on favoriteVisible.
				View favView = v.findViewById(R.id.filelist_item_favorite);
				if (favView.getVisibility() == View.VISIBLE) {
					if (favoriteVisible) {
						favView.setTag(Integer.valueOf(position));
						favView.performClick();
					}
				}
			} else if (id == R.id.filelist_item_favorite) {
				// Only a CheckBox favorite reports changes; the grow animation plays only when the
				// entry becomes a favorite, and the listener receives the new state.
				if (favoriteListener != null && v instanceof CheckBox) {
					CheckBox checkBox = (CheckBox) v;
					final boolean isChecked = checkBox.isChecked();
					if (isChecked) {
						Animation favAnim = AnimationUtils.loadAnimation(context, R.anim.center_grow);
						checkBox.startAnimation(favAnim);
						checkBox.setContentDescription(context.getString(R.string.delete_from_favorite));
					} else {
						checkBox.setContentDescription(context.getString(R.string.add_to_favorite));
					}
					favoriteListener.onFavoriteChanged(item, isChecked);
				}
			} else if (id == R.id.filelist_item_delete) {
				OnDeleteListener onDeleteListener = deleteListener;
				if (onDeleteListener != null) {
					return;
				}
			} else if (id == R.id.filelist_item_grid_menu_share) {
				OnShareListener onShareListener = shareListener;
				if (onShareListener != null) {
					onShareListener.onShare(item);
				}
			} else if (id == R.id.filelist_item_grid_menu_upload) {
				OnUploadListener onUploadListener = uploadListener;
				if (onUploadListener != null) {
					onUploadListener.onUpload(item);
				}
			}
		}
	}

	/**
	 * Notified after toggleSelection or a checkbox tap; select and selectAll do not notify.
	 */
	public interface OnSelectionChangeListener {
		public void onSelectionChanged();
	}
	public OnSelectionChangeListener selectionListener;

	public interface OnFavoriteListener {
		public void onFavoriteChanged(FileEntry fileEntry, boolean isFavorite);
	}
	public OnFavoriteListener favoriteListener;

	public interface OnUploadListener {
		public void onUpload(FileEntry fileEntry);
	}
	public OnUploadListener uploadListener;

	public interface OnShareListener {
		public void onShare(FileEntry fileEntry);
	}
	public OnShareListener shareListener;

	public boolean forceList = false;

	/** Document thumbnails are shown in the thumbnail mode. */
	public boolean thumbnailsEnabled = true;

	/** The listing can't be changed (no upload into it). */
	public boolean readOnly = false;

	public interface OnDeleteListener {
	}
	OnDeleteListener deleteListener;

	/**
	 * Keeps the context for resource and favorite lookups, loads four slide animations, and starts
	 * in selection mode 2, so several rows can be checked.
	 */
	public FileListAdapter(Context context) {
		this.context = context;
		slideInLeft = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
		slideOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
		slideOutLeft = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
		slideInRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		selectionMode = 2;
	}

	public interface OnItemActionListener {
		boolean onItemLongClick2(int position);

		void onItemClick2(int position);
	}
}
