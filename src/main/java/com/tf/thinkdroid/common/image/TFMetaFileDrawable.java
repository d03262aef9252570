/*
 * Renders a metafile held in a RoBinary into a drawable once, on the first draw, and scales that
 * result to the current bounds on every later draw. The constructor wraps the binary in a picture
 * board and tells it whether the binary contains a check box. draw() picks a target size, capped
 * by the board's size and the optional maxWidth/maxHeight, and asks the board to render. It then
 * releases the board and keeps only the rendered drawable. Intrinsic sizes come from the rendered
 * drawable when there is one, otherwise from the board, and are -1 when neither exists.
 */
package com.tf.thinkdroid.common.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import com.tf.common.imageutil.RenderOptions;
import com.tf.common.imageutil.util.ImageUtils;
import com.seltatec.io.RoBinary;

import java.awt.Dimension;

public final class TFMetaFileDrawable extends Drawable {
	
	/**
	 * Optional caps on the render size; zero or less means no cap, and that is the default because
	 * nothing in this class assigns them.
	 */
	int maxHeight;
	int maxWidth;
    PictureBoard board;
    Drawable pictureDrawable;
    Rect lastBounds;

    public TFMetaFileDrawable(RoBinary binary) {
    	super();
    	try {
    		boolean isCheckBoxExist = ImageUtils.hasCheckBox(binary);
    		
    		this.board = new TFMetaPictureBoardWrapper(binary, isCheckBoxExist);
    	} catch (Throwable err) {
    		Log.e("TFMetaFileDrawable", "Error creating PictureBoard for MetaFile");
			err.printStackTrace();
		}
    }
    
    private boolean canRender = true;
    private boolean rendering = false;

    public final void draw(Canvas canvas) {
    	Rect r = copyBounds();
    	
    	// Renders at most once: after a successful render board is null and pictureDrawable is
    	// set. The rendering flag blocks a nested draw while a render is under way, and canRender
    	// stops any retry after an OutOfMemoryError.
    	if(board !=null && canRender && !rendering && pictureDrawable==null) {
    		lastBounds = r;
    		rendering = true;
            
            int w = r.width();
            int h = r.height();

            int maxW = board.getWidth();
            int maxH = board.getHeight();
            float targetRatio = (float)w / (float) h;

            if (maxWidth > 0) {
            	maxW = Math.min(maxW, maxWidth);
            }
            
            if (maxHeight > 0) {
            	maxH = Math.min(maxH, maxHeight);
            }
            
            if (w > maxW) {
            	w = maxW;
            }
            
            if (h > maxH) {
            	h = maxH;
            }
            
            // Keeps the bounds' aspect ratio on the capped size: bounds of 800x400 with a 600x500
            // board give w=600 and h=400, so the ratio is 2, h becomes 300 and the target is
            // 600x300.
            if (targetRatio >= 1) {
            	h = (int) (w/targetRatio);
            } else {
            	w = (int) (targetRatio*h);
            }
            
            
            // A zero height makes the float ratio infinite, and a zero width drives one side to 0,
            // so degenerate bounds fall back to a 300x300 render.
            if (w <= 0 || h <= 0) {
            	w = h = 300;
            }
            
            Dimension targetSize = new Dimension(w, h);
            
            try {
    			Drawable bitmapDrawable = board.render(targetSize.width, targetSize.height, new RenderOptions());
    			
    			// keep the rendered drawable and release the board
    			board.release();
    			board = null;
    			pictureDrawable = bitmapDrawable;
    			
    		} catch (Throwable t) {
    			// Only an out-of-memory failure disables rendering for good; any other error
    			// leaves the board in place, so the next draw tries again.
    			if(t instanceof OutOfMemoryError) {
    				canRender = false;
    			}
    			t.printStackTrace();
    		}
            
            rendering = false;
        }
    	
    	if (pictureDrawable != null)  {
    		// Scale the rendered picture to the bounds
    		canvas.drawPicture(((PictureDrawable)pictureDrawable).getPicture(), r);
    	}
    }

    public final int getIntrinsicWidth() {
        if (pictureDrawable != null) {
    		return pictureDrawable.getIntrinsicWidth();
    	}
    	else if (board != null) {
    		return board.getWidth();
    	}
    	
        // -1 is the Drawable convention for having no intrinsic size.
        return -1;
    }

    public final int getIntrinsicHeight() {
    	if (pictureDrawable != null) {
    		return pictureDrawable.getIntrinsicHeight();
    	}
    	else if (board != null) {
    		return board.getHeight();
    	}
    	
        return -1;
    }

    /**
     * Alpha and colour filters are ignored; neither changes what draw() paints.
     */
    public final void setAlpha(int alpha) {
    }

    public final void setColorFilter(ColorFilter colorFilter) {
    }

    public final int getOpacity() {
        return 0;
    }

}
