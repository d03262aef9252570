package com.tf.thinkdroid.write.ni.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf.ni.Bounds;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteInterface;

/**
 * A view class to show the preview of the document.
 */
public class WritePreviewView extends FrameLayout {
	
	//===============================================================
	// Instance attributes
	//===============================================================
	
	/**
	 * the document
	 */
	public WriteDocument document;
	
	/**
	 * The WriteInterface object
	 */
	public WriteInterface writeInterface;
	
	/**
	 * Whether the speed scroll bar is on the left side.
	 */
	public boolean speedScrollLeftSide;
	
	/**
	 * The state of whether the view is active or not.
	 */
	private boolean active;

	/**
	 * The container view of the page preview.
	 */
	private View previewPageView;

	/**
	 * The image view to display the page preview.
	 */
	private ImageView previewPageImageView;

	/**
	 * The page number text view.
	 */
	private TextView previewPageTextView;

	/**
	 * The image view of speed scroll
	 */
	private ImageView speedScrollImageView;

	/**
	 * The page index indicating the currently displayed page.
	 */
	private int pageIndex;

	/**
	 * the page image
	 */
	private Bitmap pageImage;

	/**
	 * The holder of the page bounds.
	 */
	private Bounds pageBounds;

	/**
	 * The holder of the previous page bounds
	 */
	private Bounds prevPageBounds;

	/**
	 * The view size
	 */
	private int prevHeight, prevWidth;

	//===============================================================
	// Constructors
	//===============================================================
	
	/**
	 * Constructor
	 * @param context context
	 */
	public WritePreviewView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attribute
	 */
	public WritePreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attribute
	 * @param defStyle default style
	 */
	public WritePreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	//===============================================================
	// Initialization
	//===============================================================

	/**
	 * Initialization
	 */
	public void initViews() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = getContext().getResources();
		int layoutId = R.layout.page_preview_layout;
		View inflatedView = inflater.inflate(res.getLayout(layoutId), null);
		// initViews must run before setActive, setPageIndex or setSpeedScrollY, which use these
		// views. document and writeInterface must also be set first.
		addView(inflatedView);

		setVisibility(View.VISIBLE);

		previewPageView = findViewById(R.id.preview_page_view);
		previewPageImageView = (ImageView) findViewById(R.id.preview_page_image);
		previewPageTextView = (TextView) findViewById(R.id.preview_page_number);
		speedScrollImageView = (ImageView) findViewById(R.id.speed_scroll_view);
	}

	/**
	 * init attributes
	 * 
	 * @param context context
	 */
	private void init(Context context) {

		setEnabled(true);
		setDrawingCacheEnabled(false);

		pageBounds = new Bounds();
		prevPageBounds = new Bounds();
		
		speedScrollLeftSide = true;
	}

	/**
	 * Sets the position of speed scroll bar indicating the page number
	 * @param y the position of the page number
	 */
	public void setSpeedScrollY(float y) {
		// Centers the image vertically on y. Example: a 40 px image and y 200 put its top at 180.
		speedScrollImageView.setY(y - speedScrollImageView.getHeight() * 0.5f);
	}

	//===============================================================
	// Public and protected methods
	//===============================================================

	/**
	 * Gets the active state of the view.
	 * @return {@code true} if active, {@code false} otherwise.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Sets the active state of the view.
	 * @param active a flag to indicate whether the view is active or not.
	 */
	public void setActive(boolean active) {

		this.active = active;
		// Runs before the view is shown, so the bitmap matches the current view and page sizes.
		confirmBitmap();

		if (active) {

			previewPageView.setVisibility(View.VISIBLE);
			
			if(speedScrollLeftSide) {
				speedScrollImageView.setX(0);
			}
			else {
				speedScrollImageView.setX(getWidth() - speedScrollImageView.getWidth());
			}
		} else {
			previewPageView.setVisibility(View.INVISIBLE);
		}
	}

    
	/**
	 * Sets the index of the page to be displayed in the preview view.
	 * @param pageIndex the index of page 
	 */
	public void setPageIndex(int pageIndex) {

		this.pageIndex = pageIndex;
		// Shown 1-based; pageIndex itself is 0-based.
		previewPageTextView.setText("" + (this.pageIndex + 1));
		confirmBitmap();
		
		// Skipped when confirmBitmap could not create a bitmap, for example while the view has no
		// size.
		if(pageImage != null) {
			writeInterface.drawPage(document.getDocId(), pageImage, pageIndex, pageImage.getWidth(), pageImage.getHeight());
		}
	}

	private void confirmBitmap() {

		// A view without a size cannot size the preview, so any bitmap is released and nothing is
		// drawn.
		if (getWidth() == 0 || getHeight() == 0) {
			if (pageImage != null) {
				pageImage.recycle();
				pageImage = null;
			}
			return;
		}

		// destroy previous bitmap image
		if (getWidth() != prevWidth || getHeight() != prevHeight) {
			if(pageImage != null) {
				pageImage.recycle();
				pageImage = null;
			}
		}

		// validation check to update bitmap image
		writeInterface.getPageBounds(document.getDocId(), pageIndex, pageBounds);
		
		// A page of different dimensions needs a bitmap with a different aspect ratio.
		if (pageImage != null && (pageBounds.getWidth() != prevPageBounds.getWidth() || pageBounds.getHeight() != prevPageBounds.getHeight())) {
			pageImage.recycle();
			pageImage = null;
		}

		// create new bitmap image
		if(pageImage == null) {
			
			int width, height;
			// Square pages count as landscape and are sized by height.
			boolean isPortrait = pageBounds.getWidth() < pageBounds.getHeight();
			// The preview's short side is half of the view's smaller side. Example: a 800x1280
			// view with a 600x800 page gives min 400, width 400 and height 533.
			int min = Math.min(getWidth(), getHeight()) / 2;
			
			if(isPortrait) {
				width = min;
				height = (int) (width * ((float)pageBounds.getHeight() / (float)pageBounds.getWidth())); 
			}
			else {
				height = min;
				width = (int) (height * ((float)pageBounds.getWidth() / (float)pageBounds.getHeight()));
			}
			
			// If either side comes out zero, no bitmap is made and the previous sizes stay
			// unchanged, so the next call tries again.
			if (width > 0 && height > 0) {
				pageImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				prevWidth = getWidth();
				prevHeight = getHeight();
				
                // Swap rather than copy: prevPageBounds now holds the bounds the bitmap was sized
                // for, and the old object becomes scratch for the next getPageBounds call.
                Bounds temp = prevPageBounds;
                prevPageBounds = pageBounds;
                pageBounds = temp;
                
                previewPageImageView.setImageBitmap(pageImage);
			}
		}
	}
	
	/**
	 * Call only when the view is done. pageImage still refers to the recycled bitmap afterwards.
	 */
	public void destory() {
		if(pageImage != null) {
			pageImage.recycle();
		}
	}
}
