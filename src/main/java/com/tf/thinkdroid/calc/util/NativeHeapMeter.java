/*
 * Reports the process's currently allocated native-heap bytes, read through Android's Debug API,
 * as the meter value for the spreadsheet memory manager.
 */
package com.tf.thinkdroid.calc.util;

import android.os.Debug;

import com.tf.spreadsheet.doc.util.CalcMemoryManager;

public final class NativeHeapMeter implements CalcMemoryManager.MemoryMeter {

    @Override
    public final long getAllocatedSize() {
        return Debug.getNativeHeapAllocatedSize();
    }
}
