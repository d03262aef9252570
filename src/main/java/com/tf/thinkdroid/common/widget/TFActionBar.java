/*
 * Provides a LinearLayout styled as an action bar, plus small widgets to fill it: a two-pixel
 * separator, an image, an image button, a text button and a label, several of which take their
 * background, text color or size from the app's resources. The bar sets its own height, background
 * and vertical centering when built. Its single-argument addView makes each child added through it
 * vertically centered.
 */
package com.tf.thinkdroid.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tf.thinkdroid.common.R;

/**
 * Simple view that looks like an ActionBar: a horizontal layout with the
 * action bar height and background, whose items are centered vertically.
 *
 * <!--
 * <com.tf.thinkdroid.common.widget.TFActionBar/>
 * -->
 *
 */
public class TFActionBar extends LinearLayout {
	/**
	 * The context cached by init, the same one getContext() returns.
	 */
	private Context context;

	public TFActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TFActionBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		context = getContext();
		Resources res = context.getResources();
		// Both constructors run this, so bars inflated from XML and bars built in code get the
		// same full width, fixed resource height and background.
		int height = res.getDimensionPixelSize(R.dimen.actionbar_height);

		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 0, 0, 0);

		setBackgroundDrawable(res.getDrawable(R.drawable.actionbar_background));
	}

	/**
	 * Only this one-argument addView adds centering; the other addView overloads add children
	 * unchanged.
	 */
	@Override
	public void addView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();

		// A child without params gets wrap-content params centered vertically. LinearLayout params
		// keep their horizontal gravity bits and gain vertical centering. Any other params type is
		// passed on as is.
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams)lp).gravity = Gravity.CENTER_VERTICAL;
		} else if (lp instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams)lp).gravity |= Gravity.CENTER_VERTICAL;
		}
		addView(child, lp);
	}

	/**
     * A separator to split actionbar button on TFActionBar
     *
     * <!--
     * <com.tf.thinkdroid.common.widget.TFActionBar$Separator/>
     * -->
     *
	 * @see    TFActionBar
	 */
    public static class Separator extends View {
        /**
         * Kept as a field so that drawing allocates no new Paint.
         */
        private Paint paint = new Paint();

        public Separator(Context context) {
            super(context);
            initLayout();
        }

        public Separator(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout();
        }

        public Separator(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initLayout();
        }

        private void initLayout() {
            // Two pixels wide and as tall as its parent, one pixel for each line drawn below.
            setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onDraw(Canvas canvas) {
            Paint paint = this.paint;
            int height = this.getHeight();

            paint.setColor(0x33ffffff);
            
            // A light translucent line at x 1 and a dark translucent line at x 0 give a grooved
            // edge. The paint color is set before each line.
            canvas.drawLine(1, (float)0.0, 1, (float)height, paint);
            
            paint.setColor(0x33000000);
            canvas.drawLine((float)0.0, (float)0.0, (float)0.0, (float)height, paint);
        }
    }

    /**
     * TFActionBar$Image
     *
     * <!--
     * <com.tf.thinkdroid.common.widget.TFActionBar$Image/>
     * -->
     *
     */
    public static class Image extends ImageView{
        public Image(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
        public Image(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        public Image(Context context) {
            super(context);
        }
    }

    /**
     * TFActionBar$ImageButton
     *
     * <!--
     * <com.tf.thinkdroid.common.widget.TFActionBar$ImageButton/>
     * -->
     *
     */
    public static class ImageButton extends android.widget.ImageButton {

        public ImageButton(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initBackground();
        }

        public ImageButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            initBackground();
        }

        public ImageButton(Context context) {
            super(context);
            initBackground();
        }

        private void initBackground() {
            Context context = this.getContext();
            Resources res = context.getResources();
            this.setBackgroundDrawable(res.getDrawable(R.drawable.actionimagebutton));
        }

        @Override
        protected boolean onSetAlpha(int alpha) {
            /* return false, do not process alpha settings (@see View#setAlpha) */
            return false;
        }
    }

    /**
    * TFActionBar$Button
    *
    * <!--
    * <com.tf.thinkdroid.common.widget.TFActionBar$Button/>
    * -->
    *
    */
    public static class Button extends android.widget.Button {

        /**
         * This class has only the code constructor. It sets the button background, label color and
         * text size from resources.
         */
        public Button(Context context) {
            super(context);

            Resources res = this.getContext().getResources();

            this.setBackgroundDrawable(res.getDrawable(R.drawable.actionbutton));

            this.setTextColor(res.getColor(R.color.actionbar_label_color));
            // setTextSize(float) takes its value in scaled pixels, so the integer resource is read
            // as an sp size.
            this.setTextSize(res.getInteger(R.integer.actionbar_itemlabel_textsize));
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }

    public static class Label extends TextView {
        public Label(Context context) {
            super(context);
            initStyle();
        }

        public Label(Context context, AttributeSet attrs) {
            super(context, attrs);
            initStyle();
        }

        public Label(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initStyle();
        }

        private void initStyle() {
            Context context = this.getContext();
            Resources res = context.getResources();
            this.setTextColor(res.getColor(R.color.actionbar_label_color));
            this.setTextSize(res.getInteger(R.integer.actionbar_itemlabel_textsize));
            // The 5 is in raw pixels on each side, not density-independent units.
            this.setPadding(5, 0, 5, 0);
        }
    }
}
