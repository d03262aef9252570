package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * 기본적으로 toast 와 비슷한 기능을 수행하나,
 * duration 을 설정하지 않을 경우  toast의 기본 타이머주기는  2초허용,
 * 기존 이상으로 오래 띄워야 할 경우, 자체 duration 과 Thread로 타이머 구동.
 */
public final class TimedToast {
	
	
	/**
	 * duration 이 Toast.LENGTH_LONG 또는 Toast.LENGTH_SHORT 가 아니면 duration(ms) 의 시간만큼 toast 를 띄운다.
	 */
	public static TimedToast makeText(Context context, CharSequence text, int duration){
		TimedToast ret = new TimedToast();

		// LENGTH_LONG and LENGTH_SHORT keep platform timing, marked by -1. Any other value counts
		// as milliseconds, so 0 or 1 ms can never be requested.
		if ((duration == Toast.LENGTH_LONG ) ||  (duration == Toast.LENGTH_SHORT )){
			ret.duration = - 1;
			ret.toast = Toast.makeText(context, text, duration);
		}
		else{
			ret.duration = duration;
			ret.toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		}

		return ret;
	}


	/** timer thread 가 끝났나 끝나지 않았나를 알 수 있다. */
	boolean timerFinished = true; 

	/**
	 * This field is static and shared by every TimedToast, so showing any one pushes back the
	 * deadline for every running timer.
	 */
	static long expireTime = 0;

	/** toast duration 속성. -1 이면 toast 기본 처리, 그외의 값은 경우 duration 처리 */
	private int duration;


	/** expire 처리 수행을 위한 thread */
	private Thread timerThread;

	/** TimedToast 가 내부적으로 관리하는 toast 객체 */
	public Toast toast;


	/**
	 * expire 처리가 보이도록 Toast 를 띄운다
	 */
	public final void show(){
		toast.show();
		if (duration != -1){

			// Calling show while a timer is running only extends the deadline. No second thread is
			// started.
			expireTime = System.currentTimeMillis() + duration;

			if ((timerThread == null)  ||  timerFinished){
				timerFinished = false;
				timerThread = new Thread(new Runnable(){

					@Override
					public final void run() {
						do {
							try {
								// The deadline is polled every 50 ms, so cancellation can arrive
								// up to about 50 ms late.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						} while(expireTime >= System.currentTimeMillis());

						timerFinished = true;
						// Cancellation happens only on API 19 and later. Before that, the toast
						// ends on its own LENGTH_LONG timing.
						if (Build.VERSION.SDK_INT >= 19 /* KITKAT*/) {
	                        toast.cancel();
	                    }
					}
				});
				timerThread.start();
			}
		}
	}

	@Override
	public final boolean equals(Object o){
		if (o == null){
			return false;
		}

		if (o instanceof TimedToast){

			TimedToast goalTimedToast = (TimedToast)o;
			if (this.duration != goalTimedToast.duration){
				return false;
			}

			return this.toast.equals(goalTimedToast.toast);
		}
		return false;
	}

	/**
	 * @see android.widget.Toast#setDuration(int)
	 * @param duration - the time to display the view.
	 */
	public final void setDuration(int duration){

		if ((duration == Toast.LENGTH_LONG ) ||  (duration == Toast.LENGTH_SHORT )){
			this.duration = - 1;
			toast.setDuration(duration);
		}
		else{
			this.duration = duration;
			toast.setDuration(Toast.LENGTH_LONG);
		}
	}

	/**
	 * @see android.widget.Toast#setGravity(int, int, int)
	 */

	public final void setGravity(int gravity, int xOffset, int yOffset){
		toast.setGravity(gravity, xOffset, yOffset);
	}

	/**
	 * @see android.widget.Toast#setText(java.lang.CharSequence)
	 */
	public final void setText(CharSequence s){
		toast.setText(s);
	}

	@Override
	public final int hashCode(){
		return toast.hashCode();
	}


	@Override
	public final String toString(){
		return toast.toString();
	}


}
