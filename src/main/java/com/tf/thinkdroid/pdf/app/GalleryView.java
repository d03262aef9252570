/*
 * Shows a document's pages as a scrollable strip of thumbnails that toggles between a collapsed
 * state, where only a handle is drawn, and an expanded state, where the page cells are laid out
 * along one axis. onSizeChanged computes the cell geometry (margin, contentPadding, itemWidth,
 * itemHeight, pageLength, pageBreadth), and getPageRect, the visible-page helpers and onDraw all
 * read it together with scrollPos. Touches pass first through a GestureDetector: drags call
 * scrollBy directly, while flings and page jumps drive a Scroller through ScrollRunner, which
 * reposts itself until the motion settles. Releasing a tap picks the nearest page, scrolls to it
 * and moves the RenderView to that page. init must run before the first layout, because
 * onSizeChanged reads renderView without a null check.
 */
package com.tf.thinkdroid.pdf.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PageAnnotation;
import com.tf.thinkdroid.pdf.render.PageAnnotation2;
import com.tf.thinkdroid.pdf.render.PageRenderer;
import com.tf.thinkdroid.pdf.render.PageSize;

import java.util.Vector;

public class GalleryView extends View {
	
	/**
	 * Width-to-height ratio of a thumbnail slot. onSizeChanged uses it to split the available
	 * area, and onDraw compares each page's aspect ratio against it to decide which side fills the
	 * slot. At 1.0 the slot starts square.
	 */
	static private float scale = 1/1.0f;
	/**
	 * centered puts the first and last cells at the view centre through the margins, makes scrolls
	 * centre their target page, and makes ScrollRunner snap to the centre page when motion ends.
	 * reversed only changes the background split in onDraw.
	 */
	private boolean horizontal, reversed, centered;
	private boolean offscreenDraw = false;	// set to true to use offscreen drawing
	private boolean touchOnHandle;
	private boolean animateScroll = true;
	private boolean snapToPage = false;
	/**
	 * Fraction of the view size by which onDraw splits the background into black and background
	 * colour. At 0 the whole view is filled with background colour.
	 */
	private float offset;
	/**
	 * pageLength and pageBreadth are the width and height of the thumbnail area inside a cell.
	 * itemWidth and itemHeight are the full cell size including contentPadding.
	 */
	private int pageLength, pageBreadth, itemWidth, itemHeight;
	/**
	 * Zero-based index of the highlighted page, or -1 when none is selected.
	 */
	private int selectedPage = -1;
	/**
	 * handleSize is the collapsed thickness and the fallback handle's depth. At 0 no handle is
	 * drawn or hit-tested, and the collapsed view measures 0 across. The insets grow the selection
	 * frame beyond the cell.
	 */
	private int handleSize, selectedInsetX, selectedInsetY;
	/**
	 * Space before the first cell and after the last along the scroll axis, plus the cross-axis
	 * offset that makes room for selectedFrame.
	 */
	private Rect margin = new Rect();
	/**
	 * Padding inside each cell around the thumbnail. Page numbers are drawn in the bottom padding
	 * (horizontal) or the left padding (vertical).
	 */
	private Rect contentPadding = new Rect();
	/**
	 * Scroll offset in pixels. getPageRect subtracts it from every cell position to get view
	 * coordinates.
	 */
	private Point scrollPos = new Point();
	private GalleryView.ScrollRunner scrollRunner;
	private GestureDetector gestureDetector;
	private RenderView renderView;
	private Bitmap startHandleH, startHandleV, endHandleH, endHandleV;
	private Bitmap selectedFrame;
	/**
	 * Extra distance a fling may travel past either end when snapToPage is set.
	 */
	private static int flingMargin = 100;
	/**
	 * Modes for scrollBy. NONE always clamps. DRAG and FLING skip the clamp when snapToPage is
	 * set, and DRAG halves movement past the ends.
	 */
	private static int MODE_NONE = 0, MODE_FLING = 1, MODE_DRAG = 2;
	private boolean expanded;
	/**
	 * Screen size class. Values 1 and 2 add a black shadow to page numbers when highlighting is
	 * off.
	 */
	private int textShadowMode;
	private int backgroundColor = getResources().getColor(R.color.gallery_view_background);
	/**
	 * Optional decorations drawn over the strip's borders or behind the thumbnails. onMeasure also
	 * takes backgroundOverlay's intrinsic size as the expanded thickness.
	 */
	private BitmapDrawable leftEdge, rightEdge, bottomEdge, backgroundOverlay;

	
	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Every Canvas call in onDraw, including text shadows, is rasterised on a software layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		scrollRunner = new ScrollRunner();
		gestureDetector = new GestureDetector(context, new GestureHandler());
		// Long press is disabled so that holding a finger still never fires a long-press callback.
		// Only drag, fling and the tap handling in onTouchEvent act.
		gestureDetector.setIsLongpressEnabled(false);
		setFocusableInTouchMode(true);
		textShadowMode = AppUtils.getScreenSizeClass(context);
	}
	
	/**
	 * Must be called before the view is laid out: onSizeChanged uses renderView, and onMeasure and
	 * onDraw branch on horizontal.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void init(RenderView renderView, boolean horizontal) {

		this.renderView = renderView;
		this.horizontal = horizontal;

		if (!horizontal) {
			// The scrollbar sits on the side matching the reading direction, on the left for
			// right-to-left languages.
			int scrollbarPosition = AppUtils.isRtlLanguage() ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT;
			setVerticalScrollbarPosition(scrollbarPosition);
		}

		Resources res = getResources();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Without a RenderView nothing is drawn, not even the handle.
		if(renderView==null) {
			return;
		}
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		/**
		 * If a background drawable is set, it is drawn instead of the background colour.
		 */
		Drawable drawable = renderView.getBackgroundDrawable();

		if(drawable==null) {

			// Only an expanded strip with a non-zero colour paints a background. For a horizontal
			// strip with offset 0.25, not reversed, and height 400: top = 100, so 0..100 is black,
			// 100..400 is background, and later drawing is shifted down 100.
			if (expanded && backgroundColor!=0) {
				paint.setStyle(Paint.Style.FILL);
				if (offset == 0) {
					canvas.drawColor(backgroundColor);
				} else if (horizontal) {
					float top = (reversed ? 1-offset : offset) * getHeight();
					paint.setColor(Color.BLACK);
					canvas.drawRect(0, 0, getWidth(), (int)top, paint);
					paint.setColor(backgroundColor);
					canvas.drawRect(0, (int)top, getWidth(), getHeight(), paint);
					canvas.translate(0, (int)top);
				} else {
					// Vertical case: with offset 0.25 and width 200, start = -50, so the
					// background covers -50..150, black covers 150..200, and content shifts left
					// 50.
					int start = (int)((reversed ? offset-1 : -offset) * getWidth());
					paint.setColor(backgroundColor);
					canvas.drawRect(start, 0, start+getWidth(), getHeight(), paint);
					paint.setColor(Color.BLACK);
					canvas.drawRect(start+getWidth(), 0, getWidth(), getHeight(), paint);
					canvas.translate(start, 0);
				}
			}
		} else {
			if(!horizontal) {
				// moving the view to the boundary
				int topMargin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
				// The translation is undone right after drawing the drawable, so the rest of
				// onDraw still uses view coordinates.
				canvas.translate(0, -topMargin);
				drawable.draw(canvas);
				canvas.translate(0, topMargin);

			}

			// Draws the sliver on top of thumbnail
			if(backgroundOverlay!=null){
				backgroundOverlay.setBounds(0, 0, getWidth(), getHeight());
				backgroundOverlay.draw(canvas);
			}
		}
	
		// Collapsed: only the start handle is drawn, centred on the top edge (horizontal) or on
		// the right edge (vertical). Without a bitmap, a light grey bar 96 px long and handleSize
		// thick stands in.
		if (!expanded) {
			if (handleSize > 0) {
				if (horizontal) {
					if (startHandleH != null) {
						canvas.drawBitmap(startHandleH, getWidth() / 2 - startHandleH.getWidth() / 2, 0, paint);
					} else {
						paint.setColor(Color.LTGRAY);
						canvas.drawRect(getWidth() / 2 - 48, 0, getWidth() / 2 + 48, handleSize, paint);
					}
				} else {
					if (startHandleV != null) {
						canvas.drawBitmap(startHandleV, getWidth() - startHandleV.getWidth(), getHeight() / 2 - startHandleV.getHeight() / 2, paint);
					} else {
						paint.setColor(Color.LTGRAY);
						canvas.drawRect(getWidth() - handleSize, getHeight() / 2 - 48, getWidth(), getHeight() / 2 + 48, paint);
					}
				}
			}
		} else {
			// Expanded: the end handle is drawn in the same place, then the visible thumbnails.
			if (handleSize > 0) {
				if (horizontal) {
					if (endHandleH != null) {
						canvas.drawBitmap(endHandleH, getWidth() / 2 - endHandleH.getWidth() / 2, 0, paint);
					} else {
						paint.setColor(Color.LTGRAY);
						canvas.drawRect(getWidth() / 2 - 48, 0,
								getWidth() / 2 + 48, handleSize, paint);
					}
				} else {	// the same as above but for vertical view
					if (endHandleV != null) {
						canvas.drawBitmap(endHandleV, getWidth() - endHandleV.getWidth(), getHeight() / 2 - endHandleV.getHeight() / 2, paint);
					} else {
						paint.setColor(Color.LTGRAY);
						canvas.drawRect(getWidth() - handleSize, getHeight() / 2 - 48,
								getWidth(), getHeight() / 2 + 48, paint);
					}
				}
			}

			Rect outRect = new Rect();
			Rect inRect = new Rect();
			RenderState renderState = renderView.getRenderState();

			// Only cells between the first and last visible page are drawn. The same range is
			// reported to the document after the loop.
			if (renderView.getNumPages() > 0) {
				int firstPage = getFirstVisiblePage();
				int lastPage = getLastVisiblePage();

				for (int page = firstPage; page <= lastPage; page++) {

					// selection box is first so it is below the actual page rect
					if (page == selectedPage) {
						// The selection background covers the whole cell (direct = true), grown by
						// the insets. Without selectedFrame it is a rounded rect or, when rounding
						// is off, a band across the full cross axis over the padded cell extent.
						Rect availableRect = getPageRect(page, true);
						if (selectedFrame != null) {
							availableRect.inset(-selectedInsetX, -selectedInsetY);
							canvas.drawBitmap(selectedFrame, new Rect(0, 0, selectedFrame.getWidth(), selectedFrame.getHeight()), availableRect, paint);
						} else {
							paint.setColor(getResources().getColor(R.color.gallery_view_selected_background));
							availableRect.inset(-selectedInsetX, -selectedInsetY);
							if (getResources().getBoolean(R.bool.rounded_selected_galley_view)) {
								final int radius = AppUtils.spToPixels(getContext(), 3);
								RectF r = new RectF(availableRect);
								canvas.drawRoundRect(r, radius, radius, paint);
							} else {
								Rect rect = getPageRect(page, false);
								if (horizontal) {
									canvas.drawRect(new Rect(rect.left - contentPadding.left, 0, rect.right + contentPadding.right, getBottom()), paint);
								} else {
									canvas.drawRect(new Rect(0, rect.top - contentPadding.top, getRight(), rect.bottom + contentPadding.bottom), paint);
								}
							}
						}
					}

					// page
					Rect availableRect = getPageRect(page, false);
					RenderState state = renderView.getRenderState();
					float pageAspectRatio = 0;
					if (state != null) {
						// Document pages are 1-based, so page + 1 is used. The aspect ratio is
						// read at 72 dpi.
						PageSize pageSize = state.document.getPageSize(page + 1, 72, 72);
						pageAspectRatio = pageSize.width / (float)pageSize.height;
					}
					int width, height;

					// The thumbnail is fitted into pageLength × pageBreadth. With a 150×200 slot
					// and scale 1: a portrait page of ratio 0.707 gets height 200 and width 141; a
					// landscape page of ratio 1.414 gets width 150 and height 106.
					if (pageAspectRatio <= scale) {
						height = pageBreadth;
						width = Math.round(height * pageAspectRatio);
						if (width > pageLength) {
							width = pageLength;
							height = Math.round(width / pageAspectRatio);
						}
					} else {
						width = pageLength;
						height = Math.round(width / pageAspectRatio);
						if (height > pageBreadth) {
							height = pageBreadth;
							width = Math.round(height * pageAspectRatio);
						}
					}
					
					// The fitted thumbnail is centred inside the padded cell rect.
					int x = availableRect.left + (availableRect.width() - width) / 2;
					int y = availableRect.top + (availableRect.height() - height) / 2;
					inRect.set(x, y, x+width, y+height);

					// border around the selected page
					if(getResources().getBoolean(R.bool.has_shadow_selected_galley_view)) {
					if (page == selectedPage) {
						paint.setColor(getResources().getColor(R.color.gallery_View_selected_border));
						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						paint.setStrokeWidth(4);
						canvas.drawRect(inRect, paint);
						paint.clearShadowLayer();
						paint.setStyle(Paint.Style.FILL);
						paint.setStrokeWidth(1);
					}
					}

					Bitmap pageBitmap = null;
					// A null bitmap means the page is not rendered yet and gets a white
					// placeholder. A missing render state or document is treated the same way
					// through the caught exception.
					try {
						pageBitmap = renderState.document.getBitmap(page + 1);						
					} catch (NullPointerException e) { }
	
					if (pageBitmap != null) {
						outRect.set(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight());
						canvas.drawBitmap(pageBitmap, outRect, inRect, paint);
						
						// Annotations are drawn only when the page has renderables, annotations
						// are enabled in preferences, and the view is not in read mode.
						if (renderState.document.annotationStore.getRenderables(page+1).size() > 0 && AnnotationPrefs.isAnnotationEnabled(getContext())) {
							if (!renderView.getReadMode()) {
								if (offscreenDraw) {
									// Offscreen path: the bitmap is inRect-sized and the canvas is
									// translated so inRect's corner maps to its origin. The result
									// is blitted back at inRect and recycled.
									Bitmap pageAnnotations = Bitmap.createBitmap(inRect.width(), inRect.height(), Bitmap.Config.ARGB_8888);
									Canvas offscreenCanvas = new Canvas(pageAnnotations);
									offscreenCanvas.translate(-inRect.left, -inRect.top);
									drawPageAnnotations(offscreenCanvas, inRect, page+1);
									canvas.drawBitmap(pageAnnotations, inRect.left, inRect.top, paint);
									pageAnnotations.recycle();
								} else {
									drawPageAnnotations(canvas, inRect, page+1);
								}
							}
						}
					} else {
						paint.setColor(Color.WHITE);
						canvas.drawRect(inRect, paint);
					}

					// draw numbers
					Rect numRect = getPageRect(page, false);
					// When the resource flag is set, the selected page's number uses the selected
					// text colour and all others use the normal page-number colour.
					if(getResources().getBoolean(R.bool.highlight_selected_page_number_galley_view))
					{
					    // the selected page's number is highlighted
						if (page == selectedPage) {
	                        paint.setColor(getResources().getColor(R.color.text_selected));
	                    } else {
	                        paint.setColor(getResources().getColor(R.color.gallery_view_page_num));
	                    }
					}
					else
					{
					    // all page numbers are drawn in white, with a shadow on some screen size classes
					    paint.setColor(Color.WHITE);
	                    if(textShadowMode == 2 || textShadowMode == 1) {
	                        paint.setShadowLayer(AppUtils.spToPixels(getContext(),7), 0, 0, Color.BLACK);
	                    }
					}
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setTextSize(getResources().getDimension(R.dimen.text_size_gally_view));
					// Horizontal numbers are centred under the thumbnail, in the middle of the
					// bottom padding. Vertical numbers sit in the middle of the left padding.
					int px, py = 0;
					if (horizontal) {
						px = numRect.centerX();
						py = numRect.bottom + contentPadding.bottom/2;
					} else {
						px = numRect.left - contentPadding.left/2;
						py = numRect.centerY();
					}
					// paint.ascent() is negative, so subtracting half of it moves the baseline
					// down and centres the digits around py.
					canvas.drawText(Integer.toString(page + 1),
							px, py - paint.ascent() / 2, paint);
					// The shadow is cleared so it does not carry over to the next page's drawing.
					paint.clearShadowLayer();
				} //for
				
				// draw background edges
				if (horizontal) {
					if (leftEdge != null) {
						int width = leftEdge.getIntrinsicWidth();
						leftEdge.setBounds(0, 0, width, getHeight());
						leftEdge.draw(canvas);
					}
					if (rightEdge != null) {
						int width = rightEdge.getIntrinsicWidth();
						rightEdge.setBounds(getWidth() - width, 0, getWidth(), getHeight());
						rightEdge.draw(canvas);
					}
				} else if (bottomEdge != null) {
					int height = bottomEdge.getIntrinsicHeight();
					bottomEdge.setBounds(0, getHeight() - height, getWidth(), getHeight());
					bottomEdge.draw(canvas);
				}

				// The visible range is passed 1-based and inclusive: first page 3 and last page 7
				// become 4..8.
				renderState.document.setBlockLimit(firstPage + 1, lastPage + 1);

			}
		}
	}

	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Check that the event came from a pointing device.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			// Each wheel step scrolls one tenth of the view along the strip axis, clamped through
			// MODE_NONE. AXIS_VSCROLL is negated so wheel-down moves forward: with height 800 and
			// an axis value of -1, vs = 80.
			if (event.getAction() == MotionEvent.ACTION_SCROLL) {
				int hs = 0;
				int vs = 0;
				if (horizontal) {
					hs = (int)(event.getAxisValue(MotionEvent.AXIS_HSCROLL) * getWidth() / 10);
				} else {
					vs = -(int)(event.getAxisValue(MotionEvent.AXIS_VSCROLL) * getHeight() / 10);
				}
				if (hs != 0 || vs != 0) {
					scrollBy(hs, vs, MODE_NONE);
					return true;
				}
			}
		}
	    // Pass all other events to the superclass.
	    return super.onGenericMotionEvent(event);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Negative sizes are MATCH_PARENT or WRAP_CONTENT. Only when both are negative is default
		// measuring used. Otherwise the strip axis takes the spec size and the cross axis takes
		// the expanded thickness or handleSize.
		if (lp.width < 0 && lp.height < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int width, height;
		DisplayMetrics dm = new DisplayMetrics();
		// The context is cast to Activity, so the view must be inflated with an Activity context.
		Activity activity = (Activity) getContext();
		WindowManager wm = activity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		if (horizontal) {
			width = MeasureSpec.getSize(widthMeasureSpec);
			if (expanded) {
				// if a background overlay is set, make the GalleryView the same height as the overlay
				height = getResources().getDimensionPixelSize(R.dimen.height_galley_view);
				if (backgroundOverlay != null) {
					height = backgroundOverlay.getIntrinsicHeight();
				}
			} else {
				height = handleSize;
			}
		} else { // the same as the horizontal view
			height = MeasureSpec.getSize(heightMeasureSpec);
			if (expanded) {
				width = getResources().getDimensionPixelSize(R.dimen.width_galley_view);
				if (backgroundOverlay != null) {
					width = backgroundOverlay.getIntrinsicWidth();
				}
			} else {
				width = handleSize;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Reads renderView unconditionally, so init must have been called first.
		RenderState renderState = renderView.getRenderState();

		// Geometry is recomputed only when expanded. A collapsed resize keeps the previous values.
		if (expanded) {
			Resources res = getResources();
			int viewArea = 0;

			if (horizontal) {
				if (selectedFrame != null) {
					// When there is a frame, the top margin pushes cells down so the frame fits
					// against the bottom edge. viewArea is then the height left for thumbnails.
					margin.top = h - selectedFrame.getHeight();
				} else {
					margin.top = 0;
				}
				margin.bottom = 0;
				selectedInsetY = 0;
				contentPadding.left = res.getDimensionPixelOffset(R.dimen.gallary_view_port_padding_left);
				contentPadding.top = res.getDimensionPixelOffset(R.dimen.gallary_view_port_padding_top);
				contentPadding.right = res.getDimensionPixelOffset(R.dimen.gallary_view_port_padding_right);
				contentPadding.bottom = res.getDimensionPixelOffset(R.dimen.gallary_view_port_padding_bottom);
				viewArea = h - margin.top - margin.bottom - contentPadding.top - contentPadding.bottom;
			} else {
				margin.left = 0;
				if (selectedFrame != null) {
					margin.right = w - selectedFrame.getWidth();
				} else {
					margin.right = 0;
				}
				selectedInsetY = 0;
				contentPadding.left = res.getDimensionPixelOffset(R.dimen.gallary_view_land_padding_left);
				contentPadding.top = res.getDimensionPixelOffset(R.dimen.gallary_view_land_padding_top);
				contentPadding.right = res.getDimensionPixelOffset(R.dimen.gallary_view_land_padding_right);
				contentPadding.bottom = res.getDimensionPixelOffset(R.dimen.gallary_view_land_padding_bottom);
				viewArea = w - margin.left - margin.right - contentPadding.left - contentPadding.right;
			}

			// scale splits viewArea between the two sides. With scale 1, both pageBreadth and
			// pageLength equal viewArea.
			if (scale <= 1.0f) {
				pageBreadth = viewArea;
				pageLength = Math.round(pageBreadth * scale);
			} else {
				pageLength = viewArea;
				pageBreadth = Math.round(pageLength / scale);
			}

			// Math.max(1, …) keeps cell sizes positive, because getFirstVisiblePage and
			// getLastVisiblePage divide by them. A selectedFrame overrides the cell size with the
			// frame size minus twice the insets.
			itemWidth = Math.max(1, contentPadding.left + pageLength + contentPadding.right);
			itemHeight = Math.max(1, contentPadding.top + pageBreadth + contentPadding.bottom);
			if (selectedFrame != null) {
				itemWidth = selectedFrame.getWidth() - (selectedInsetX * 2);
				itemHeight = selectedFrame.getHeight() - (selectedInsetY * 2);
			}

			// The thumbnail area is recomputed from the final cell size so it also matches
			// frame-sized cells.
			pageLength = itemWidth - contentPadding.left - contentPadding.right;
			pageBreadth = itemHeight - contentPadding.top - contentPadding.bottom;

			if (horizontal) {
				if (centered) {
					// Centring margins let the first cell sit mid-view at scroll 0 and the last at
					// max scroll. For w = 1000 and itemWidth = 200, both margins are 400.
					margin.left = margin.right = w / 2 - itemWidth / 2;
				} else {
					margin.left = 0;
					margin.right = 0;
				}
			} else {
				if (centered) {
					margin.top = margin.bottom = h / 2 - itemHeight / 2;
				} else {
					margin.top = 0;
					margin.bottom = 0;
				}
			}

			// The selected page is scrolled back into view for the new size, then clampScroll fits
			// the position into the new range.
			if (selectedPage != -1) {
				scrollToPage(selectedPage, false, false);
			}

			clampScroll();

			// The thumbnails are drawn at the thumbnail pixel area; the document draws them again
			// only when it actually changes.
			if (renderState != null && renderState.document != null) {
				renderState.document.setTargetSize(pageLength * pageBreadth);
			}
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		// The detector sees every event first, so drags and flings are handled before the handle
		// and tap logic below. The method always returns true, consuming every touch.
		gestureDetector.onTouchEvent(e);
		
		boolean hitHandle = false;
		
		// The hit area is larger than the drawn handle. For a horizontal bitmap it is twice the
		// bitmap's width and 1.5 times its height.
		if (handleSize > 0) {
			Rect hitRect = new Rect();
			if (horizontal) {
				if (startHandleH != null) {
					int w = getWidth() / 2;
					hitRect.left = w - startHandleH.getWidth();
					hitRect.top = 0;
					hitRect.right = w + startHandleH.getWidth();
					hitRect.bottom = hitRect.top + startHandleH.getHeight() * 3 / 2;
				} else {
					hitRect.left = getWidth() / 2 - 48;
					hitRect.top = 0;
					hitRect.right = hitRect.left + 96;
					hitRect.bottom = hitRect.top + handleSize;
				}
			} else {	// the same as above but for vertical view
				if (endHandleV != null) {
					int h = getHeight() / 2;
					hitRect.left = getWidth() - endHandleV.getWidth()*3/2;
					hitRect.top = h - endHandleV.getHeight();
					hitRect.right = getWidth();
					hitRect.bottom = h + endHandleV.getHeight();
				} else {
					hitRect.left = getWidth() - handleSize;
					hitRect.top = getHeight() / 2 - 48;
					hitRect.right = hitRect.left + handleSize;
					hitRect.bottom = hitRect.top + 96;
				}	
			}
			hitHandle = hitRect.contains((int)e.getX(), (int)e.getY());
		}
		
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// On release, the layout toggles only if the touch started and ended on the
				// handle, so a drag that wanders off the handle does not toggle.
				touchOnHandle = hitHandle;	// set true if touched on the handle
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (hitHandle && touchOnHandle) {
					toggleLayout();
					break;
				}
				if (expanded) {
					// The detector has already processed this ACTION_UP, so a release that starts
					// a fling leaves the scroller running and is not taken as a tap. A drag
					// released without a fling still selects the nearest page.
					if (scrollRunner.scroller.isFinished()) {
						// The renderView's context must be a RenderScreen. The tap keeps its
						// full-screen chrome shown and stops auto-hide.
						RenderScreen renderScreen = (RenderScreen) renderView.getContext();
						renderScreen.fullScreener.setUserActive(true);
						renderScreen.fullScreener.setAutoHide(false);
						
						playSoundEffect(SoundEffectConstants.CLICK);
						selectedPage = getNearestPage((int)e.getX(), (int)e.getY());
						scrollToPage(selectedPage, false, true);
					}
				}
				break;
			}
		}

		return true;
	}
	
	/**
	 * Flips the state and requests layout. On expanding, the selected page is centred (direct =
	 * true) without navigating.
	 */
	public void toggleLayout() {
		expanded = !expanded;
		requestLayout();
		
		if (expanded) {
			// scroll to currently selected page
			scrollToPage(selectedPage, true, false);
		}
	}
	
	/**
	 * page is 1-based. The annotations are drawn through a PageRenderer on the given canvas,
	 * translated to inRect's corner while drawing and restored afterwards. It returns early when
	 * the page has no renderables.
	 */
	private void drawPageAnnotations(Canvas canvas, Rect inRect, int page) {
		RenderState renderState = renderView.getRenderState();
		Vector<PageAnnotation2> annotations = renderState.document.annotationStore.getRenderables(page);
		int count = annotations.size();
		if (count == 0) {
			return;
		}
		
		Paint paint = new Paint();
		com.tf.thinkdroid.pdf.render.PageRenderer renderer = new PageRenderer(canvas, paint, null);
		// very large view rectangle
		IntRect viewRect = new IntRect(0, 0, 10000, 10000);
		IntRect pageRect = renderState.renderer.getPageBounds(page, false);
		// The thumbnail width and the page's bound width are handed to the renderer together with
		// a view rect far larger than any thumbnail.
		int dstW = inRect.width(), srcW = pageRect.width;
		PageAnnotation pageAnnotation = new PageAnnotation();
		renderer.render(dstW, srcW, 0, 0, viewRect, pageAnnotation);
		
		canvas.translate(inRect.left, inRect.top);
		for (int i = 0; i < count; i++) {
			PageAnnotation2 annotation = annotations.elementAt(i);
			annotation.draw(renderer);
		}
		canvas.translate(-inRect.left, -inRect.top);
	}
	
	/**
	 * Computes a scroll delta for the cell. Centred or direct mode centres it. Otherwise it
	 * scrolls just enough to bring the whole cell inside the view, and the vertical case also
	 * respects margin.top and margin.bottom. For example, with a view width of 800 and a cell
	 * right edge of 950, x = 150.
	 */
	private void scrollToPage(int page, boolean direct, boolean selectOnFinish) {
		int x = 0, y = 0;
		Rect pageRect = getPageRect(page, true);
		if (horizontal) {
			if (centered || direct) {
				x = pageRect.centerX() - getWidth() / 2;
			} else {
				if (pageRect.right > getWidth()) {
					x = pageRect.right - getWidth();
				} else if (pageRect.left < 0) {
					x = pageRect.left;
				}
			}
		} else {
			if (centered || direct) {
				y = pageRect.centerY() - getHeight() / 2;
			} else {
				if (pageRect.bottom > getHeight() - margin.bottom) {
					y = pageRect.bottom - getHeight() + margin.bottom;
				} else if (pageRect.top < margin.top) {
					y = pageRect.top - margin.top;
				}
			}
		}

		// The delta is limited so the target stays in [0, max]. With scrollPos.x = 100 and x =
		// -300, the target is -200, so x becomes -100 and the position ends at 0.
		int targetX = scrollPos.x + x;
		if (targetX < 0) {
			x = -scrollPos.x;
		} else if (targetX > getMaxScrollX()) {
			x = getMaxScrollX() - scrollPos.x;
		}

		int targetY = scrollPos.y + y;
		if (targetY < 0) {
			y = -scrollPos.y;
		} else if (targetY > getMaxScrollY()) {
			y = getMaxScrollY() - scrollPos.y;
		}

		// Animation starts only for a non-zero delta. ScrollRunner then drives the Scroller from
		// the message queue.
		if (animateScroll) {
			if (x != 0 || y != 0) {
				scrollRunner.start(selectOnFinish);
				scrollRunner.scroller.startScroll(scrollPos.x, scrollPos.y, x, y);
				post(scrollRunner);
			}
		} else {
			scrollBy(x, y, MODE_NONE);
		}

		// Navigation to page + 1 happens right away, not when the animation ends. It is skipped if
		// the RenderView is already on that page, and exceptions are only printed.
		if(selectOnFinish){
			int tempPageNum = page + 1;
			// go to the selected page
			if (renderView.getPageNum() != tempPageNum) {
				try {
					renderView.gotoPage(tempPageNum, null, true, false);
					renderView.updatePageToast(tempPageNum);
					renderView.updatePageListener();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		postInvalidate();
	}

	private int getCenterPage() {
		return getNearestPage(getWidth() / 2, getHeight() / 2);
	}

	/**
	 * Java integer division truncates: with scrollPos.x 450, margin.left 0 and itemWidth 200, the
	 * result is 2. The max with 0 covers margins larger than the scroll.
	 */
	private int getFirstVisiblePage() {
		return Math.max(0, horizontal
				? (scrollPos.x - margin.left) / itemWidth
						: (scrollPos.y - margin.top) / itemHeight);
	}

	/**
	 * Converts a page index into view coordinates. direct gives the whole cell; otherwise the
	 * padded thumbnail area. For page 3, margin.left 400, itemWidth 200 and scroll 500, left = 400
	 * + 600 - 500 = 500.
	 */
	private Rect getPageRect(int page, boolean direct) {
		Rect pageRect = new Rect();
		if (horizontal) {
			pageRect.left = margin.left + itemWidth * page;
			pageRect.top = margin.top;
		} else {
			pageRect.left = margin.left;
			pageRect.top = margin.top + itemHeight * page;
		}
		pageRect.right = pageRect.left + itemWidth;
		pageRect.bottom = pageRect.top + itemHeight;
		if (!direct) {
			pageRect.left += contentPadding.left;
			pageRect.top += contentPadding.top;
			pageRect.right -= contentPadding.right;
			pageRect.bottom -= contentPadding.bottom;
		}
		pageRect.offset(-scrollPos.x, -scrollPos.y);
		return pageRect;
	}

	/**
	 * Index of the cell under the far edge, capped at the last page. With scroll 450 and width
	 * 800, (1250)/200 = 6, which becomes 4 for a five-page document.
	 */
	private int getLastVisiblePage() {
		int pos = horizontal
				? (scrollPos.x - margin.left + getWidth()) / itemWidth
						: (scrollPos.y - margin.top + getHeight()) / itemHeight;
		return Math.min(renderView.getNumPages() - 1, pos);
	}

	/**
	 * Picks the visible page whose thumbnail centre is closest along the strip axis. A tie keeps
	 * the earlier page, and 0 is returned when no page is visible.
	 */
	private int getNearestPage(int clientX, int clientY) {
		int bestDist = Integer.MAX_VALUE;
		int firstPage = getFirstVisiblePage();
		int lastPage = getLastVisiblePage();
		int bestPage = 0;

		for (int page = firstPage; page <= lastPage; page++) {
			Rect rect = getPageRect(page, false);
			int dist;
			if (horizontal) {
				dist = Math.abs(clientX - rect.centerX());
			} else {
				dist = Math.abs(clientY - rect.centerY());
			}

			if (dist < bestDist) {
				bestDist = dist;
				bestPage = page;
			}
		}
		return bestPage;
	}

	/**
	 * Returns the page at the view centre, which may differ from selectedPage.
	 */
	public int getSelection() {
		return getCenterPage();
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	/**
	 * With snapToPage during a drag, movement past either end is halved to give resistance and is
	 * not clamped. Returns whether the position changed, which ScrollRunner uses to detect the end
	 * of motion.
	 */
	private boolean scrollBy(int x, int y, int mode) {
		Point tmpScrollPos = new Point(scrollPos);
		if (snapToPage && mode == MODE_DRAG) {
			if (horizontal) {
				if (scrollPos.x + x < 0 || scrollPos.x + x > getMaxScrollX()) {
					scrollPos.x += x/2;
				} else {
					scrollPos.x += x;
				}
			} else {
				if (scrollPos.y + y < 0 || scrollPos.y + y > getMaxScrollY()) {
					scrollPos.y += y/2;
				} else {
					scrollPos.y += y;
				}
			}
		} else {
			scrollPos.x += x;
			scrollPos.y += y;
		}
		// Clamping is skipped only for drags and flings with snapToPage, leaving ScrollRunner to
		// pull the strip back.
		if (!snapToPage || mode == MODE_NONE) {
			clampScroll();
		}
		if (tmpScrollPos.x != scrollPos.x || tmpScrollPos.y != scrollPos.y) {
			awakenScrollBars();
			postInvalidate();
			return true;
		}
		return false;
	}
	
	/**
	 * Relayouts only on an actual change and, unlike toggleLayout, does not scroll.
	 */
	public void setExpanded(boolean expanded) {
		if (this.expanded != expanded) {
			this.expanded = expanded;
			requestLayout();
		}
	}

	/**
	 * Sets the highlight and scrolls the page into view without navigating the RenderView.
	 */
	public void setSelection(int pageIndex) {
		selectedPage = pageIndex;
		scrollToPage(selectedPage, false, false);
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return scrollPos.x;
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// Range is non-zero only when expanded, along the strip axis, with more than one page. Two
		// 400 margins and ten 200-wide cells give 2800, so a 1000-wide view can scroll up to 1800.
		if (expanded && horizontal && renderView != null && renderView.getNumPages() > 1) {
			return Math.max(0, margin.left + renderView.getNumPages() * itemWidth + margin.right);
		}
		return 0;
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return scrollPos.y;
	}

	@Override
	protected int computeVerticalScrollRange() {
		if (expanded && !horizontal && renderView != null && renderView.getNumPages() > 1) {
			return Math.max(0, margin.top + renderView.getNumPages() * itemHeight + margin.bottom);
		}
		return 0;
	}

	/**
	 * Never negative, so a short strip cannot scroll.
	 */
	private int getMaxScrollX() {
		return Math.max(0, computeHorizontalScrollRange() - getWidth());
	}

	private int getMaxScrollY() {
		return Math.max(0, computeVerticalScrollRange() - getHeight());
	}

	private void clampScroll() {
		int maxX = getMaxScrollX();
		if (scrollPos.x < 0) {
			scrollPos.x = 0;
		} else if (scrollPos.x > maxX) {
			scrollPos.x = maxX;
		}
		int maxY = getMaxScrollY();
		if (scrollPos.y < 0) {
			scrollPos.y = 0;
		} else if (scrollPos.y > maxY) {
			scrollPos.y = maxY;
		}
	}

	private final class GestureHandler extends
	GestureDetector.SimpleOnGestureListener {

		@Override
		public final boolean onDown(MotionEvent e) {
			// A new touch halts any running fling or snap. Returning true lets the detector keep
			// tracking the gesture.
			scrollRunner.stop();
			return true;
		}

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx,
				float vy) {

			if (animateScroll) {
				ScrollRunner sr = scrollRunner;
				// Velocities are negated because the finger's direction is opposite to the scroll
				// direction. With snapToPage, bounds on the strip axis extend by flingMargin, and
				// start(true) makes a centred strip select the page it lands on.
				int x = (int) -vx;
				int y = (int) -vy;
				if (x != 0 || y != 0) {
					sr.start(true);
					int fm = (snapToPage && horizontal) ? flingMargin : 0;
					int fm2 = (snapToPage && !horizontal) ? flingMargin : 0;
					sr.scroller.fling(scrollPos.x, scrollPos.y, x, y, -fm,
							getMaxScrollX() + fm, -fm2, getMaxScrollY() + fm2);
					post(sr);
				}
			}
			return true;
		}

		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Dragging keeps the full-screen chrome shown. Detector distances are the previous
			// position minus the current one, so they add directly to scrollPos.
			RenderScreen renderScreen = (RenderScreen) renderView.getContext();
			renderScreen.fullScreener.setUserActive(true);
			renderScreen.fullScreener.setAutoHide(false);
			scrollBy((int) distanceX, (int) distanceY, MODE_DRAG);
			return true;
		}

		/**
		 * The remaining callbacks consume events without acting. Tap selection lives in
		 * onTouchEvent.
		 */
		@Override
		public final void onLongPress(MotionEvent e) {
		}

		@Override
		public final boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public final boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public final boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public final boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public final void onShowPress(MotionEvent e) {
		}
	}

	/**
	 * A Runnable reposted on the message queue while the Scroller is active. Each run applies the
	 * difference between the Scroller's current position and scrollPos through scrollBy in FLING
	 * mode.
	 */
	private final class ScrollRunner implements Runnable {

		Scroller scroller;
		private Point lastPos = new Point();
		private boolean selectOnFinish;

		public ScrollRunner() {
			scroller = new Scroller(getContext());
		}

		/**
		 * Cancels any queued run and forces the scroller to finish before recording new state.
		 * Callers then start a scroll or fling and post the runner.
		 */
		void start(boolean selectOnFinish) {
			stop();
			lastPos.x = scrollPos.x;
			lastPos.y = scrollPos.y;
			this.selectOnFinish = selectOnFinish;
		}

		@Override
		public final void run() {
			boolean scrollFinished = true;

			// When computeScrollOffset returns false the Scroller is done, so scrollFinished stays
			// true.
			if (scroller.computeScrollOffset()) {
				int x = scroller.getCurrX() - scrollPos.x;
				int y = scroller.getCurrY() - scrollPos.y;

				// finished only when nothing moved and the final position is reached
				scrollFinished = !scrollBy(x, y, MODE_FLING)
						&& scrollPos.x == scroller.getFinalX() && scrollPos.y == scroller
								.getFinalY();
			}

			// At rest, a centred strip snaps to the centre page, possibly starting another
			// animation that carries selectOnFinish on. Otherwise any overscroll is brought back
			// to the first or last page.
			if (scrollFinished) {
				if (centered) {
					int page = getCenterPage();
					scrollToPage(page, false, selectOnFinish);
				} else {
					if ((horizontal && scrollPos.x < 0) || (!horizontal && scrollPos.y < 0)) {
						scrollToPage(0, false, false);
					} else if ((horizontal && scrollPos.x > getMaxScrollX()) || (!horizontal && scrollPos.y > getMaxScrollY())) {
						scrollToPage(renderView.getNumPages() - 1, false, false);
					}
				}
			} else {
				// Not finished, so the runner is queued for another step.
				post(this);
			}
		}
		/**
		 * Removing queued runs and force-finishing makes scroller.isFinished() true, which
		 * onTouchEvent checks before treating a release as a tap.
		 */
		public final void stop() {
			removeCallbacks(this);
			scroller.forceFinished( true /* finish instantly */);
		}
	}
}
