/*
 * Drives the blinking text caret of a write view and the drag handle drawn under it. start() runs
 * a java.util.Timer whose BlinkTask flips the shared blink flag every blinkTime ms and posts a
 * Blinker with the current value to the view. Blinker either shows or hides a separate
 * WriteCaretView, or, on the older path, sets the blink state through WriteInterface and repaints
 * the caret area. Caret visibility and bounds come from WriteInterface for the document's type and
 * id, and caretBounds is one reused buffer filled by each query. The handle is hit-tested in
 * onDownHandler and drawn in drawHandler.
 */
package com.tf.thinkdroid.write.ni;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.tf.ni.Bounds;
import com.tf.ni.NativeDocument;
import com.tf.thinkdroid.write.ni.view.WriteCaretView;
import com.tf.thinkdroid.write.ni.view.WriteView;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 캐럿의 깜박임과 캐럿 핸들러를 처리하는 클래스
 */
public class Caret {

	private static final String TAG = "Caret";

	private static boolean DEBUG = false;

	public static final int DEFAULT_BLINK_TIME = 500;

	/** 깜박임을 주기적으로 처리하기 위한 타이머 */
	private Timer timer;

	/**
	 * Serves as both the first delay and the period of the blink timer, in milliseconds.
	 */
	private int blinkTime;

	/**
	 * Phase to post next; it is flipped after every blink() call and read by Blinker only through
	 * its captured copy.
	 */
	private boolean blink;

	/**
	 * 캐럿(Cursor)이 활성화 되어 있는지 아닌지
	 */
	private boolean active;

	/**
	 * When false, blink() posts nothing, yet the timer keeps flipping the phase.
	 */
	private boolean enabled;

	private Drawable mCaretHandlerImg;

	private Paint mCaretPaint;

	private final WriteInterface writeInterface;
	private WriteView view;
	private Bounds caretBounds;
	private NativeDocument document;
	private TimerTask blinkTask;
	/**
	 * Set by a hit in onDownHandler and cleared by releaseCaretHandler; while set, drawHandler
	 * also paints the caret line.
	 */
	private boolean mOnScroll;
	/**
	 * Chooses between the WriteCaretView path and the repaint-through-WriteInterface path in
	 * Blinker, stop and invalidateImmediately.
	 */
	private boolean mUseCaretView;

	public Caret(WriteInterface writeInterface, NativeDocument document, WriteView view, int blinkTime) {

		this.writeInterface = writeInterface;
		this.document = document;
		this.view = view;
		this.blinkTime = blinkTime;

		blinkTask = new BlinkTask();
		caretBounds = new Bounds();

		// The view's context must be an AbstractWriteActivity, or the cast throws. The handle
		// image's bounds are set to its own size, so drawing it after a translate puts its
		// top-left corner at the target point.
		AbstractWriteActivity activity = (AbstractWriteActivity)view.getContext();
		mCaretHandlerImg = activity.getCaretHandlerImage();
		mCaretHandlerImg.setBounds(0, 0, mCaretHandlerImg.getIntrinsicWidth(), mCaretHandlerImg.getIntrinsicHeight());

		mCaretPaint = new Paint();
		mCaretPaint.setAntiAlias(false);
		mCaretPaint.setStrokeWidth(2);
		mCaretPaint.setColor(view.getContext().getResources().getColor(R.color.write_caret));

		mUseCaretView = activity.useCaretView();
	}

	public int getHandlerWidth() {
	    return mCaretHandlerImg.getIntrinsicWidth();
	}

    public int getHandlerHeight() {
        return mCaretHandlerImg.getIntrinsicHeight();
    }


	/**
	 * 타이머를 가동해서 캐럿을 로직에 따라 설정한다.
	 */
	public void start() {
		if (DEBUG) {
			Log.d(TAG, "start()");
		}

		// 이전 타이머를 종료한다.
		if (timer != null) {
			stop();
		}

		// The shown phase is posted at once, then the flag flips so that the first timer tick, one
		// blinkTime later, posts the hidden phase. Example with 500 ms: shown at 0, hidden at 500,
		// shown at 1000.
		blink = true;
		active = true;
		blink();
		blink = !blink;
		// 타이머를 시작한다.
		timer = new Timer("Caret-Timer");
		// A fresh task is needed because a cancelled TimerTask cannot be scheduled again.
		blinkTask = new BlinkTask();
		timer.schedule(blinkTask, blinkTime, blinkTime);
	}

	public void stop() {
	    stop(false);
	}

	public void stop(boolean showCaret) {
		// 타이머를 정지한다.
		if (timer != null) {
			if (DEBUG) {
				Log.d(TAG, "stop()");
			}
			// Cancelling both the Timer and its task stops further ticks, though a Blinker already
			// posted may still run.
			timer.cancel();
			blinkTask.cancel();
			active = false;
			timer = null;
		}
		// With the caret view in use, showCaret makes it visible and marks the caret active again;
		// otherwise the view is hidden.
		if (mUseCaretView) {
	        if (showCaret) {
	            view.getCaretView().setVisibility(View.VISIBLE);
	            active = true;
	        } else {
	            WriteCaretView caretView = view.getCaretView();
	            caretView.setVisibility(View.INVISIBLE);
	        }
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void drawHandler(Canvas canvas) {
        int docType = document.getDocType();
        int docId = document.getDocId();
        if (writeInterface.isCaretVisible(docType, docId)) {
            Bounds bounds = caretBounds;
            writeInterface.getCaretBounds(document.getDocType(), document.getDocId(), bounds);

            // Example: left 100, width 2 and an image 40 wide give x = 101, so the handle spans 81
            // to 121 and hangs from the caret's bottom edge.
            float x = bounds.getLeft() + bounds.getWidth() * 0.5f;
            float y = bounds.getBottom();

            if (mOnScroll) {
                canvas.drawLine(x, bounds.getTop(), x, bounds.getBottom(), mCaretPaint);
            }

            canvas.save();
            canvas.translate(x - mCaretHandlerImg.getIntrinsicWidth() * 0.5f, y);
            mCaretHandlerImg.draw(canvas);
            canvas.restore();
        }
	}

	/**
	 * Hit-tests the rectangle under the caret where the handle is drawn, edges included. A hit
	 * starts handle dragging and returns true; a miss or a hidden caret returns false.
	 */
	public boolean onDownHandler(int downX, int downY) {
        int docType = document.getDocType();
        int docId = document.getDocId();

        if (writeInterface.isCaretVisible(docType, docId)) {
            Bounds bounds = caretBounds;
            writeInterface.getCaretBounds(document.getDocType(), document.getDocId(), bounds);

            float x = bounds.getLeft() + bounds.getWidth() / 2 - mCaretHandlerImg.getIntrinsicWidth() / 2;
            float y = bounds.getBottom();

            if (x <= downX && downX <= x + mCaretHandlerImg.getIntrinsicWidth()
                && y <= downY && downY <= y + mCaretHandlerImg.getIntrinsicHeight()) {
                mOnScroll = true;
                return true;
            }
        }

        return false;
    }

	public void releaseCaretHandler() {
        mOnScroll = false;
    }

	/**
	 * Shows the caret steadily at once: any running blink timer is stopped. Then either the caret
	 * view is made visible, or blink is turned on through WriteInterface and the caret area,
	 * padded by the handle width on every side, is repainted. Does nothing while WriteInterface
	 * reports the caret hidden.
	 */
	public void invalidateImmediately() {
        int docType = document.getDocType();
        int docId = document.getDocId();

        if (writeInterface.isCaretVisible(docType, docId)) {
            if (isActive()) {
                stop();
            }
            if (mUseCaretView) {
                WriteCaretView caretView = view.getCaretView();
                caretView.setVisibility(View.VISIBLE);
            } else {
                int handlerWidth = mCaretHandlerImg.getIntrinsicWidth();

                Bounds bounds = caretBounds;
                writeInterface.getCaretBounds(document.getDocType(), document.getDocId(), bounds);

                writeInterface.setCaretBlink(docType, docId, true);
                view.invalidate(
                                bounds.getLeft() - handlerWidth,
                                bounds.getTop() - handlerWidth,
                                bounds.getRight() + handlerWidth,
                                bounds.getBottom() + handlerWidth
                );
            }
            blink = true;
        }
    }

    public void setUseCaretView(boolean useCaretView) {
        mUseCaretView = useCaretView;
    }

    /**
     * Called from start() and from the timer thread; posting moves the visibility or repaint work
     * onto the view's UI thread.
     */
    private void blink() {
		if (!isEnabled()) {
			return;
		}
		view.post(new Blinker(blink));
	}

	/**
	 * Blink을 post로 돌리기 위한 Runnable
	 */
	private class Blinker implements Runnable {
		/**
		 * A copy of the phase taken at post time, since the shared flag keeps flipping before the
		 * runnable executes.
		 */
		private boolean mBlink;

	    public Blinker(boolean blink) {
	        mBlink = blink;
	    }

	    private void handleOldBlinker() {
            if (!writeInterface.isCaretVisible(document.getDocType(), document.getDocId())) {
                return;
            }

            // The bounds are fetched after the blink state is set, so the repaint covers where the
            // caret is now.
            writeInterface.setCaretBlink(document.getDocType(), document.getDocId(), mBlink);

            writeInterface.getCaretBounds(document.getDocType(), document.getDocId(), caretBounds);

            if (DEBUG) {
                Log.d(TAG, "BlinkTask.run() blink : " + mBlink + ", left : " + caretBounds.getLeft() + ", top : " + caretBounds.getTop() + ", right : " + caretBounds.getRight() + ", bottom : " + caretBounds.getBottom());
            }

	        // 캐럿 영역보다 5 픽셀 넓게 다시 그린다.
	        view.invalidate(
	                        caretBounds.getLeft() - 5,
	                        caretBounds.getTop() - 5,
	                        caretBounds.getRight() + 5,
	                        caretBounds.getBottom() + 5
	        );
	    }

	    private void handleBlinker() {
	        WriteCaretView caretView = view.getCaretView();
            if (!writeInterface.isCaretVisible(document.getDocType(), document.getDocId())) {
                caretView.setVisibility(View.INVISIBLE);
                return;
            }

            // The view becomes visible only when mBlink is true and the view is currently
            // invisible; every other case, mBlink true on a visible view included, hides it.
            int caretVisibility = caretView.getVisibility();
            if (mBlink && caretVisibility == View.INVISIBLE) {
                caretView.setVisibility(View.VISIBLE);
            } else {
                caretView.setVisibility(View.INVISIBLE);
            }
	    }

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
		    if (mUseCaretView) {
		        handleBlinker();
		    } else {
		        handleOldBlinker();
		    }
		}
	}

	private class BlinkTask extends TimerTask {
        @Override
        public void run() {
            // Posts the current phase, then flips it for the next tick; this runs on the Timer's
            // own thread.
            blink();
            blink = !blink;
        }
    }
}
