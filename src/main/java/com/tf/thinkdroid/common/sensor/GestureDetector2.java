/*
 * Base for add-on gesture detectors. The constructor rejects a null activity, creates a
 * GestureHandler on the given handler's looper or else on the activity's main looper, and then
 * calls the abstract register. Because register runs inside this constructor, subclass field
 * initializers have not yet run when it executes. onTouchEvent by default consumes nothing.
 */
package com.tf.thinkdroid.common.sensor;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * 부가 제스처 감지기의 기반 클래스.<br>
 * 생성 시 {@link #register(Activity, Listener, Handler)} 를 호출한다.
 */
public abstract class GestureDetector2 {
	protected static final String TAG = "AddOnGestureDetector";
	
	protected GestureHandler mHandler = null;
	
	protected Activity mActivity = null;

	public GestureDetector2(Activity activity, Listener listener) {
		this(activity, listener, null);
	}
	
	public GestureDetector2(Activity activity, Listener listener, Handler handler) {
		if(activity == null) {
			throw new IllegalArgumentException("Activity should not be null.");
		}
		mActivity = activity;

		/* 
		 * 각 이벤트 핸들러에 특정 Looper 를 지정한다.<br>
		 * <code>null</code> 이 전달될 경우 액티비티의 <code>MainLooper</code> 를 대상으로 동작시킨다.<br>
		 */
		if(handler == null) {
			mHandler = new GestureHandler(mActivity.getMainLooper());
		} else {
			mHandler = new GestureHandler(handler.getLooper());
		}
		
		// register receives the caller's handler, which may be null, not mHandler.
		register(activity, listener, handler);
	}

	/**
	 * abstarct method ...
	 * 실재 클래스에서 구현해야 한다.<br>
	 * @param activity
	 * @param listener
	 * @param handler
	 */
	protected abstract void register(Activity activity, Listener listener, Handler handler);
	
	/**
	 * stub method ...
	 * 실재 클래스에서 필요시 오버라이드 한다.<br>
	 */
	public boolean onTouchEvent(MotionEvent event){ return false; }
	
	/**
	 * An empty marker interface that each detector's listener interfaces extend.
	 */
	public static interface Listener {}
	
	protected static final class GestureHandler extends Handler {
		public GestureHandler(android.os.Looper looper){ 
			super(looper); 
		}
	}
}
