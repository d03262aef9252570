/*
 * Shows a scrollable horizontal row of item views in a popup window whose background draws an
 * arrow toward a screen point, and closes the popup 3.5 seconds after the last touch or hover.
 * showAtLocation rebuilds the row from the visible items with separators between them and pads the
 * content on the arrow's side. It may turn a downward arrow into an upward one when there is too
 * little room above the point, then computes the popup origin and shows the popup. ArrowDrawable
 * builds its shapes in setBounds from the direction and point that showAtLocation stores on it.
 * Closing runs from an AlarmManager broadcast, through a receiver, to a static Handler that
 * dismisses the popup.
 */
package com.tf.thinkdroid.common.widget.contextmenu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.widget.TFPopupWindow;

import java.util.Vector;

/**
 * Position codes used throughout: 1 puts the arrow on top so the popup hangs below the point, 2 on
 * the bottom so the popup sits above, 3 on the left so it extends right, 4 on the right so it
 * extends left.
 */
public class TFIconContextMenu extends TFPopupWindow
{
	/**
	 * Only the items that are VISIBLE when the menu is shown go into the row, in vector order.
	 */
	protected Vector<View> items;
	/**
	 * The row from the latest show; it is emptied before the next show so its item views can join
	 * a new row.
	 */
	protected LinearLayout itemLayout;
	protected HorizontalScrollView scrollView;
	protected View anchorView;
	protected int anchorX;
	protected int anchorY;
	protected int arrowPosition;
	protected int contentOffset;
	protected boolean visible;

	protected PendingIntent closeIntent;
	protected AlarmManager alarmManager;
	/**
	 * Static, so every instance shares it and it holds the handler created by the latest init.
	 */
	static protected Handler closeHandler;
	public BroadcastReceiver closeReceiver = null;
	final int closeDelayMillis = 3500;
	private int totalWidth = 0;
	/**
	 * Each separator added during a show adds its measured width to totalWidth.
	 */
	private int separatorWidth = 0;
	private long lastTouchTime = 0;

	public TFIconContextMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		items = new Vector<View>();
	}

	@Override
	protected final void init(Context context, AttributeSet attrs) {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		activity = (Activity) context;
		handler = new Handler();
		popupWindow = new PopupWindow(context, attrs);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setFocusable(false);
		// With a background drawable set, a touch outside the popup dismisses it, and the popup
		// never takes key focus.
		popupWindow.setOutsideTouchable(true);

		// arrow drawable을 생성합니다.
		background = new ArrowDrawable();
		// showAtLocation and computeArrowOffset cast background back to ArrowDrawable, so it must
		// stay of this type.
		popupWindow.setBackgroundDrawable(background);

		visible = false;

		scrollView = new TFContextMenuScroll(context);
		scrollView.setHorizontalFadingEdgeEnabled(true);
		scrollView.setFadingEdgeLength((int) ContextMenuDimens.getFadeEdgeLength(activity));

		popupWindow.setContentView(scrollView);

		// 닫기 타이머가 울리면 팝업을 닫는다.
		closeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any message dismisses the popup; its what and arguments are not read.
				popupWindow.dismiss();
			}
		};
	}

	@Override
	public final void setContentView(View v) {
		popupWindow.setContentView(v);
	}

	@Override
	public final void setSize(int w, int h) {
		popupWindow.setWidth(w);
		popupWindow.setHeight(h);
	}

	/**
	 * Paints a rounded rectangle and a triangle on one of its sides. The shapes are rebuilt only
	 * in setBounds, so arrowDirection, anchorX and anchorY must be set before the popup lays out
	 * its background.
	 */
	final class ArrowDrawable extends Drawable {
		private Path arrowPath;
		private Path borderPath;
		private Paint fillPaint;
		private Paint strokePaint;

		int arrowDirection;
		/**
		 * Screen coordinates of the arrow tip; setBounds converts them to coordinates local to the
		 * content view.
		 */
		int anchorX, anchorY;

		public ArrowDrawable() {
			arrowPath = new Path();
			borderPath = new Path();
			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setColor(Color.BLACK);
			strokePaint.setStrokeWidth(2);
			// Alpha 204 of 255 makes both shapes about 80 percent opaque.
			strokePaint.setAlpha(204);
			fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.BLACK);
			fillPaint.setAlpha(204);
		}

		@Override
		public void draw(Canvas canvas) {
			Paint strokePaint = this.strokePaint;
			Path arrow = this.arrowPath;
			Path borderPath = this.borderPath;

			// Switching to FILL makes the arrow a solid shape, so the stroke width has no effect
			// and both shapes come out the same translucent black.
			strokePaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(arrow, strokePaint);
			// draw border
			canvas.drawPath(borderPath, fillPaint);
		}

		/**
		 * The paints keep fixed colours, so alpha and colour-filter requests are ignored.
		 */
		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			super.setBounds(left, top, right, bottom);

			Path arrow = arrowPath;
			arrow.reset();
			borderPath.reset();

			final int[] popupLocation = new int[2];
			popupWindow.getContentView().getLocationOnScreen(popupLocation);
			// Example: with the anchor at (300, 500) and the content view at (250, 420) on screen,
			// the tip lies at local (50, 80).
			final int popupX = anchorX - popupLocation[0];
			final int popupY = anchorY - popupLocation[1];

			int arrowDirection = this.arrowDirection;
			// The rectangle is shrunk by the arrow height on the arrow's side, and the triangle
			// fills that gap; any other direction leaves the arrow empty and the rectangle full
			// size.
			RectF rect = new RectF(copyBounds());
			int height = (int) ContextMenuDimens.getArrowHeight(activity);

			switch (arrowDirection) {
			// With half width 10 and height 12, the tip is at (left, popupY) and the base runs
			// from (left+12, popupY-10) to (left+12, popupY+10).
			case 3: // 화살표가 왼쪽
				rect.left += height;
				arrow.moveTo((float) left, (float) popupY);
				arrow.lineTo((float) left + ContextMenuDimens.getArrowHeight(activity),
						(float) popupY + ContextMenuDimens.getArrowHalfWidth(activity));
				arrow.lineTo((float) left + ContextMenuDimens.getArrowHeight(activity),
						(float) popupY - ContextMenuDimens.getArrowHalfWidth(activity));
				arrow.lineTo((float) left, (float) popupY);
				break;
			case 4: // 화살표가 오른쪽
				rect.right -= height;
				arrow.moveTo(right, popupY);
				arrow.lineTo((float) right - ContextMenuDimens.getArrowHeight(activity),
						(float) popupY - ContextMenuDimens.getArrowHalfWidth(activity));
				arrow.lineTo((float) right - ContextMenuDimens.getArrowHeight(activity),
						(float) popupY + ContextMenuDimens.getArrowHalfWidth(activity));
				arrow.lineTo(right, popupY);
				break;
			case 1: // 화살표가 위쪽
				rect.top += height;
				arrow.moveTo(popupX, (float) top);
				arrow.lineTo((float) popupX - ContextMenuDimens.getArrowHalfWidth(activity),
						(float) top + ContextMenuDimens.getArrowHeight(activity));
				arrow.lineTo((float) popupX + ContextMenuDimens.getArrowHalfWidth(activity),
						(float) top + ContextMenuDimens.getArrowHeight(activity));
				arrow.lineTo(popupX, top);
				break;
			case 2: // 화살표가 아래쪽
				rect.bottom -= height;
				arrow.moveTo(popupX, bottom);
				arrow.lineTo((float) popupX + ContextMenuDimens.getArrowHalfWidth(activity),
						(float) bottom - ContextMenuDimens.getArrowHeight(activity));
				arrow.lineTo((float) popupX - ContextMenuDimens.getArrowHalfWidth(activity),
						(float) bottom - ContextMenuDimens.getArrowHeight(activity));
				arrow.lineTo(popupX, bottom);
				break;
			}
			// Corners are rounded with an 8 px radius, the same 8 that computeArrowOffset keeps
			// the arrow clear of.
			borderPath.addRoundRect(rect, 8, 8, Path.Direction.CCW);
		}
	}

	// 지원하지 않으므로 예외를 던집니다.
	@Override
	public final void setScrollButtonDrawables(Drawable leftDrawable, Drawable rightDrawable) {
		// Every call throws, so this menu cannot take scroll button drawables.
		throw new IllegalStateException("This class doesn't support the ContextWrapper");
	}

	@Override
	public final void showAtLocation(View anchorView, int position, int x, int y) {
		// Any Throwable below is printed and swallowed, so a failed show leaves the menu unshown
		// and the caller is not told.
		try {
			// A second show while the popup is up keeps the first position and timer.
			if (popupWindow.isShowing()) {
				return;
			}
			this.contentOffset = 0;
			Activity activity = this.activity;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			LinearLayout ll = new LinearLayout(activity);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setPadding((int) ContextMenuDimens.getHorizontalPadding(activity),
					(int) ContextMenuDimens.getVerticalPadding(activity),
					(int) ContextMenuDimens.getHorizontalPadding(activity),
					(int) ContextMenuDimens.getVerticalPadding(activity));
			ll.setGravity(Gravity.CENTER_VERTICAL);
			// Detaching the old item views and the old row first lets them be added to the new
			// parents, since a view cannot be added while it still has a parent.
			if (itemLayout != null) {
				itemLayout.removeAllViews();
			}
			scrollView.removeAllViews();
			itemLayout = ll;

			for (int i = 0; i < items.size(); i++) 
			{
				View item = items.get(i);
				if (item.getVisibility() == View.VISIBLE)
				{
					// A separator goes only before a visible item that is not first; visible A,
					// gone B and visible C give A, separator, C.
					if (itemLayout.getChildCount() != 0) {
						// 보이는 아이템 사이에 세퍼레이터를 넣습니다.
						itemLayout.addView(new ImageView(activity) {
							{				
								this.setImageResource(R.drawable.separator);
								this.setPadding(0, 0, 0, 0);
								separatorWidth = DisplayUtils.getMeasuredBounds(this).right;
								totalWidth += separatorWidth;
							}});
						
					}

					itemLayout.addView(item);
				}
			}
			scrollView.addView(itemLayout);


			// padding을 추가하고, popupView의 bound를 재측정합니다.
			applyArrowPadding(position);
			// These values still reflect the content as last measured; a zero means it has never
			// been measured, so it is measured once without limits.
			int width = this.popupWindow.getContentView().getMeasuredWidth();
			int height = this.popupWindow.getContentView().getMeasuredHeight();
			if (width == 0 || height == 0) {
				this.popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				width = this.popupWindow.getContentView().getMeasuredWidth();
				height = this.popupWindow.getContentView().getMeasuredHeight();
			}
			final Rect popupBounds = new Rect(0, 0, width, height);
			final int popupWidth = popupBounds.width();
			final int popupHeight = popupBounds.height();

			final int requestedPosition = position;

			// anchorY를 기준으로 위로 갈지 아래로 갈지 결정합니다.
			if (position == 2) {
				// position == 2일 때만 적용하고 arrow방향이 다르다면
				// padding을 다시 계산해야합니다.
				final Resources resources = activity.getResources();
				final int screenHeight = resources.getDisplayMetrics().heightPixels;
				// The bar above the content is taken as 25 dp and the action bar as 0.
				final int notificationBarHeight = (int) (25.0f * resources.getDisplayMetrics().density);
				final int actionBarHeight = 0;
				int raw_Y = y;

				System.out.println("[TFContextMenu.checkArrowPosition]RawY: " + raw_Y + ", Screen height: "
						+ screenHeight + ", notificationBar height: " + notificationBarHeight + ", Actionbar height: "
						+ actionBarHeight);
				// Example: y 200 at density 2 leaves 200-50=150, and popup height 140 plus arrow
				// height 24 is 164, so the popup flips below the point.
				if (raw_Y - (notificationBarHeight + actionBarHeight) < popupHeight
						+ ContextMenuDimens.getArrowHeight(activity)) {
					// 공간이 충분하지 않습니다.
					position = 1;
				}
			}

			// 바뀐 방향이 있다면 적용합니다.
			if (position != requestedPosition) {
				// Only the padding is redone; popupWidth and popupHeight keep the sizes measured
				// with the first padding.
				applyArrowPadding(position);
			}

			// arrow drawable bounds를 설정합니다.
			final ArrowDrawable arrowDrawable = (ArrowDrawable) background;
			// These must be set before the popup shows, because setBounds reads them when the
			// background is laid out.
			arrowDrawable.arrowDirection = position;
			arrowDrawable.anchorX = x;
			arrowDrawable.anchorY = y;

			// popup creation location을 계산합니다.
			int popupX = 0;
			int popupY = 0;
			// For 3 the popup's left edge is at x and for 4 its right edge is at x, both centred
			// on y; 2 puts its bottom at y and 1 its top at y, with x from computeArrowOffset.
			switch (position) {
			case 3:
				popupX = x;
				popupY = y - popupHeight / 2;
				break;
			case 4:
				popupX = x - popupWidth;
				popupY = y - popupHeight / 2;
				break;
			case 2:
				popupX = computeArrowOffset(x);
				popupY = y - popupHeight;
				break;
			case 1:
				popupX = computeArrowOffset(x);
				popupY = y;
				break;
			}

			// 최종적으로 설정된 값을 set합니다.
			this.anchorView = anchorView;
			this.arrowPosition = position;
			this.anchorX = popupX;
			this.anchorY = popupY;

			final int max = (int) ContextMenuDimens.getMaximumWidth(activity);
			final Rect bound = DisplayUtils.getMeasuredBounds(this.popupWindow.getContentView());
			// Content wider than the maximum is cut to the maximum, and the scroll view lets the
			// user scroll to the rest; for example, 900 against 600 gives 600.
			if (this.popupWindow.getContentView().getMeasuredWidth() > max) {
				this.popupWindow.setWidth(max);
			} else {
				this.popupWindow.setWidth(bound.right);
			}
			this.popupWindow.setHeight(bound.bottom);

			this.popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, popupY);

			// 닫기 타이머 브로드캐스트를 받으면 메뉴를 닫습니다.
			this.closeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Broadcasts after the popup has closed are ignored; otherwise an immediate
					// message to closeHandler dismisses it.
					if (popupWindow.isShowing()) {
						String action = intent.getAction();
						if (action.equals("com.tf.thinkdroid.common.context.closetimer"))
							closeHandler.sendEmptyMessageDelayed(0, 0);
					}
				}
			};

			if (closeReceiver != null) {
				activity.registerReceiver(closeReceiver, new IntentFilter("com.tf.thinkdroid.common.context.closetimer"));
			}

			alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			Intent close_intent = new Intent("com.tf.thinkdroid.common.context.closetimer");

			// Each show builds an equal PendingIntent for the same action, so it stands for the
			// same alarm target.
			closeIntent = PendingIntent.getBroadcast(activity, 0, close_intent, 0);
			resetCloseTimer();

			// Hovering restarts the timer, and returning false leaves the hover event unconsumed.
			this.popupWindow.getContentView().setOnHoverListener(new View.OnHoverListener() {

				@Override
				public boolean onHover(View v, MotionEvent event) {
					resetCloseTimer();
					return false;
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a prior showAtLocation, which sets alarmManager and closeIntent.
	 */
	public final void resetCloseTimer() {
		lastTouchTime = System.currentTimeMillis();
		// Setting an alarm with an equal PendingIntent replaces the pending one, so each call
		// moves the close to 3500 ms after now, in wall-clock time that can wake the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, lastTouchTime + closeDelayMillis, closeIntent);
	}

	/**
	 * Any touch on the row restarts the close timer before normal scrolling handles the event.
	 */
	public class TFContextMenuScroll extends HorizontalScrollView {

		public TFContextMenuScroll(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			resetCloseTimer();
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Top and bottom always get the vertical padding, and the arrow side gets more: arrow height
	 * for left or right, half width for top or bottom. Any code other than 1, 2 or 3 pads the
	 * right; with padding 6 and half width 10, code 1 gives (0, 16, 0, 6).
	 */
	private void applyArrowPadding(int position) {
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		top = (int) ContextMenuDimens.getVerticalPadding(activity);
		bottom = (int) ContextMenuDimens.getVerticalPadding(activity);

		if (position == 3) {
			left += ContextMenuDimens.getArrowHeight(activity);
		} else if (position == 2) {
			bottom += ContextMenuDimens.getArrowHalfWidth(activity);
		} else if (position == 1) {
			top += ContextMenuDimens.getArrowHalfWidth(activity);
		} else {
			right += ContextMenuDimens.getArrowHeight(activity);
		}

		popupWindow.getContentView().setPadding(left, top, right, bottom);
	}

	private int computeArrowOffset(int rawX) {
		// The arrow keeps this far from the popup's edge so it clears the rounded corner; half
		// width 10 gives 18.
		final int arrowOffset = (int) (ContextMenuDimens.getArrowHalfWidth(activity) + 8); // 8 for rounded edge
		// The usual distance from the popup's left edge to the arrow, 28 in the same example.
		final int popupMargin = arrowOffset + 10;
		final int screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
		int popupX;

		// Example with screen width 1080, offset 18 and margin 28: x 540 gives popupX 512, so the
		// arrow sits 28 px in. x 10 gives popupX -8 and pins the arrow at screen x 18. x 1070
		// gives popupX 1062 and moves the arrow tip there too.
		if (rawX <= arrowOffset) {
			// Arrow는 가능한 rounded edge 끝에있어야함.
			popupX = rawX - arrowOffset;
			((ArrowDrawable) background).anchorX = arrowOffset;
		} else if (rawX <= popupMargin) {
			// rounded edge 영역에서 벗어난 부분은 anchor 중심
			popupX = rawX - arrowOffset;
		} else if (screenWidth - rawX <= arrowOffset) {
			// 오른쪽 끝도 동일하게 적용.
			popupX = screenWidth - arrowOffset;
			((ArrowDrawable) background).anchorX = popupX;
		} else if (screenWidth - rawX <= popupMargin) {
			// Near the right edge the popup is placed from the screen width, so an x between 1052
			// and 1062 always gives 1052.
			popupX = screenWidth - popupMargin;
		} else {
			// Here the arrow's spot on screen is x itself, popupMargin px from the popup's left
			// edge.
			popupX = rawX - popupMargin;
		}
		return popupX;
	}
}
