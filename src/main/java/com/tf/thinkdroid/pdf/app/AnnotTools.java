/*
 * A floating toolbar for picking an annotation drawing tool. Each tool button toggles a draw mode
 * on renderView, and clicking the active tool again turns drawing off. A long press on any button
 * or on the panel starts a drag that moves the panel. touchOffset records where the last touch
 * went down inside the panel; both the drag shadow and the drop position use it, so the panel
 * lands where it was held. renderView must be assigned before any tool is clicked or the panel is
 * hidden, and keepOnScreen requires the context to be a RenderScreen.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tf.thinkdroid.pdf.lib.R;

public class AnnotTools extends RelativeLayout {

	private ImageButton drawRectButton, drawOvalButton, drawLineButton, drawArrowButton, drawFreehandButton, drawTextButton, closeButton;

	/**
	 * True at start and after the close button; setPanelVisible(true) clears it, but
	 * setPanelVisible(false) alone does not set it.
	 */
	boolean closed = true;
	/**
	 * Set by the owner; selectTool and setPanelVisible dereference it.
	 */
	RenderView renderView;
	private Context context;

	/**
	 * One listener is shared by every button and by the panel itself.
	 */
	private DragStarter dragStarter = new DragStarter();
	/**
	 * Last drag position reported by the parent, in the parent's coordinates.
	 */
	private Point dragPoint = new Point();
	/**
	 * Touch-down point inside this panel, filled by onInterceptTouchEvent.
	 */
	private Point touchOffset = new Point();
	
	public AnnotTools(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tfp_annot_tools, this, true);

		View background = findViewById(R.id.tfp_background);
		background.setBackgroundDrawable(new BackgroundDrawable());
		
		drawRectButton = (ImageButton) findViewById(R.id.tfp_btn_draw_rectangle);
		drawRectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTool(drawRectButton);
			}
		});
		drawRectButton.setOnLongClickListener(dragStarter);

		drawOvalButton = (ImageButton) findViewById(R.id.tfp_btn_draw_oval);
		drawOvalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTool(drawOvalButton);
			}
		});
		drawOvalButton.setOnLongClickListener(dragStarter);

		drawLineButton = (ImageButton) findViewById(R.id.tfp_btn_draw_line);
		drawLineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTool(drawLineButton);
			}
		});
		drawLineButton.setOnLongClickListener(dragStarter);

		drawArrowButton = (ImageButton) findViewById(R.id.tfp_btn_draw_arrow);
		drawArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTool(drawArrowButton);
			}
		});
		drawArrowButton.setOnLongClickListener(dragStarter);

		drawFreehandButton = (ImageButton) findViewById(R.id.tfp_btn_draw_freehand);
		drawFreehandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTool(drawFreehandButton);
			}
		});
		drawFreehandButton.setOnLongClickListener(dragStarter);

		drawTextButton = (ImageButton) findViewById(R.id.tfp_btn_draw_textbox);
		drawTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTool(drawTextButton);
			}
		});
		drawTextButton.setOnLongClickListener(dragStarter);

		closeButton = (ImageButton) findViewById(R.id.tfp_btn_annot_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPanelVisible(false);
				closed = true;
			}
		});
		closeButton.setOnLongClickListener(dragStarter);

		// Long-pressing the panel background drags it too.
		setOnLongClickListener(dragStarter);
	}

	/**
	 * Only the six tool buttons carry a selected state; the close button is left alone.
	 */
	public final void clearSelection() {
		drawRectButton.setSelected(false);
		drawOvalButton.setSelected(false);
		drawLineButton.setSelected(false);
		drawArrowButton.setSelected(false);
		drawFreehandButton.setSelected(false);
		drawTextButton.setSelected(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercept sees touches bound for child buttons as well, so the offset is recorded
		// relative to the panel even when a button is pressed; returning super keeps normal
		// dispatch.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchOffset.x = (int) ev.getX();
			touchOffset.y = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	private final class DragShadow extends View.DragShadowBuilder {

		public DragShadow(View v) {
			super(v);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			super.onDrawShadow(canvas);
		}

		@Override
		public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
			// getWidth and getHeight are the panel's own. The touch point is placed at
			// touchOffset, so the shadow sits under the finger exactly as the panel did.
			outShadowSize.x = getWidth();
			outShadowSize.y = getHeight();
			outShadowTouchPoint.set(touchOffset.x, touchOffset.y);
		}
	}

	private final class DragStarter implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			((ViewGroup)getParent()).setOnDragListener(new View.OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					switch(event.getAction()) {
					case DragEvent.ACTION_DRAG_STARTED:
						// Hides the real panel so that only the shadow moves during the drag.
						setPanelVisible(false);
						break;
					case DragEvent.ACTION_DRAG_LOCATION:
						dragPoint.set((int)event.getX(), (int)event.getY());
						break;
					case DragEvent.ACTION_DRAG_ENDED:
						// The drop places the top-left corner at the last drag location minus the
						// touch offset, e.g. finger at (300,200) with offset (40,10) puts the
						// panel at (260,190). Showing the panel again then schedules keepOnScreen.
						setX(dragPoint.x - touchOffset.x);
						setY(dragPoint.y - touchOffset.y);
						setPanelVisible(true);
					}
					return true;
				}
			});

			// No clip data, no local state and no flags; only the position matters.
			startDrag(null, new DragShadow(AnnotTools.this), null, 0);
			return true;
		}
	}

	private final class BackgroundDrawable extends ShapeDrawable {

		public BackgroundDrawable() {
		}

		@Override
		public void draw(Canvas canvas) {
			// Five sp in pixels serves as the corner radius, the shadow blur and the margin. If it
			// came to 10 px, the black shape is inset 11 px on each side, leaving room for the 10
			// px shadow.
			int sp = AppUtils.spToPixels(context, 5);

			RectF bounds = new RectF(0, 0, getWidth(), getHeight());
			bounds.inset(sp + 1, sp + 1);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setShadowLayer(sp, 0, 0, Color.BLACK);

			canvas.drawRoundRect(bounds, sp, sp, paint);

			// Grows the rectangle by 1 px on each side, so the gradient layer covers the edge of
			// the shadowed black shape; the gradient runs from top to bottom over the full height.
			bounds.inset(-1, -1);
			paint.clearShadowLayer();
			paint.setShader(new LinearGradient(0, 0, 0, getHeight(), 0xFFF0A0B5, 0xFFA74861, Shader.TileMode.CLAMP));

			canvas.drawRoundRect(bounds, sp, sp, paint);
		}
	}

	public final void selectTool(ImageButton button) {
		// The toggle must be read before clearSelection, which resets isSelected on every tool
		// button.
		boolean selected = !button.isSelected();
		clearSelection();
		if (selected) {
			if (button == drawRectButton) {
				// Each button maps to a fixed draw mode. Deselecting sets mode 0.
				renderView.setDrawMode(3);
			} else if (button == drawOvalButton) {
				renderView.setDrawMode(4);
			} else if (button == drawLineButton) {
				renderView.setDrawMode(5);
			} else if (button == drawArrowButton) {
				renderView.setDrawMode(6);
			} else if (button == drawFreehandButton) {
				renderView.setDrawMode(2);
			} else if (button == drawTextButton) {
				renderView.setDrawMode(7);
			}
			button.setSelected(true);
		} else {
			renderView.setDrawMode(0);
		}
	}

	public final void setPanelVisible(boolean visible) {
		if (visible) {
			closed = false;
			setVisibility(View.VISIBLE);
			// The clamp runs 100 ms later so the panel, just made visible, has had time to be laid
			// out and report its real size.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					keepOnScreen();
				}
			}, 100);
		} else {
			// Hiding also drops the tool selection and sets draw mode 0, so no tool stays active
			// while hidden.
			setVisibility(View.GONE);
			clearSelection();
			renderView.setDrawMode(0);
		}
	}

	public final void keepOnScreen() {
		int left = (int) getX();
		int top = (int) getY();

		ViewGroup layout = (ViewGroup) getParent();
		boolean move = false;
		int offset;
		
		// Horizontal clamp, e.g. parent width 1000, panel width 300, x 800: right edge 1100 >
		// 1000, so x becomes 700.
		if (left < 0) {
			setX(0);
			move = true;
			
		} else if (left + getWidth() > layout.getWidth()) {
			setX(layout.getWidth() - getWidth());
			move = true;
		}

		// The top limit is the action bar height rather than 0, so the panel is never placed under
		// the bar. A context that is not a RenderScreen throws ClassCastException here.
		offset = ((RenderScreen) context).getActionBarHeight();
		if (top < offset) {
			setY(offset);
			move = true;
		} else if (top + getHeight() > layout.getHeight()) {
			setY(layout.getHeight() - getHeight());
			move = true;
		}

		// Layout is requested only when a coordinate actually changed.
		if (move) {
			requestLayout();
		}
	}
}
