/*
 * Runs as a polling thread that, every interval milliseconds, compares the native heap's allocated
 * size with a limit of 400 MB by default. When the limit is passed it sends a message to a Handler
 * made in the constructor, which calls onLowNativeMemory on the activity if the activity
 * implements the listener, and the thread then stops checking and waits. The activity's lifecycle
 * calls drive two flags: onPause and onStop stop the checks, onResume and onRestart wake the
 * thread, and onDestroy interrupts it and drops its references.
 */
package com.tf.thinkdroid.write.ni.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import com.tf.thinkdroid.write.ni.viewer.AbstractWriteActivity;

/**
 * native memory 모니터링을 제공한다.
 * 
 *
 */
public class WriteMemoryMonitor extends Thread {
    private static final int KB = 1024;
    /**
     * Milliseconds passed to Thread.sleep between checks.
     */
    private static final int DEFAULT_INTERVAL = 300;
    private static final int MESSAGE_LOW_MEMORY = 0xffff1234;
    
    private static final boolean DEBUG = false;
    private static final String TAG = "WriteMemoryMonitor";
    
    /**
     * mRunning turns the checks on and off; mIsActive decides whether onResume may turn them back
     * on.
     */
    private boolean mRunning = true;
    private boolean mIsActive = true;
    private int mInterval;
    private double mLimitedMemory;
    private long mAvailMemory;
    private MemoryMonitorListener mListener;
    private Handler mHandler;

    private ActivityManager mActivityManager;
    private ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
    
    /**
     * Native memory low handler.
     *
     */
    public interface MemoryMonitorListener {
        
        public void onLowNativeMemory();
    }

    /**
     * Constructor.
     * @param activity
     */
    public WriteMemoryMonitor(AbstractWriteActivity activity) {
    	this(activity, DEFAULT_INTERVAL);
    }
    
    /**
     * Constructor.
     * @param activity
     * @param interval
     */
    public WriteMemoryMonitor(AbstractWriteActivity activity, int interval) {
        mInterval = interval;
        
        if(activity instanceof MemoryMonitorListener) {
            mListener = (MemoryMonitorListener) activity;
        }
        
        // A Handler built without a Looper binds to the constructing thread's Looper, so the
        // constructor must run on a Looper thread such as the UI thread, where the listener call
        // then happens.
        mHandler = new Handler(new Handler.Callback() {
            
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == MESSAGE_LOW_MEMORY) {
                    if(mListener != null)
                        mListener.onLowNativeMemory();
                }
                return false;
            }
        });
        
        mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.getMemoryInfo(mMemoryInfo);
        
        mAvailMemory = mMemoryInfo.availMem;
        // 400 * 1024 * 1024 = 419430400 bytes.
        mLimitedMemory = 400 * KB * KB;
    }
    
    /**
     * Total memory usage limit.
     * @param limit - default 400 mb
     */
    public void setLimitedMemory(int limit) {
        // Limits below 10 MB are ignored; for example 256 becomes 268435456 bytes.
        if(limit < 10) return;
        mLimitedMemory = limit * KB * KB;
    }

    /*-----------------------------------------------------------------------*
     * Override Methods                                                                 
     *-----------------------------------------------------------------------*/
    @Override
    public void run() {
        try
        {
            while (!Thread.interrupted()) {
            	if(mRunning) {
            	    mActivityManager.getMemoryInfo(mMemoryInfo);
            	    
            	    if(Debug.getNativeHeapAllocatedSize() > mLimitedMemory) {
                        mHandler.sendEmptyMessage(MESSAGE_LOW_MEMORY);
                        // Only one low-memory message is sent; checks stay off until onResume
                        // turns them back on.
                        mRunning = false;
            	    }
            	}
            	
            	// While paused, the thread blocks here until onResume calls notifyAll; if
            	// interrupted, it sets the interrupt flag again, so the next sleep throws at once
            	// and the loop ends.
            	if(!mRunning) {
            	    synchronized (this) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }
            	}

                Thread.sleep(mInterval); 
            }
        }catch(InterruptedException e){
        	e.printStackTrace();
        }

        // The thread was built without a Runnable target, so Thread.run does nothing here.
        super.run();
    }
    
    public void onPause() {
    	mRunning = false;
    }

    public void onResume() {
    	if(!mIsActive) return;
    	
    	if(!mRunning) {
            synchronized (this) {
                notifyAll();
            }
    	    mRunning = true;
    	}
    }

    /**
     * The interrupt wakes the thread from wait or sleep and ends the loop; pending low-memory
     * messages are removed before the handler and listener are cleared.
     */
    public void onDestroy() {
    	mRunning = false;
    	this.interrupt();
        if(mHandler != null) {
            mHandler.removeMessages(MESSAGE_LOW_MEMORY);
        }
    	mActivityManager = null;
        mHandler = null;
        mListener = null;
        mMemoryInfo = null;
    }
    
    /**
     * Clearing mIsActive makes any onResume a no-op until onRestart sets it again.
     */
    public void onStop() {
    	mIsActive = false;
    	onPause();
    }
    
    public void onRestart() {
    	mIsActive = true;
    	onResume();
    }

    public boolean approveJobAtferMemoryChecked() {
        return false;
    }    
}
