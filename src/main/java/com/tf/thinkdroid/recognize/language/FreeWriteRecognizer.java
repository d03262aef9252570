/*
 * Wraps a native handwriting engine and a second ink engine to turn captured pen points into text
 * candidates. The constructor loads the native engine once per process, guarded by the static
 * sdkInitialized flag, and resets ink state on every new instance. Callers fill strokePoints, then
 * call addStrokeSample at the end of each stroke; inputMode decides whether points stay in the
 * shared list or go to the ink engine. Results come back asynchronously through resultCallback,
 * which splits the returned string into candidates and passes them to listener, or clears the
 * strokes when nothing usable came back.
 */
package com.tf.thinkdroid.recognize.language;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;

import com.phatware.phatpad.sdk.PhatPadSDKManager;
import com.sinovoice.FreeWriteJNI;
import com.sinovoice.jtFWResultCB;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances share one native engine but keep their own point list, stroke count and candidate
 * list.
 */
public final class FreeWriteRecognizer {
    public static boolean sdkInitialized;
    private Context context;
    public ResultListener listener;
    private int writingMode;
    public List<PointF> strokePoints;
    public int inputMode;
    public int strokeCount;
    public boolean initDone;
    
    private jtFWResultCB resultCallback;
    private List<String> resultWords;

    public FreeWriteRecognizer(Context ctx) {
        this.resultCallback = new jtFWResultCB() {
            public final void callBackProc(int iSessionId, int iResultType, String strResult) {
                // 기존에 담겨있는 값 지워줌.
                FreeWriteRecognizer.this.resultWords.clear();
                
                // ' ' 앞까지를 후보로 자르고, 구분자 뒤 한 글자는 건너뜀.
                int length = strResult != null ? strResult.length() : 0;
                int start = 0;
                // Trace for "ab xcd ": the space at 2 adds "ab", then 'x' is skipped and start
                // becomes 4; the space at 6 adds "cd". Text after the last space is never added.
                for (int i = 0; i < length; i++) {
                    if (strResult.charAt(i) == ' ') {
                        FreeWriteRecognizer.this.resultWords.add(strResult.substring(start, i));
                        i++;
                        start = i+1;
                    }
                }
                // A null or space-free string leaves the list empty, so the else branch clears the
                // strokes instead of notifying.
                boolean result = FreeWriteRecognizer.this.resultWords.size() > 0;

                if (strResult != null && FreeWriteRecognizer.this.listener != null && result == true)
                    FreeWriteRecognizer.this.listener.onResult(FreeWriteRecognizer.this.resultWords.get(0), FreeWriteRecognizer.this.resultWords);
                else
                    FreeWriteRecognizer.this.clearStrokes();
            }
        };
        this.strokePoints = new ArrayList<PointF>();
        this.resultWords = new ArrayList<String>();
        this.writingMode = 1;
        this.inputMode = 0;
        this.strokeCount = 0;
        this.initDone = false;
        this.context = ctx;

        // 첫번째 create가 수행될때 한번만 실행.
        if (sdkInitialized == false) {
            // The engine must load before the parameters are set, and the flag is set only if both
            // calls return 0, so a failure is retried by the next constructor.
            if (initEngine(this.context) == 0) {
                if (FreeWriteJNI.jtFW_SetParam(10, 2) == 0) {
                    FreeWriteJNI.jtFW_SetParam(3, 261903);
                    sdkInitialized = true;
                }
            }
        }

        // 새 FreeWriteRecognizer객체가 생성될때마다 실행.
        if (this.initDone == false) {
            initInk();
            this.initDone = true;
        }
        this.strokePoints.clear();
    }

    /**
     * Returns 0 even when uninit throws; in that case sdkInitialized stays true and later
     * constructors skip loading.
     */
    public static int shutdown() {
        try {
            FreeWriteJNI.jtFW_Uninit();
            sdkInitialized = false;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final void refreshInk() {
        if (this.inputMode == 1)
            initInk();
    }

    public final void addStrokeSample() {
        if (this.inputMode == 0) {
            // A (-1, 0) point marks the end of a stroke inside the single shared point list.
            this.strokePoints.add(new PointF(-1.0F, 0.0F));
        } else {
            // Here each stroke goes to the ink engine on its own, so the list is emptied after
            // every stroke.
            PhatPadSDKManager.addStroke(this.strokePoints.toArray(), 5, 15, 0);
            this.strokePoints.clear();
        }
        this.strokeCount += 1;
    }

    /**
     * Packs points as interleaved x,y pairs, truncated toward zero then cut to 16 bits, so 3
     * points give 6 shorts and an x of 40000.0 becomes -25536.
     */
    public short[] toShortArray() {
        short[] array = new short[this.strokePoints.size() * 2];
        int arrayIndex = 0;
        for (int idx = 0; idx < this.strokePoints.size(); idx++) {
            array[(arrayIndex++)] = (short) (int) this.strokePoints.get(idx).x;
            array[(arrayIndex++)] = (short) (int) this.strokePoints.get(idx).y;
        }
        return array;
    }

    public final void clearStrokes() {
        this.strokePoints.clear();
        this.strokeCount = 0;
    }

    private int initEngine(Context context) {
        int result = 0;
        try {
            // Both assets are passed as a file descriptor plus the byte offset and length of the
            // entry inside the package.
            AssetFileDescriptor licenseAssetFd = context.getAssets().openFd("License.mp3");
            AssetFileDescriptor assetFd2d = context.getAssets().openFd("fw.mp3");
            
            int licenseOffset = (int)licenseAssetFd.getStartOffset();
            int licenseLength = (int)licenseAssetFd.getLength();
            int assetFd2dOffset = (int)assetFd2d.getStartOffset();
            int assetFd2dLength = (int)assetFd2d.getLength();
            
            result = FreeWriteJNI.jtFW_Init(licenseAssetFd.getFileDescriptor(),
                    licenseOffset, licenseLength,
                    assetFd2d.getFileDescriptor(),
                    assetFd2dOffset, assetFd2dLength, null, 0L, 0L,
                                                     32, this.resultCallback);
            
            licenseAssetFd.close();
            assetFd2d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initInk() {
        // Ink is wiped only when no strokes are counted yet, so a refresh mid-input keeps the
        // current strokes.
        if (this.strokeCount == 0) {
            PhatPadSDKManager.initializeData(this.context);
            PhatPadSDKManager.inkErase();
        }
    }
    
    public interface ResultListener {
        void onResult(String result, List<String> candList);
    }
}
