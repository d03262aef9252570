/*
 * A ViewPager adapter that splits a list of FileEntry into pages of columns × rows thumbnail
 * cells, capped at maxItems items in total. instantiateItem builds a vertical LinearLayout for
 * each page, and populatePage fills it with weighted rows of cells separated by divider views.
 * toItemIndex maps a (page, slot) pair to a list index and reverses the order when the layout is
 * right-to-left. Each filled cell records its thumbnail view in viewsByPosition for getItemView
 * and forwards clicks to a PreviewActionListener. columns, rows and maxItems are static, are
 * shared by every instance and default to zero, so they must be set before the pager asks for
 * pages.
 */
package com.tf.thinkdroid.manager.content;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tf.thinkdroid.common.util.RtlUtils;
import com.tf.thinkdroid.common.util.SearchViewUtil;
import com.tf.thinkdroid.manager.ThumbnailCache;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.util.FavoritesUtil;
import com.tf.thinkdroid.manager.viewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter class for showing recent files as pages of a grid view.
 * When the RTL layout is required, the items are drawn in reverse order.
 */

public final class RecentPreviewAdapter extends PagerAdapter {
    Context context;
    ArrayList<FileEntry> items;
    private LayoutInflater inflater;
    /**
     * Keyed by Point(pagePosition, itemPosition); only the thumbnail ImageView of each filled cell
     * is stored here.
     */
    private Map<Point, View> viewsByPosition;
    PreviewActionListener listener;
    private int dividerSize;
    /**
     * These four animations are not assigned anywhere in this adapter; they are only read inside
     * the open and close button handlers.
     */
    Animation rtlTitleHideAnim;
    Animation rtlMenuShowAnim;
    Animation ltrTitleHideAnim;
    Animation ltrMenuShowAnim;

    /**
     * Static, so every adapter instance uses the same grid size and item cap.
     */
    static int columns;
    static int rows;
    static int maxItems;

    public RecentPreviewAdapter(Context ctx, ArrayList<FileEntry> items, PreviewActionListener listener) {
        context = ctx;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.items = items;
        viewsByPosition = new HashMap<Point, View>(items.size());
        dividerSize = ctx.getResources().getDimensionPixelSize(R.dimen.recent_preview_item_divider);
    }

    /**
     * Needed pages are capped by the pages that maxItems can fill. Example: 3 columns × 2 rows = 6
     * per page; 14 items need ceil(2.33) = 3 pages, but maxItems = 10 allows ceil(1.67) = 2, so 2
     * is returned. An empty list still reports one page, which then shows only hidden cells.
     */
    @Override
    public int getCount() {
        int numItems = items.size();
        if (numItems == 0)
            return 1;
        else {
            double pagesExact = (double)numItems / (columns * rows);
            int pagesNeeded = (int)Math.ceil(pagesExact);
            int pagesAllowed = (int)Math.ceil((double)maxItems / (columns * rows));
            if (pagesNeeded > pagesAllowed) {
                return pagesAllowed;
            } else {
                return pagesNeeded;
            }
        }
    }

    /**
     * Derived from the static grid size, so it matches every instance.
     */
    public static int getItemsPerPage() {
        return columns * rows;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int positionInList) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lps);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        populatePage(container, layout, positionInList);
        // The page view itself is returned as the page key, which is what isViewFromObject
        // compares against.
        container.addView(layout, 0);
        return layout;
    }

    @Override
    public int getItemPosition(Object object) {
        // Always re-instantiate the pages when the data changes
        return POSITION_NONE;
    }

    /**
     * Returns the items visible in the grid view.
     * @return the visible items
     */
    public ArrayList<FileEntry> getVisibleItems() {
        // When items is within the cap, the adapter's own list object is returned rather than a
        // copy; otherwise a new list holds the first maxItems entries.
        ArrayList<FileEntry> visibleItems = new ArrayList<FileEntry>();
        if (items != null && items.size() != 0) {
            if (items.size() <= maxItems) {
                visibleItems = items;
            } else {
                for (int i = 0; i < maxItems; i++) {
                    visibleItems.add(items.get(i));
                }
            }
        }
        return visibleItems;
    }

    /**
     * Returns the item index in the items array from the page number and the item number in the grid.
     * @return item index in the items array
     */
    private int toItemIndex(int pagePosition, int itemPosition) {
        // In right-to-left layouts the index is mirrored across every slot on all pages. Example:
        // 6 per page and 2 pages give 12 slots; page 0 slot 0 maps to 11 and page 1 slot 5 maps to
        // 0. With only 8 items, the high indices fall outside the list, so the blank slots end up
        // at the start of the first page.
        int targetIndex = pagePosition * (columns * rows) + itemPosition;
        if (RtlUtils.isRtl(context)) {
            return getCount() * (columns * rows) - 1 - targetIndex;
        } else {
            return targetIndex;
        }
    }

    /**
     * Whether the given page number and the item number in the grid is visible (shown) or not.
     * It is not visible if no data is available. It also checks the max-visible limit.
     * @return true if visible, false otherwise
     */
    public boolean isItemVisible(int pagePosition, int itemPosition) {
        // Unlike populatePage, this check also applies the maxItems cap.
        int index = toItemIndex(pagePosition, itemPosition);
        if (index >= 0 && index < items.size() && index < maxItems) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the view related to the given page number and the item number in the grid.
     * @return the view
     */
    public View getItemView(int pagePosition, int itemPosition) {
        // Returns null for slots that were hidden or whose page has not been built yet; entries
        // are not removed when a page is destroyed.
        return viewsByPosition.get(new Point(pagePosition, itemPosition));
    }

    /**
     * Generate the grid view items given the page number
     * @param container the pager whose size is used for the thumbnails
     * @param layout contents will be added here
     * @param pagePos the page number
     */
    private void populatePage(ViewGroup container, LinearLayout layout, int pagePos) {
        LinearLayout rowLayout = null;
        View dummyView = null;
        FrameLayout itemLayout = null;
        LinearLayout.LayoutParams params = null;
        // Each row gets height 0 with weight 1, so all rows share the page height equally.
        for (int row = 0; row < rows; row++) {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1f;
            SearchViewUtil.prepareItem(rowLayout);
            rowLayout.setLayoutParams(params);
            layout.addView(rowLayout);

            // Each cell is wrapped by a divider view on each side, so two neighbouring cells are
            // separated by twice dividerSize.
            for (int i = 0; i < columns; i++) {
                dummyView = new View(context);
                rowLayout.addView(dummyView, new LinearLayout.LayoutParams(dividerSize, LinearLayout.LayoutParams.MATCH_PARENT));

                itemLayout = (FrameLayout)inflater.inflate(R.layout.recent_preview_item, null);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1f;
                rowLayout.addView(itemLayout, params);

                // Row-major slot number within the page; for example, with 3 columns, row 1 and
                // column 2 give slot 5.
                final int itemPos = i + row * columns;

                // Determine which item to display
                final int targetIndex = toItemIndex(pagePos, itemPos);

                if (targetIndex >= 0 && items.size() > targetIndex) {
                    SearchViewUtil.prepareItem(itemLayout);

                    final FileEntry entry = items.get(targetIndex);
                    final View itemMenubar = itemLayout.findViewById(R.id.recent_preview_item_menubar);
                    final View itemTitlebar = itemLayout.findViewById(R.id.recent_preview_item_titlebar);
                    View itemOpenButton = itemLayout.findViewById(R.id.recent_preview_item_menu_open);
                    View itemCloseButton = itemLayout.findViewById(R.id.recent_preview_item_menu_close);
                    final ImageButton itemFavoriteButton = (ImageButton)itemLayout.findViewById(R.id.recent_preview_item_favorite_top_menu);
                    final View itemFavoriteButtonBottom = itemLayout.findViewById(R.id.recent_preview_item_favorite_bottom_menu);
                    ImageView itemImage = (ImageView)itemLayout.findViewById(R.id.recent_preview_item_icon);

                    // The menu bar starts hidden so the title bar shows until the open button is
                    // pressed.
                    itemMenubar.setVisibility(View.GONE);

                    viewsByPosition.put(new Point(pagePos, itemPos), itemImage);

                    itemImage.setContentDescription(entry.entry.getName());
                    itemImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(entry);
                            }
                        }
                    });

                    // Swaps the title bar for the menu bar and picks the animation pair by the
                    // current layout direction at click time.
                    itemOpenButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hide title
                            itemTitlebar.setVisibility(View.GONE);
                            // Show menu
                            itemMenubar.setVisibility(View.VISIBLE);
                            if (RtlUtils.isRtl(context)) {
                                itemTitlebar.startAnimation(rtlTitleHideAnim);
                                itemMenubar.startAnimation(rtlMenuShowAnim);
                            } else {
                                itemTitlebar.startAnimation(ltrTitleHideAnim);
                                itemMenubar.startAnimation(ltrMenuShowAnim);
                            }
                        }
                    });

                    // Restores the title bar and hides the menu bar, again choosing the animations
                    // by the current layout direction.
                    itemCloseButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Show title
                            itemTitlebar.setVisibility(View.VISIBLE);
                            // Hide menu
                            itemMenubar.setVisibility(View.GONE);
                            if (RtlUtils.isRtl(context)) {
                                itemTitlebar.startAnimation(ltrMenuShowAnim);
                                itemMenubar.startAnimation(ltrTitleHideAnim);
                            } else {
                                itemTitlebar.startAnimation(rtlMenuShowAnim);
                                itemMenubar.startAnimation(rtlTitleHideAnim);
                            }
                        }
                    });

                    // Favorite state is read once, when the page is built; later changes rely on
                    // the listener updating both buttons it receives.
                    if (FavoritesUtil.isFavorite(context, entry.entry)) {
                        itemFavoriteButton.setSelected(true);
                        itemFavoriteButton.setImageResource(R.drawable.favorite_selected);
                        itemFavoriteButton.setContentDescription(context.getString(R.string.delete_from_favorite));
                        itemFavoriteButtonBottom.setContentDescription(context.getString(R.string.delete_from_favorite));
                    } else {
                        itemFavoriteButton.setSelected(false);
                        itemFavoriteButton.setImageResource(R.drawable.favorite_unselected);
                        itemFavoriteButton.setContentDescription(context.getString(R.string.add_to_favorite));
                        itemFavoriteButtonBottom.setContentDescription(context.getString(R.string.add_to_favorite));
                    }

                    // The bottom button passes itself as v, while the top button's handler passes
                    // the bottom view explicitly, so the listener always gets (bottom, top) in the
                    // same order.
                    itemFavoriteButtonBottom.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onFavoriteToggle(v, itemFavoriteButton, entry);
                            }
                        }
                    });

                    itemFavoriteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onFavoriteToggle(itemFavoriteButtonBottom, itemFavoriteButton, entry);
                            }
                        }
                    });

                    // In this adapter the send action is always shown and the upload action is
                    // always hidden.
                    itemLayout.findViewById(R.id.recent_preview_item_menu_send).setVisibility(View.VISIBLE);
                    itemLayout.findViewById(R.id.recent_preview_item_menu_send).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onSendClick(entry);
                            }
                        }
                    });
                    itemLayout.findViewById(R.id.recent_preview_item_menu_upload).setVisibility(View.GONE);

                    TextView name = (TextView)itemLayout.findViewById(R.id.recent_preview_item_name);
                    name.setText(entry.label);
                    SearchViewUtil.initTextView(name);

                    // Thumbnail size is the pager's measured size split by the grid; for example,
                    // 1080 px across 3 columns gives 360 px. If the container has not been
                    // measured yet, both sizes are 0.
                    int itemWidth = container.getMeasuredWidth() / RecentPreviewAdapter.columns;
                    int itemHeight = container.getMeasuredHeight() / RecentPreviewAdapter.rows;
                    ThumbnailCache.loadThumbnail(context, entry, itemImage, itemWidth, itemHeight);
                } else {
                    // INVISIBLE rather than GONE keeps the empty cell's weighted space, so the
                    // remaining cells stay aligned in the grid.
                    itemLayout.setVisibility(View.INVISIBLE);
                }

                dummyView = new View(context);
                rowLayout.addView(dummyView, new LinearLayout.LayoutParams(dividerSize, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            // Horizontal dividers go only between rows, not after the last one.
            if (row < rows - 1) {
                dummyView = new View(context);
                layout.addView(dummyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerSize));
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int pagePos, Object object) {
        // Removes the page view from the pager, but leaves its entries in viewsByPosition.
        if (object instanceof View) {
            container.removeView((View)object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Callbacks for clicks on a cell's thumbnail, favorite buttons and send button; each callback
     * receives the FileEntry shown in that cell.
     */
    public interface PreviewActionListener {
        public void onFavoriteToggle(View favoriteButtonBottom, ImageButton favoriteButtonTop, FileEntry entry);
        public void onItemClick(FileEntry entry);
        public void onSendClick(FileEntry entry);
    }
}
