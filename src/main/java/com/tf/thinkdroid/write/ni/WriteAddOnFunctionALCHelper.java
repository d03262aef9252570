/*
 * Turns sensor-driven input for the write viewer into page changes and timed scrolling of the
 * current document. The three overridden factory methods supply a MotionHandler for numbered
 * motion ids, a rear-gesture fling listener for page steps, and a scroll listener that starts or
 * ends a repeating scroll. Every page operation goes through the WriteInterface singleton with the
 * activity's current doc id, treating pages as indexes from 0 to the total count minus 1.
 * Scrolling runs on a java.util.Timer held in mTimer, and each tick hands its moveBy call to the
 * UI thread.
 */
package com.tf.thinkdroid.write.ni;

import android.os.Handler;
import android.view.MotionEvent;

import com.tf.common.util.UnitConverter;
import com.tf.ni.NativeInterface;
import com.tf.thinkdroid.common.helper.AddOnFunctionALCHelper;
import com.tf.thinkdroid.common.sensor.MotionHandler;
import com.tf.thinkdroid.common.sensor.RearGestureDetector;
import com.tf.thinkdroid.common.sensor.SensorServiceConnection;
import com.tf.thinkdroid.common.sensor.SensorEventListener;
import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WriteAddOnFunctionALCHelper extends AddOnFunctionALCHelper {

	/**
	 * Converted with UnitConverter.dipToPx and multiplied by zoom on each tick; the interval time
	 * is the timer period in milliseconds.
	 */
	private static int EYESCROLLING_INTERVAL_POS = 100;	//타이머 한 번에 스크롤하는 거리
	private static int EYESCROLLING_INTERVAL_TIME = 100;

	/**
	 * Left at the int default 0, so it differs from EYESCROLLING_MODE_DOWN (1); startScrollTimer
	 * compares against these two values.
	 */
	private static int EYESCROLLING_MODE_UP;
	private static int EYESCROLLING_MODE_DOWN = 1;

	private Timer mTimer;
	private WriteInterface mWriteInterface;

	private AbstractWriteActivity mWriteActivity;

	/* Constructor */
	public WriteAddOnFunctionALCHelper(AbstractWriteActivity activity) {
		this(activity, null);
	}

	public WriteAddOnFunctionALCHelper(AbstractWriteActivity activity, Handler handler) {
		super(activity, handler);
		mWriteActivity = activity;
		// NativeInterface.getInstance() must return a WriteInterface, or the cast throws.
		mWriteInterface = (WriteInterface)NativeInterface.getInstance();
	}

	/**
	 * 모션을 다루기 위한 핸들러를 생성하여 반환한다.<br><br>
	 *
	 * @return {@link MotionHandler}
	 */
	@Override
	protected MotionHandler createMotionHandler() {
		return new MotionHandler() {

			public void onMotionDetect(int motionId) {
				int docId = mWriteActivity.getDocId();
				int pageNum = mWriteInterface.getCurrentPage(docId);
				int lastPageNum = mWriteInterface.getTotalPageCount(docId);

				switch (motionId) {
				// Unlisted ids are ignored. Page steps are bounds-checked, so moving back from
				// page 0 or forward from the last page does nothing.
				case 12:
					mWriteActivity.finish();
					break;
				case 21:
					mWriteActivity.onBackPressed();
					break;
				case 3:	//이전 페이지
					if (pageNum > 0)
					    mWriteInterface.changePage(docId, --pageNum);
					break;
				case 4:	//다음 페이지
					// The pre-decrement turns the count into the last index before comparing.
					// Example: 5 pages gives 4, so page 3 advances to 4 and page 4 stays put.
					if (pageNum < --lastPageNum)
					    mWriteInterface.changePage(docId, ++pageNum);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected RearGestureDetector.OnFlingListener createOnFlingListener() {
		return new RearGestureDetector.OnFlingListener() {

			@Override
			public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocity) {
				int docId = mWriteActivity.getDocId();
				int pageNum = mWriteInterface.getCurrentPage(docId);
				int lastPageNum =  mWriteInterface.getTotalPageCount(docId);

				// Fling up moves to the next page and fling down to the previous one; all four
				// callbacks return false, so no fling is reported as consumed.
				if (pageNum < lastPageNum - 1) {
					mWriteInterface.changePage(docId, ++pageNum);
				}
				return false;
			}

			@Override
			public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocity) {
			    return false;
			}

			@Override
			public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocity) {
			    return false;
			}

			@Override
			public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocity) {
				int docId = mWriteActivity.getDocId();
				int pageNum = mWriteInterface.getCurrentPage(docId);

				if (pageNum > 0) {
					mWriteInterface.changePage(docId, --pageNum);
				}
				return false;
			}
		};
	}

	@Override
	protected SensorServiceConnection.Callback2[] createOnServiceChangeListeners() {
		ArrayList<SensorServiceConnection.Callback2> listeners = new ArrayList<SensorServiceConnection.Callback2>();
		listeners.add( new SensorEventListener() {
			// Idle cancels any repeating scroll started by onScrollDown or onScrollUp.
			public boolean onScrollIdle() {
				log("onScrollIdle");
				endScrollTimer();
				return true;
			}

			public boolean onScrollDown(int eId, float p) {
				log("onScrollDown");
				// eId 2 jumps to the last page, numbered by the total count minus 1.
				if (eId == 2) {
					int docId = mWriteActivity.getDocId();
					int lastPageNum =  mWriteInterface.getTotalPageCount(docId);

					mWriteInterface.changePage(docId, lastPageNum - 1);
				} else {
					startScrollTimer(EYESCROLLING_MODE_DOWN, EYESCROLLING_INTERVAL_TIME, (int)(UnitConverter.dipToPx(EYESCROLLING_INTERVAL_POS)));
				}
				return true;
			}

			public boolean onScrollUp(int eId, float p) {
				log("onScrollUp");
				// eId 1 jumps to the first page, index 0; any other id starts an upward repeating
				// scroll.
				if (eId == 1) {
					int docId = mWriteActivity.getDocId();
					mWriteInterface.changePage(docId, 0);
				} else {
					startScrollTimer(EYESCROLLING_MODE_UP, EYESCROLLING_INTERVAL_TIME, (int)(UnitConverter.dipToPx(EYESCROLLING_INTERVAL_POS)));
				}
				return true;
			}
		});
		return listeners.toArray(new SensorServiceConnection.Callback2[listeners.size()]);
	}

	/**
	 * Replaces any running scroll: the old timer is cancelled first, then a new task runs
	 * immediately and again every interval ms. Example: intervalPos 150 px at zoom 2 moves 300 px
	 * per tick, down for MODE_DOWN and -300 for MODE_UP; any other mode moves 0.
	 */
	public void startScrollTimer(final int mode, int interval, final int intervalPos) {
		endScrollTimer();

		TimerTask task = new TimerTask() {
		    /*
		     * (non-Javadoc)
		     *
		     * @see java.util.TimerTask#run()
		     */
		    @Override
			public void run() {
		    	// Zoom is read on every tick, so the step follows zoom changes made while
		    	// scrolling.
		    	final float zoom = mWriteInterface.getZoom(mWriteActivity);
		    	float moveY = 0;

		    	if (mode == EYESCROLLING_MODE_DOWN) {
		    		moveY = zoom * intervalPos;
		    	} else if (mode == EYESCROLLING_MODE_UP) {
		    		moveY = -1 * zoom * intervalPos;
		    	}

		    	executeTheScrolling(0, moveY);
		    }
		};

		// A cancelled Timer cannot be reused, so each start builds a new one, which keeps ticking
		// until endScrollTimer cancels it.
		mTimer = new Timer();
		mTimer.schedule(task, 0, interval);
	}

	/**
	 * Does nothing when no scroll is running; clearing mTimer lets the next start begin afresh.
	 */
	public void endScrollTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void executeTheScrolling(final float x, final float y) {
        // Timer ticks run off the UI thread, so the view movement is posted to it.
        mWriteActivity.runOnUiThread(new Runnable() {
            public void run() {
                mWriteInterface.moveBy(mWriteActivity, x, y);
            }
        });
	}
}
