/*
 * Lays out a popup as a vertical stack: a tab strip holding tab names, an OK button and an
 * optional close button, above a scroll view that holds one content view at a time. Content
 * arrives in one of two ways. setContent builds it from an SpopupContent, and setTabContent looks
 * up a prebuilt view in tabViews by tab id when a tab name is clicked. Each time the content
 * changes, updateTabVisibility decides whether the strip and the OK button are shown. maxHeight,
 * set through setTabViewHeight, caps the measured height of the whole view; LimitedScrollView also
 * subtracts the visible strip's height from it and caps width at maxWidth.
 */
package com.tf.thinkdroid.spopup.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tf.common.util.algo.SparseArray;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.spopup.SpopupContent;
import com.tf.thinkdroid.common.spopup.SpopupContentView;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.spopup.SpopupUtils;
import com.tf.thinkdroid.spopup.item.SPopupItem;

import java.util.HashMap;

/**
 * STab view implementation but the view comprises tabs and a content container(ScrollView).
 * We use this class as a layout of SPopup.
 */
public class TabView extends LinearLayout {	
	/** Holds the tab names and the OK and close buttons. */
  private TabContainer tabContainer;
  /** We should Remember the maximum size of the ScrollView */
  private int maxHeight;
  /** We should Remember the maximum width of the ScrollView */
  private int maxWidth;
  /** Whether the tab container is shown even with a single tab */
	private boolean forceTabContainer;
	/** If this is true, shows a close button on the right side of the tab container*/
	private boolean closable;
	
  /** The main view that holds the current contents. */
  ScrollView scrollView;
  /**
   * Prebuilt content views keyed by tab id, searched by setTabContent.
   */
  SparseArray<View> tabViews;

	public TabView(Context context) {
		this(context, false);
	}

	private TabView(Context context, boolean forceTabContainer) {
		this(context, false, false);
	}

	private TabView(Context context, boolean closable, boolean forceTabContainer) {
		super(context);
		this.closable = closable;
		this.forceTabContainer = false;

		final Context con = this.getContext();
		this.setOrientation(LinearLayout.VERTICAL);
		
		// On phones the popup height is reduced by the height margin before it becomes the cap.
		float height = SpopupUtils.getPopupHeight(con);
		maxWidth = (int) SpopupUtils.getPopupWidth(con);
		setMinimumWidth(maxWidth);

		if (this.forceTabContainer == false && !DisplayUtils.isTablet(con)) {
			height -= (int) SpopupUtils.getHeightMargin(con);
		}
		// Sets both the minimum height and the maxHeight cap used by both onMeasure overrides.
		setTabViewHeight(height);
		tabContainer = new TabContainer(con);
		int tabNameHeight = (int)SpopupUtils.getTabNameHeight(con); 
		// A zero tab name height falls back to wrapping the tab names.
		if (tabNameHeight == 0) {
			tabNameHeight = LayoutParams.WRAP_CONTENT;
		}
		
		LayoutParams tabContainerParams = new LayoutParams(LayoutParams.FILL_PARENT,
				tabNameHeight);
		// On tablets the strip wraps its content and is inset 20 dp on both sides.
		if (DisplayUtils.isTablet(con)) {
			tabContainerParams.height = LayoutParams.WRAP_CONTENT;
			final int pad = (int)DisplayUtils.dipToPixels(con, 20);
			tabContainerParams.setMargins(pad, 0, pad, 0);
		}
		
		// A non-closable popup starts with its strip hidden; updateTabVisibility may show it again
		// once content is set.
		if (closable == false) {
		  tabContainer.setVisibility(View.GONE);
		} 
		this.addView(tabContainer, tabContainerParams);
		// Added after the strip so that, in this vertical layout, the strip is measured first and
		// its height is known when LimitedScrollView measures.
		scrollView = new LimitedScrollView(con);
		LayoutParams scrollViewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		TabView.this.setLayoutParams(scrollViewParams);
		this.addView(scrollView, scrollViewParams);
		tabViews = new SparseArray<View>();
		
		// The content's top padding depends on whether the strip is visible at this point.
		if (tabContainer.getVisibility() == View.GONE) {
		  final int padding = (int)SpopupUtils.getContentPaddingTop(con);
		  scrollView.setPadding(0, padding, 0, 0);
		} else {
		  final int padding = (int)SpopupUtils.getContentPaddingTopWithTabs(con);
		  scrollView.setPadding(0, padding, 0, 0);
		}
  }
	
	/**
	 * Horizontal strip in which tabRow takes the spare width through its weight, and the OK and
	 * close buttons follow it on the right.
	 */
	protected class TabContainer extends LinearLayout {
		LinearLayout tabRow;
		/**
		 * Name and content views keyed by tab id, used by setTabNameVisibility; the size of
		 * tabNameViews also decides whether the strip is shown.
		 */
		HashMap<Integer, View> tabNameViews;
		HashMap<Integer, View> tabContentViews;
	  private CustomButton okButton;
	  private CustomButton closeButton;
	  
	  protected TabContainer(Context context) {
  		super(context);
  		
			final Context con = TabContainer.this.getContext();
			final Resources res = con.getResources();
			int tabNameHeight = (int)SpopupUtils.getTabNameHeight(con); 
			// On tablets the row wraps its height and the strip centers its children vertically.
			if (DisplayUtils.isTablet(con)) {
				this.setGravity(Gravity.CENTER_VERTICAL);
				tabNameHeight = LayoutParams.WRAP_CONTENT;
			}
			tabRow = new LinearLayout(con);
			tabRow.setGravity(Gravity.CENTER_VERTICAL);
			tabRow.setMinimumHeight((int)SpopupUtils.getTabRowMinHeight(con));
			LayoutParams tabRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, tabNameHeight, 1.0f);
			
			this.addView(tabRow, tabRowParams);
			okButton = new CustomButton(con, res.getString(R.string.ok), 
			    res.getDrawable(R.drawable.spopup_tab_btn_bg), null) {
  			// Clicking OK makes the button unclickable until setOkButtoClickable(true) is called.
  			@Override
				public void onClick(View v) {
  			  View contents = scrollView.getChildAt(0);
  			  setOkButtoClickable(false);
  			}
      };
      // Hidden until updateTabVisibility finds OK mode.
      okButton.setVisibility(GONE);
      addView(okButton);
      
			if (closable == true) {
			  closeButton = new CustomButton(con, "X", 
			      res.getDrawable(R.drawable.spopup_tab_btn_bg), null) {
          @Override
          public void onClick(View v) {
          }
        };
        this.addView(closeButton);
			}
			tabNameViews = new HashMap<Integer, View>();
			tabContentViews = new HashMap<Integer, View>();
	  }
  }
	
	public void setOkButtoClickable(boolean enable) {
	  tabContainer.okButton.setClickable(enable);
  }

	/**
	 * Applies the visibility to both the name and the content registered under the id; an unknown
	 * id changes nothing.
	 */
	public void setTabNameVisibility(int id, int visibility) {
		if (tabContainer != null) {
			TabContainer tabcont = tabContainer;
			if (tabcont.tabNameViews.containsKey(id)) {
				View tabnameitem = (View) tabcont.tabNameViews.get(id);
				tabnameitem.setVisibility(visibility);
			}
			if (tabcont.tabContentViews.containsKey(id)) {
				View tabcontenitem = (View) tabcont.tabContentViews.get(id);
				tabcontenitem.setVisibility(visibility);
			}
		}
	}

	public void setTabViewHeight(float height) {
		// The fraction is dropped, e.g. 480.7 becomes 480.
		int intHeight = (int) height;
		this.setMinimumHeight(intHeight);
		maxHeight = intHeight;
	}

	public void setTabNameContainerMinimunHeight(int height) {
		if (tabContainer != null) {
			tabContainer.setMinimumHeight(height);
		}
	}

	public void setTabNameContainerBackgroud(Drawable drawable) {
		if (tabContainer != null) {
			tabContainer.setBackgroundDrawable(drawable);
		}
	}

  public final boolean setContent(SpopupContent spopupContent) {
    // ScrollView takes a single child, so the previous content is removed first.
    if (scrollView.getChildCount() > 0) {
      scrollView.removeAllViews();
    }

    View content = null;
    try {
      content = spopupContent.createView();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    if (content == null) {
      return false;
    }

    scrollView.addView(content);
    // Re-evaluates the strip and the OK button for the new content.
    updateTabVisibility(content);
    return true;
  }
  
  @Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
  	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  	
  	int width = this.getMeasuredWidth();
  	int height = this.getMeasuredHeight();
  	// Only the height is capped: e.g. a measured 900 px with maxHeight 600 becomes 600, and the
  	// width keeps its measured value.
  	if (height > maxHeight) {
  		height = maxHeight;
  	}
  	setMeasuredDimension(width, height);
  }
  
	protected class LimitedScrollView extends ScrollView {
		public LimitedScrollView(Context context) {
			super(context);
			this.setVerticalScrollBarEnabled(true);
			this.setHorizontalScrollBarEnabled(false);
		}
		
		@Override
		protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			int width = getMeasuredWidth();
  		int height = getMeasuredHeight();
  		// The strip's measured height is taken off when the strip is visible, e.g. maxHeight 600
  		// with an 80 px strip leaves 520 for the content.
  		int compHeight = maxHeight;
			if (tabContainer.getVisibility() == View.VISIBLE) {
			  compHeight -= tabContainer.getMeasuredHeight();
			}
  		if (height > compHeight) {
  			height = compHeight;
  		}
  		// Width is capped at the popup width computed in the constructor.
  		if (width > maxWidth) {
  			width = maxWidth;
  		}
  		setMeasuredDimension(width, height);
		}
	}
	
	/**
	 * Text button with an optional pressed background; the anonymous OK and close buttons override
	 * onClick.
	 */
	protected class CustomButton extends LinearLayout 
	    implements View.OnClickListener {
	  private Drawable normalBackground;
	  private Drawable pressedBackground;

    protected CustomButton(Context context, String name, 
        Drawable normalbkg, Drawable pressedbkg) {
      super(context);
      
      int buttonHeight = (int)SpopupUtils.getButtonHeight(context);
      
      // A zero button height falls back to wrapping the label.
      if (buttonHeight == 0) {
        buttonHeight = LayoutParams.WRAP_CONTENT;
      }
      
      LayoutParams params = new LayoutParams(
          LayoutParams.WRAP_CONTENT, buttonHeight);
      // Top margin of 2.5 dp and right margin of 7 dp.
      params.setMargins(0, (int) DisplayUtils.dipToPixels(context, 2.5f), 
              (int) DisplayUtils.dipToPixels(context, 7), 0);
      this.setLayoutParams(params);
      setBackgroundDrawable(normalbkg);
      setGravity(Gravity.CENTER);
      setOnClickListener(this);
      this.normalBackground = normalbkg;
      this.pressedBackground = pressedbkg;
      TextView tv = new TextView(context);
      tv.setGravity(Gravity.CENTER);
      tv.setText(name);
      tv.setTextColor(Color.WHITE);
      tv.setTextSize(12f);
      LayoutParams tvParams = new LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      tv.setLayoutParams(tvParams);
      tv.setPadding(SpopupUtils.getButtonTextPadding(context), 0, SpopupUtils.getButtonTextPadding(context), 0);
      addView(tv);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // A disabled button ignores the touch and gives no click.
      if (!isEnabled()) {
        return false;
      }
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        invalidate();
        if (pressedBackground != null) {
          setBackgroundDrawable(pressedBackground);
        }
        break;
      // Every event other than down restores the normal background, including the first move, so
      // the pressed look lasts only until the finger moves.
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        invalidate();
        if (normalBackground != null) {
          setBackgroundDrawable(normalBackground);
        }
        break;
      }
      // super still runs, so the click listener fires on release.
      return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
    }
	}
	
	/** The TabNameItem is an instance that is composed of the background drawable, the contents holder, and the name text view */
	protected class TabNameItem extends SPopupItem {
	  /** The label showing the tab name. */
    private TextView nameView;
    /** set the background drawable for the item */
	  private Drawable background;
    /** The custom content shown when the tab is clicked */
    private SpopupContent content;
	  /**
	   * The TabView whose strip and content area this tab drives.
	   */
	  TabView owner;
    /**
     * When true, a click shows content built from content; otherwise it shows the prebuilt view
     * stored under this tab's id.
     */
    private boolean customContent;
  
    @Override
    public void setSelected(boolean selected) {
      // super posts the background change, while the text size and color below are set at once.
      super.setSelected(selected);
      // Without a name label, only the background changes.
      if (nameView == null) {
        return;
      }
      final Context con = this.getContext();
      if (selected) {
        nameView.setTextSize(SpopupUtils.getTabNameTextSize(con));
        nameView.setTextColor(SpopupUtils.getSelectedTabNameColor(con));
      } else {
        nameView.setTextSize(SpopupUtils.getTabNameTextSize(con));
        nameView.setTextColor(SpopupUtils.getNormalTabNameColor(con));
      }
    }
    
    @Override
  	public void onClick(View v) {
      if (!isEnabled()) {
        return;
      }
      
      TabContainer tabcont = owner.tabContainer;
      Integer id = getId();
      
      if (tabcont.tabRow != null) {
        LinearLayout row = (LinearLayout) tabcont.tabRow;
        int childrenCount = row.getChildCount();
        // Every other tab in the row is deselected, which through SPopupItem re-applies its null
        // normal background; the clicked tab is selected after that.
        for (int i = 0; i < childrenCount; ++i) {
          View child = row.getChildAt(i);
          // id is unboxed here, so the ids are compared by value.
          if (id == null || id != child.getId()) {
            child.setSelected(false);
          }
        }
      }
      setSelected(true);
      
      if (customContent) {
        owner.setContent(content);
      } else {
        owner.setTabContent(id);
      }
    }

		/**
		 * These empty overrides keep press and release from touching the background; a tab's look
		 * changes only through setSelected.
		 */
		@Override
		public final void setPressedBackground() {
		}

		@Override
		public final void setReleasedBackground() {
		}

		@Override
    public void setSelected(Object selected) {
    }

		@Override
		public final Drawable getSelectedBackground() {
			return background;
		}

		@Override
		public final Drawable getNormalBackground() {
			// Deselected tabs have no background at all.
			return null;
		}
  }

	protected class TabNameSeperator extends LinearLayout {
		protected TabNameSeperator() {
			super(null);
		}
	}
	
	/**
	 * Clears the content first, so an id with no stored view leaves the area empty.
	 */
	private void setTabContent(int id) {
	  scrollView.removeAllViews();
    SparseArray<View> views = this.tabViews;
    // Pending removals are compacted with gc() before mKeys is searched directly within mSize; a
    // negative result means the id is absent.
    if (views.mGarbage) {
      views.gc();
    }
    int index = SparseArray.binarySearch(views.mKeys, 0, views.mSize, id);
    if (index >= 0) {
      View child = tabViews.get(id);
      scrollView.addView(child);
      updateTabVisibility(child);
    }
	}
	
	void updateTabVisibility(View child) {
    // OK mode needs both content that is an SpopupContentView and a device set to use the OK
    // button.
    boolean okMode = child instanceof SpopupContentView
        && DisplayUtils.usesOkButton(getContext());
    tabContainer.okButton.setVisibility(okMode ? VISIBLE : GONE);
    boolean visibility = false;
    int size = tabContainer.tabNameViews.size();
    // The strip shows with more than one tab name, when forced, or in OK mode; e.g. a single tab
    // with plain content hides it.
    if (size > 1 || forceTabContainer || okMode) {
      visibility = true;
    }
    tabContainer.setVisibility(visibility ? VISIBLE : GONE);
  }
}
