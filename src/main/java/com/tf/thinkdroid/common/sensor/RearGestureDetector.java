/*
 * Wraps an optional rear-touch gesture implementation chosen at build time. register loads the
 * class named by BuildConst.REAR_GD_IMPL by reflection, builds it with the same activity, listener
 * and handler, calls its register, and keeps it in impl. onTouchEvent forwards to impl, or returns
 * false when nothing was loaded. Every loading failure is swallowed and logged only when debug
 * flags are on, so the detector then silently does nothing.
 */
package com.tf.thinkdroid.common.sensor;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.tf.base.BuildConst;
import com.tf.base.DebugFlags;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RearGestureDetector extends GestureDetector2 {
	// No initializer: register() assigns this during the super constructor.
	protected RearGestureDetectorImpl impl;
	
	public RearGestureDetector(Activity activity, Listener listener, Handler handler) {
		super(activity, listener, handler);
	}
	
	public RearGestureDetector(Activity activity, Listener listener) {
		this(activity, listener, null);
	}
	
	@Override
	protected void register(Activity activity, Listener listener, Handler handler) {
		// A null REAR_GD_IMPL means rear gestures are off, and impl stays null.
		if (BuildConst.REAR_GD_IMPL == null) {
			return;
		}
		
		try {
			Class<?> impClass = Class.forName(BuildConst.REAR_GD_IMPL);
			// getConstructor finds only public constructors, so the implementation must declare a
			// public constructor taking (Activity, Listener, Handler).
			Constructor<?> impConst = impClass.getConstructor(new Class[] { Activity.class, Listener.class, Handler.class });
			// Building the implementation runs GestureDetector2's constructor again for it, which
			// calls its own register override. RearGestureDetectorImpl's no-op override is what
			// stops this from loading recursively.
			Object obj = impConst.newInstance(activity, 
					listener,
					handler);
			
			// Register the sensor listener
			impl = (RearGestureDetectorImpl) obj;
			impl.register(activity, listener, handler);
			
		} catch(ClassNotFoundException e) {
			if (DebugFlags.isEnabled()) {
				Log.d(TAG, "Not found REAR_GD_IMPL");
			}
		} catch(SecurityException e) {
			if (DebugFlags.isEnabled()) {
				Log.d(TAG, "Security violation");
			}
		} catch(NoSuchMethodException e) {
			if (DebugFlags.isEnabled()) {
				Log.d(TAG, "Not found matched constructor");
			}
		} catch(IllegalArgumentException e) {
			if (DebugFlags.isEnabled()) {
				Log.d(TAG, "Illegal argument used");
			}
		} catch(InstantiationException e) {
			if (DebugFlags.isEnabled()) {
				Log.d(TAG, "Failed to instantiate");
			}
		} catch(InvocationTargetException e) {
			// Wraps an exception thrown by the implementation's constructor.
			if (DebugFlags.isEnabled()) {
				Log.d(TAG, "Invocation failed");
			}
		} catch(IllegalAccessException e) {
			if (DebugFlags.isEnabled()) {
				Log.d(TAG, "Illegally accessed");
			}
		} catch(Exception e) {
			// Catches anything else, for example a ClassCastException when the loaded class does
			// not extend RearGestureDetectorImpl.
			if (DebugFlags.isEnabled()) {
				Log.d(TAG, "Not support Rear Gesture");
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// impl is null when loading was disabled or failed.
		if(impl != null){
			return impl.onTouchEvent(event);
		} else {
			return false; 
		}
	}
	
	/**
	 * Every method does nothing or returns false (not consumed), so a listener overrides only the
	 * gestures it needs.
	 */
	public static class AddOnSimpleOnGestureListener implements OnGestureListener, OnFlingListener, OnDoubleTapListener {
		public boolean onRearTouchEvent(MotionEvent event){ return false; }
		
		public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocity){ return false; }
		public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocity){ return false; }
		public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocity){ return false; }
		public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocity){ return false; }
		
		public void onLongPress(MotionEvent e){/*nothing*/}
		
		public void onLongPressWithGyroscope(MotionEvent e){/*nothing*/}
		
		public boolean onTouchDown(MotionEvent e){ return false; }
		public boolean onTouchUp(MotionEvent e){ return false; }
		public boolean onScratchEvent(MotionEvent e1, MotionEvent e2){ return false; }
		
		public boolean onDoubleTap(MotionEvent e){ return false; }
	}
	
	/**
	 * Base class for loaded implementations. Its register and onTouchEvent are no-ops for a
	 * subclass to override, and its own impl field stays null.
	 */
	public static class RearGestureDetectorImpl extends RearGestureDetector {
		public RearGestureDetectorImpl(Activity activity, Listener listener, Handler handler) { 
			super(activity, listener, handler); 
		}
		public RearGestureDetectorImpl(Activity activity, Listener listener) { 
			super(activity, listener); 
		}
		
		@Override
		protected void register(Activity activity, Listener listener, Handler handler) { /*nothing*/}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) { return false; }
	}

	/**
	 * Callbacks for rear touches, presses and scratches; the boolean results report whether the
	 * event was consumed.
	 */
	public static interface OnGestureListener extends Listener {
		public boolean onRearTouchEvent(MotionEvent event);
		
		public void onLongPress(MotionEvent e);
		
		public void onLongPressWithGyroscope(MotionEvent e);
		
		public boolean onTouchDown(MotionEvent e);
		
		public boolean onTouchUp(MotionEvent e);
		
		public boolean onScratchEvent(MotionEvent e1, MotionEvent e2);
	}
	
	/**
	 * One callback per fling direction, each given the start event, the end event and a velocity.
	 */
	public static interface OnFlingListener extends Listener {
		public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocity);
		
		public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocity);
		
		public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocity);
		
		public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocity);
	}
	
	public static interface OnDoubleTapListener extends Listener {
		public boolean onDoubleTap(MotionEvent e);
	}
}
