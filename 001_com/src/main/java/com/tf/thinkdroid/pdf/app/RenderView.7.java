package com.tf.thinkdroid.pdf.app;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.Toast;
import com.tf.thinkdroid.pdf.blocker.BlockItem;
import com.tf.thinkdroid.pdf.blocker.BlockNode;
import com.tf.thinkdroid.pdf.blocker.Point2;
import com.tf.thinkdroid.pdf.lib.R;
import com.tf.thinkdroid.pdf.render.IntRect;
import com.tf.thinkdroid.pdf.render.PdfPoint;
import java.util.Locale;

/**
 * Surface view that routes key and touch input to paging, zoom, text selection, annotation tools
 * and text-to-speech.
 */
public class RenderView extends SurfaceView implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener, SurfaceHolder.Callback {

	public interface RenderListener {
	}

	private final class PageTarget {
		public PdfPoint point = new PdfPoint();
		public int page;
		public boolean flag;
		public int kind;
		public int count;

		PageTarget(int page, boolean flag, int kind, PdfPoint point, int count) {
			this.page = page;
			this.flag = flag;
			this.kind = kind;
			this.point = point;
			this.count = count;
		}
	}

	RenderState viewState;
	private boolean animating;
	private boolean renderPending;
	private boolean blinkOn;
	private FindBar findBar;
	private Toast toast;
	private boolean hoverActive;
	private PageScroller scroller = new PageScroller(this);
	private boolean forceRedraw = false;
	private boolean drawEnabled = true;
	private int mode = 0;
	private int focusedIndex = -1;
	private RenderInfo renderInfo = new RenderInfo();
	private PdfPoint currentPage = new PdfPoint();
	private int gestureMode = 0;
	private boolean scrolling = false;
	private int selectionMode = 0;
	private Point selectionStart = new Point();
	private Point selectionEnd = new Point();

	Context context;
	public RenderListener listener;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	Resources resources;
	private FindManager findManager;
	public ToolBase annotHandler;
	PopupBar popupBar;

	private BlockNode highlight;
	private Point2 textSelection;

	private Point scrollPoint = new Point();
	private Point selectStart = new Point();
	private long lastTouchTime;
	private long lastSelectTime;
	private boolean doubleTapped;
	private Bitmap startHandle;
	private Handler delayHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			RenderView.this.showContextMenu();
		}
	};
	private boolean selectionActive;
	private int ttsState = 0;
	private boolean drawScrollBars = false;
	protected boolean scrollLocked = false;
	private boolean ignoreTouch = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event != null && viewState != null && viewState.ready) {
			// cancel toast
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
					&& toast != null) {
				toast.cancel();
			}

			final RenderScreen screen = (RenderScreen) getContext();

			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if ((getPageNum() - 1) > 0)
					scrollPageIntoView(
							getPageNum() - 1,
							true);
				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Unlike the right and page-down keys, this also shows the page toast and notifies
				// the listener.
				if (getNumPages() >= getPageNum() + 1) {
					scrollPageIntoView(
							getPageNum() + 1,
							true);
					updatePageToast(getPageNum() + 1);
					updatePageListener();
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_PAGE_DOWN:
				if (getNumPages() > getPageNum() + 1)
					scrollPageIntoView(
							getPageNum() + 1,
							true);
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_PAGE_UP:
				if ((getPageNum() - 1) > 0)
					scrollPageIntoView(
							getPageNum() - 1,
							true);
				return true;

			case KeyEvent.KEYCODE_MENU:
				if (!screen.getActionBar().isShowing()) {
					screen.fullScreener.toggle();

					// The delay gives the full-screen toggle time to take effect before the
					// options menu opens.
					screen.getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public final void run() {
							screen.openOptionsMenu();
						}
					}, 300L);
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (selectionMode == 6
						|| selectionMode == 7) {
					advanceSelection();
				} else if (focusedIndex != -1) {
					blinkOn = true;
					invalidate();
				} else
					screen.fullScreener.toggle();
				return true;

			case KeyEvent.KEYCODE_VOLUME_UP:
				if (viewState.ttsEnabled
						&& ttsState == 0) {
					// track the key so a long press can start TTS
					ttsState = 1;
					// startTracking is what makes the system call onKeyLongPress for this key, so
					// a long press can start TTS.
					event.startTracking();
					hoverActive = true;
				}
				// While the key is tracked, returning true keeps the volume change from reaching
				// the system.
				if (hoverActive)
					return true;
				break;

			case KeyEvent.KEYCODE_ZOOM_IN:
				zoomIn();
				break;

			case KeyEvent.KEYCODE_ZOOM_OUT:
				zoomOut();
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& ttsState == 1) {
			((RenderScreen) context).triggerTTS();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When a long press has already been handled, the key-up arrives cancelled and is consumed
		// here, so no short-press action runs as well.
		if (event.isCanceled())
			return true;

		if (viewState != null) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				hoverActive = false;
			} else {

				if (focusedIndex != -1) {
					// The link opens on key-up, after the blink turned on at key-down is cleared.
					if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
						blinkOn = false;
						invalidate(); // flush out 'blink'
						handleLinkClick(focusedIndex);
					}
				} else {
					if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL && popupBar != null) {
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return backPressed();
					}
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public void lockToast(boolean l) {
		ignoreTouch = l;
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// An active search is reset and the view returns to the current page, so no half-finished
		// search is kept while the state is saved.
		if (findManager.searching && findManager.dialog != null) {
			findManager.reset();
			gotoPage(viewState.page, null, false, true);
		}
		((RenderScreen) getContext()).cancelToast();
		this.saveRecent();
		return super.onSaveInstanceState();
	}
	
	@Override
	public boolean onDragEvent(DragEvent event) {
		// Same cleanup as the touch ACTION_UP path: clear the tool selection and refresh the
		// sibling views.
		if(event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
			forceRedraw = !inContinuousViewMode();
			((AnnotTools)((Activity)context).findViewById(R.id.tfp_annot_tools)).clearSelection();			
			updateSiblingViews(true);		
			onSelectionChanged();
		}
		return super.onDragEvent(event);
	}

	@TargetApi(8)
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves events unconsumed until a layout exists and the state is ready.
		if (viewState == null || viewState.layout == null || !viewState.ready)
			return false;

		// During an animation that is not a scroll, every event is swallowed.
		if(animating && !scrolling){
            return true;
		}
		
		if (isTTSActive(true))
			return true;
		
		int scrollX = (int)event.getX(), scrollY = (int)event.getY();
		scrollPoint.set(scrollX, scrollY);
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			forceRedraw = false;
			lastTouchTime = System.currentTimeMillis();
			// Keeps the position at touch-down so later moves can be measured against it.
			currentPage.x = viewState.position.x;
			currentPage.y = viewState.position.y;
			// In continuous mode the current page follows the page under the finger.
			if(inContinuousViewMode()) {
				PdfPoint p = new PdfPoint(scrollX, scrollY);
				int page = viewState.layout.pageAt(p);
				if (page != viewState.page)
					gotoPage(page, null, false, true);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			forceRedraw = !inContinuousViewMode();
			((AnnotTools)((Activity)context).findViewById(R.id.tfp_annot_tools)).clearSelection();
			updateSiblingViews(true);
			if(drawScrollBars){
				drawScrollBars = false;
				((RenderScreen)context).getWindow().getDecorView().post(new Runnable() {
					@Override
					public final void run() {
						((RenderScreen)context).getWindow().getDecorView().requestLayout();
					}
				});
			}
		}

		if (selectionActive) {
			// swallow the rest of the gesture until the finger goes up
			if (event.getAction() == MotionEvent.ACTION_UP) {
				selectionActive = false;
			}
			return true;
		}

		if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP 
				|| gestureMode != 0){
			selectionHandler.removeMessages(0);
		}
		
		if (popupBar != null) {
			// pass along only if it is on the popupBar view
			int[] location = new int[2];
			popupBar.getContentView().getLocationOnScreen(location);
			
			// A copy is relocated into the popup bar's own coordinates so the original event keeps
			// its screen position for the handlers below.
			MotionEvent event2 = MotionEvent.obtain(event);
			event2.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
			
			boolean res = popupBar.getContentView().onTouchEvent(event2);
			if (res) {
				return true;
			}
		}
		
		if (annotHandler.onTouchEvent(event))
			return true;
		
		if (annotHandler.isZooming())
			resetMode(false);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (selectionMode == 6
					|| selectionMode == 7) {
				selectionMode = 4;

				resetMode(false);
				hidePopupBar();
				invalidate();
			} else if (selectionMode == 2) {
				// check whether one of the selection handles was grabbed
				boolean handled = false;

				if (viewState.handlesEnabled) {
					delayHandler.removeMessages(0);

					// The handle hit test only runs when the selection has at least one rect.
					// Nothing is handled when it is empty.
					BlockItem cell = viewState.blocker.blocksFor(
							textSelection, false, viewState.rotated,
							viewState.page);

					if (cell.rects.size() > 0) {
						IntRect first = cell.rects.firstElement();
						IntRect last = cell.rects.lastElement();

						Point start = getScreenPoint(viewState.page,
								first.x, first.y + first.height);
						Point end = getScreenPoint(viewState.page,
								last.x + last.width, last.y + last.height);

						if (startHandle != null) {
							double distStart = Math.sqrt(Math.pow(
									selectionEnd.x - first.x, 2.0)
									+ Math.pow(selectionEnd.y
											- (first.y + first.height), 2.0));
							double distEnd = Math.sqrt(Math.pow(
									selectionEnd.x
											- (last.x + last.width), 2.0)
									+ Math.pow(selectionEnd.y
											- (last.y + last.height), 2.0));

							// offset of the handle tip inside the handle bitmap
							int delta = (startHandle.getWidth() * 74 + 73) / 94;
							Rect hs = new Rect(start.x
									- delta, start.y, 
									start.x + startHandle.getWidth() - delta, start.y
											+ startHandle.getHeight());
							Rect he = new Rect(end.x
									- startHandle.getWidth()
									+ delta, end.y, end.x + delta, end.y
									+ startHandle.getHeight());

							// Grabbing the start handle anchors the selection at the end of the
							// last rect, so the finger moves the start.
							if (distStart <= distEnd && hs.contains(scrollX, scrollY)) {
								selectionStart.x = last.x + last.width;
								selectionStart.y = last.y + last.height / 2;
								selectionEnd.x = first.x;
								selectionEnd.y = first.y + first.height / 2;
								handled = true;
							} else if (distStart > distEnd && he.contains(scrollX, scrollY)) {
								selectionStart.x = first.x;
								selectionStart.y = first.y + first.height / 2;
								selectionEnd.x = last.x + last.width;
								selectionEnd.y = last.y + last.height / 2;
								handled = true;
							}
						} else {
							// Without a handle bitmap, the grab radius scales with screen density.
							// At 240 dpi the threshold is 10 px and a touch within 40 px counts.
							int threshold = getScreenDPI() / 24;

							// Vertical text puts the handles beside the run instead of below it,
							// so the anchor points move to the rect's middle edges.
							boolean left2right = viewState.rotated ||
									 cell.orientations.firstElement().intValue() == 0;
							if (left2right) {
								start = getScreenPoint(viewState.page,
										first.x, first.y + first.height);
								start.y += threshold;
							} else {
								start = getScreenPoint(viewState.page,
										first.x + first.width, first.y);
								start.x += threshold;
							}

							boolean top2bottom = viewState.rotated ||
									cell.orientations.lastElement().intValue() == 0;
							if (top2bottom) {
								end = getScreenPoint(viewState.page,
										last.x + last.width, last.y + last.height);
								end.y += threshold;
							} else {
								end = getScreenPoint(viewState.page,
										last.x, last.y + last.height);
								end.x -= threshold;
							}

							double distStart = Math.sqrt((scrollX - start.x)
									* (scrollX - start.x) + (scrollY - start.y)
									* (scrollY - start.y));
							double distEnd = Math.sqrt((scrollX - end.x)
									* (scrollX - end.x) + (scrollY - end.y)
									* (scrollY - end.y));
							if (distStart <= threshold * 4) {
								if (left2right) {
									selectionStart.x = last.x + last.width;
									selectionStart.y = last.y + last.height / 2;
									selectionEnd.x = first.x;
									selectionEnd.y = first.y + first.height / 2;
								} else {
									selectionStart.x = last.x + last.width / 2;
									selectionStart.y = last.y + last.height;
									selectionEnd.x = first.x + first.width / 2;
									selectionEnd.y = first.y;
								}
								handled = true;
							} else if (distEnd <= threshold * 4) {
								if (top2bottom) {
									selectionStart.x = first.x;
									selectionStart.y = first.y + first.height / 2;
									selectionEnd.x = last.x + last.width;
									selectionEnd.y = last.y + last.height / 2;
								} else {
									selectionStart.x = first.x + first.width / 2;
									selectionStart.y = first.y;
									selectionEnd.x = last.x + last.width / 2;
									selectionEnd.y = last.y + last.height;
								}
								handled = true;
							}
						}

						if (handled) {
							long currTime = System.currentTimeMillis();
							// A second handle grab within the double-tap timeout swaps start and
							// end. Resetting lastSelectTime keeps a third grab from counting as
							// another double tap.
							if (currTime - lastSelectTime <= ViewConfiguration
									.getDoubleTapTimeout()) {
								doubleTapped = true;
								int x = selectionStart.x, y = selectionStart.y;
								selectionStart.x = selectionEnd.x;
								selectionStart.y = selectionEnd.y;
								selectionEnd.x = x;
								selectionEnd.y = y;
								lastSelectTime = 0; // reset
							} else {
								doubleTapped = false;
								lastSelectTime = currTime;
							}

							Point loc = getScreenPoint(viewState.page,
									selectionEnd.x, selectionEnd.y);
							// Offset from the finger to the handle point. ACTION_MOVE adds it back
							// so the handle stays put relative to the finger instead of jumping
							// under it.
							selectStart.x = loc.x - scrollX;
							selectStart.y = loc.y - scrollY;

							selectionMode = 4;
							hidePopupBar();
						}
					}
				}

				if (handled)
					return true;
			}
		}

		if (selectionMode == 3) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Point point = getPointForEvent(
						viewState.page, event);
				highlight = viewState.blocker.blockAt(
						point, viewState.rotated, viewState.page);
				if (highlight != null) {
					invalidate();
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (highlight != null) {
					Point point = getPointForEvent(
							viewState.page, event);
					if (highlight != viewState.blocker.blockAt(
							point, viewState.rotated, viewState.page)) {
						highlight = null;
						invalidate();
					}
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP)
				onSelectionChanged();
			
			return true;
		}

		if (selectionMode == 4) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Point point = getPointForEvent(
						viewState.page, event);
				// A fresh drag starts as an empty selection at the touch point.
				selectionStart.x = selectionEnd.x = point.x;
				selectionStart.y = selectionEnd.y = point.y;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Point loc = getPagePoint(viewState.page, scrollX
						+ selectStart.x, scrollY + selectStart.y);
				selectionEnd.x = loc.x;
				selectionEnd.y = loc.y;
				textSelection = viewState.blocker.select(selectionStart,
						selectionEnd, false, viewState.rotated, false, false,
						viewState.page);
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (textSelection != null) {
					onSelectionChanged();

					if (doubleTapped)
						delayHandler.removeMessages(0);
				} else { // no text, cancel selection handles
					selectionMode = 0;
					postInvalidate();
				}
			}
			return true;
		}

		if (selectionMode == 5) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (textSelection != null) {
					onSelectionChanged();
				} else { // no text, cancel selection handles
					selectionMode = 0;
					postInvalidate();
				}
			}
			return true;
		}
		
		// Pinch zoom is on only when the property contains "pinch", compared case-insensitively.
		// The default is "pinch".
		String multiTouch = System.getProperty("com.seltatec.zoompolicy", "pinch");
		if (multiTouch.toLowerCase(Locale.US).indexOf("pinch") >= 0)
			scaleDetector.onTouchEvent(event);
		
		// don't listen for scroll while a pinch gesture is running
		if (gestureMode == 0)
			gestureDetector.onTouchEvent(event);

		if(event.getAction() == MotionEvent.ACTION_UP){
			if (isLtrPageMode()) {
				// After a non-fling release in page mode, the view snaps to the nearest page. If
				// no scroll was needed but that page is not current, the visible page is synced
				// directly.
				if (!scroller.flinging) {
					int page = viewState.layout.nearestPage(viewState.position);
					if (!scrollPageIntoView(page, drawEnabled)
							&& viewState.page != page) {
						syncVisiblePage();
					}
				}
			} else
				syncVisiblePage();

			// Only touches that lasted longer than the tap timeout plus 50 ms schedule the menu
			// check.
			if (System.currentTimeMillis() - lastTouchTime
					> ViewConfiguration.getTapTimeout() + 50)
				scheduleMenuCheck();
		}

		return true;
	}


}
