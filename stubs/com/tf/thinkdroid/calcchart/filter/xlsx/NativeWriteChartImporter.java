package com.tf.thinkdroid.calcchart.filter.xlsx;

import android.content.Context;

/**
 * Stand-in for the bridge through which the native word-processing engine has the charts of a
 * document read (the engine calls back into it for each chart part). The engine is a stand-in
 * too and reads no document, so the bridge is only made and held.
 */
public final class NativeWriteChartImporter {
    private static NativeWriteChartImporter instance;

    private final Context context;

    private NativeWriteChartImporter(Context context) {
        this.context = context;
    }

    public static synchronized NativeWriteChartImporter newInstance(Context context) {
        instance = new NativeWriteChartImporter(context);
        return instance;
    }
}
