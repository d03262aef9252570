/*
 * Shows one page of the active document as a scaled bitmap, with an "n / total" label and optional
 * previous and next buttons. initViews must run before setActive, because it supplies the
 * interface, the write view and the inflated child views. Activating reads the document id, page
 * count, current page and write-view size, then applies orientation padding. It then calls
 * updatePrintPreview, which fits a bitmap to the page bounds, has the interface draw the page into
 * it and displays it. The buttons step pageIndex and refresh their own visibility, and
 * onSizeChanged re-reads the size while active and posts a refresh.
 */
package com.tf.thinkdroid.write.ni.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf.ni.Bounds;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.write.ni.R;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteInterface;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

/**
 * A view class to display the print preview.
 */
public class WritePrintPreviewView extends FrameLayout {
	
    //===============================================================
	// Instance attributes
	//===============================================================
	
	private boolean active;

	/**
	 * Container that receives the orientation padding, and the gray background when buttons are
	 * off.
	 */
	private View printPreviewView;

	private ImageView previewPageImageView;

	private TextView previewPageTextView;
	
	private ImageView leftBtnImageView;
	
	private ImageView rightBtnImageView;

	/**
	 * Zero-based page shown; it is -1 until setActive copies the document's current page.
	 */
	private int pageIndex;
	
	private int totalPageCount;
	
	/**
	 * These hold the write view's size, not this view's, and are the space the preview is fitted
	 * into.
	 */
	private float viewWidth;
	
	private float viewHeight;
	
	/**
	 * Owned bitmap, recycled before each replacement.
	 */
	private Bitmap pageImage;

	private Bounds pageBounds;
	
	private AbstractWriteActivity activity;
	
	private WriteView writeView;
	
	private WriteInterface writeInterface;
	
	private boolean isLargeScreen;
	
	/**
	 * Horizontal padding in pixels for landscape and portrait, chosen in init.
	 */
	private int landPadding;
	
	private int portPadding;
	
	/**
	 * Orientation at the last layout, compared in onSizeChanged to decide whether the padding must
	 * change.
	 */
	private int orientation;
	
	private int docId;
	
	/**
	 * When false, the button fields stay null, so updateBtnStatus is reached only on the button
	 * path.
	 */
	private boolean showButton;

	//===============================================================
	// Constructors
	//===============================================================
	
	/**
	 * Constructor
	 * @param context context
	 */
	public WritePrintPreviewView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attribute
	 */
	public WritePrintPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attribute
	 * @param defStyle default style
	 */
	public WritePrintPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	//===============================================================
	// Initialization
	//===============================================================
	
	/**
	 * init attributes
	 * 
	 * @param context context
	 */
    private void init(Context context) {
        // Defaults until setActive fills in the real document values.
        docId = 0;
        pageIndex = -1;
        totalPageCount = 0;
        viewWidth = 0;
        viewHeight = 0;
        active = false;
        isLargeScreen = false;
        landPadding = 0;
        portPadding = 0;
        orientation = Configuration.ORIENTATION_PORTRAIT; // default
        showButton = true;
        
        setEnabled(true);
        setDrawingCacheEnabled(false);

        pageBounds = new Bounds();
        
        // Padding is set in dips and converted with DisplayUtils: 30 (portrait) and 50 (landscape)
        // on tablets, 5 and 20 elsewhere.
        isLargeScreen = DisplayUtils.isTablet(context);
        if(isLargeScreen) {
            portPadding = DisplayUtils.dipToPixel(context, 30);
            landPadding = DisplayUtils.dipToPixel(context, 50);
        } else {
            portPadding = DisplayUtils.dipToPixel(context, 5);
            landPadding = DisplayUtils.dipToPixel(context, 20);
        }
    }

    /**
     * Initialization
     * @param activity
     */
    public void initViews(AbstractWriteActivity activity, boolean showButton) {
        // The activity must already provide its interface and write view; both are kept for later
        // activations.
        writeInterface = activity.getWriteInterface();
        this.activity = activity;
        this.writeView = activity.getWriteView();
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = getContext().getResources();
        int layoutId = R.layout.print_preview_layout;
        View inflatedView = inflater.inflate(res.getLayout(layoutId), null);
        addView(inflatedView);
        
        this.showButton = showButton;
        printPreviewView = (View)findViewById(R.id.print_preview_view);
        previewPageImageView = (ImageView)findViewById(R.id.preview_page_image);
        previewPageTextView = (TextView)findViewById(R.id.preview_page_number);
        
        if(showButton) {
            leftBtnImageView = (ImageView)findViewById(R.id.print_preview_left_btn);
            leftBtnImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buttons are refreshed only when the page actually changed.
                    if(goPrevPage()) {
                        updateBtnStatus();
                    }
                }
            });
            
            rightBtnImageView = (ImageView)findViewById(R.id.print_preview_right_btn);
            rightBtnImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(goNextPage()) {
                        updateBtnStatus();
                    }
                }
            });
        } else {
            // Without buttons, both are removed from the layout with GONE and the container gets a
            // gray background.
            printPreviewView.setBackgroundColor(Color.parseColor("#cccccc"));            
            findViewById(R.id.print_preview_left_btn).setVisibility(View.GONE);
            findViewById(R.id.print_preview_right_btn).setVisibility(View.GONE);
        }
        
        if(isLargeScreen) {
            previewPageTextView.setTextSize(20);
        } else {
            previewPageTextView.setTextSize(12);
        }
    }

    /**
     * Refuses only when pageIndex is already below zero; otherwise it steps back and redraws.
     */
    public boolean goPrevPage() {
        if(pageIndex < 0) {
            return false;
        }
        pageIndex--;
        updatePrintPreview();
        return true;
    }

    public boolean goNextPage() {
        // Refuses on the last page. For example, with 5 pages, index 4 returns false.
        if((pageIndex+1) == totalPageCount) {
            return false;
        }
        pageIndex++;
        updatePrintPreview();
        return true;
    }
	
    public int getCurPreviewPageIndex() {
        return pageIndex;
    }
    
	//===============================================================
	// Display methods
	//===============================================================
	
    public void setActive(boolean active) {
        // Deactivating only records the flag; the views are left as they are.
        this.active = active;
        
        if(active) {
            printPreviewView.setVisibility(View.VISIBLE);
            WriteDocument document = writeInterface.getActiveDocument();
            this.docId = document.getDocId();
            this.totalPageCount = document.getTotalPageCount();
            // Starts at the page the reader is currently on.
            this.pageIndex = writeInterface.getCurrentPage(docId);
            
            // Read again on each activation. Changes while shown come through onSizeChanged.
            viewWidth = writeView.getWidth();
            viewHeight = writeView.getHeight();
            
            orientation = getContext().getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                printPreviewView.setPadding(landPadding, 0, landPadding, 0);
            }
            else {
                printPreviewView.setPadding(portPadding, 0, portPadding, 0);
            }
            
            if(showButton) {
                updateBtnStatus();
            }
            updatePrintPreview();
        }
    }

    /**
     * One page hides both buttons, the first page hides left, and the last page hides right. For
     * example, with 3 pages at index 2, right is hidden and left is shown again.
     */
    private void updateBtnStatus() {
        if(totalPageCount == 1) {
            leftBtnImageView.setVisibility(View.INVISIBLE);
            rightBtnImageView.setVisibility(View.INVISIBLE);
        }
        else if(pageIndex == 0) {
            leftBtnImageView.setVisibility(View.INVISIBLE);
            if(rightBtnImageView.getVisibility() == View.INVISIBLE) {
                rightBtnImageView.setVisibility(View.VISIBLE);
            }
        }
        else if(pageIndex == (totalPageCount-1)) {
            rightBtnImageView.setVisibility(View.INVISIBLE);
            if(leftBtnImageView.getVisibility() == View.INVISIBLE) {
                leftBtnImageView.setVisibility(View.VISIBLE);
            }
        }
        else {
            leftBtnImageView.setVisibility(View.VISIBLE);
            rightBtnImageView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * update print preview page image
     */
    private void updatePrintPreview() {
        previewPageTextView.setText((pageIndex + 1) + " / " + totalPageCount);
        
        // Fills the reused bounds holder with the current page's size.
        writeInterface.getPageBounds(docId, pageIndex, pageBounds);
        
        int width = pageBounds.getWidth();
        int height = pageBounds.getHeight();
        float scale = 0.8f;
        float previewWidth;
        float previewHeight;
        
        // shrink the preview until it fits above the page number
        if(width > height) {
            float ratio = (float)height / (float)width;
            while (true) {
                previewWidth = viewWidth * scale;
                previewHeight = (int)(previewWidth * ratio);
                if((previewPageTextView.getHeight() + previewHeight + 50) >= viewHeight && scale - 0.08f > 0f) {
                    scale -= 0.08f;
                    continue;
                }
                else {
                    break;
                }
            }
        }
        else {
            float ratio = (float)width / (float)height;
            while (true) {
                previewHeight = viewHeight * scale;
                previewWidth = (int)(previewHeight * ratio);
                if((previewPageTextView.getHeight() + previewHeight + 50) >= viewHeight && scale - 0.08f > 0f) {
                    scale -= 0.08f;
                    continue;
                }
                else {
                    break;
                }
            }
        }

        // create new bitmap image
        if ((int) previewWidth <= 0 || (int) previewHeight <= 0) {
            return;
        }
        if (pageImage != null) {
            pageImage.recycle();
            pageImage = null;
        }

        pageImage = Bitmap.createBitmap((int) previewWidth, (int) previewHeight, Bitmap.Config.ARGB_8888);
        
        // draw print preview page image
        writeInterface.drawPage(docId, pageImage, pageIndex, pageImage.getWidth(), pageImage.getHeight());
        
        previewPageImageView.setImageBitmap(pageImage);
        
        // postInvalidate works from any thread, which matters because this also runs from a posted
        // Runnable.
        previewPageImageView.postInvalidate();
        printPreviewView.postInvalidate();
        previewPageTextView.postInvalidate();
    }
    
    /**
     * The image view still shows this bitmap, so this should be called only once the view will not
     * draw again.
     */
    public void destory() {
        if (pageImage != null) {
            pageImage.recycle();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only an active preview reacts; inactive size changes are picked up by the next
        // setActive.
        super.onSizeChanged(w, h, oldw, oldh);
        
        if(active == false) {
            return;
        }
        
        // Both branches re-read the write view's size; only a change in orientation also swaps the
        // padding.
        boolean matchedOrientaiton = (orientation == getContext().getResources().getConfiguration().orientation);
        if(matchedOrientaiton == false) {
            viewWidth = writeView.getWidth();
            viewHeight = writeView.getHeight();
            orientation = getContext().getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                printPreviewView.setPadding(portPadding, 0, portPadding, 0);
            }
            else {
                printPreviewView.setPadding(landPadding, 0, landPadding, 0);
            }
        } else {
            viewWidth = writeView.getWidth();
            viewHeight = writeView.getHeight();
        }
        
        // The refresh is posted to the activity's handler, so it runs after this size callback
        // returns.
        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                updatePrintPreview();
            }
        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so none reaches the views underneath the preview.
        return true;
    }
}
