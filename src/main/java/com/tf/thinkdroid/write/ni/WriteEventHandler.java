package com.tf.thinkdroid.write.ni;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tf.thinkdroid.common.view.GestureHandler;

/**
 * Contract for the Write view's input handler. It receives raw key, touch and mouse input,
 * gestures, and lifecycle and document engine notifications.
 */
public interface WriteEventHandler extends GestureDetector.OnDoubleTapListener, GestureHandler.GestureListener, ActionModeChangeListener, WriteFilterListener {

    /** No State */
    public static final byte STATE_NONE = 0;

    /** 스크롤 중임을 나타내는 STATE */
    public static final byte STATE_SCROLL = 1;

    /** 플링 중임을 나타내는 STATE */
    public static final byte STATE_FLING = 2;

    /** 플링이 계속 중임을 나타내는 STATE */
    public static final byte STATE_FLING_CONTINUE = 3;

    /**
     * State codes 0 to 4 must stay distinct; a new state needs an unused byte value.
     */
    public static final byte STATE_SCALE = 4;

    /**
     * 선택 상태를 나타내는 enum
     */
    enum SelectionState {
        /**
         * No selection part is under the touch.
         */
        NONE,
        /** CENTER */
        ON_CENTER,
        /** HANDLE_LEFT -> LEFT */
        ON_LEFT,
        /** HANDLE_RIGHT -> RIGHT */
        ON_RIGHT,
        /** CARET */
        ON_CARET,
        /** TABLE SELECTION */
        ON_TABLE,
        /** SHAPE SELECTION */
        ON_SHAPE,
        /** CROP SELECTION */
        ON_CROP,
        /** MOUSE NONE */
        ON_MOUSE_NONE,
    };
    
    /**
     * As with the Android callbacks, returning true means the event was consumed.
     */
    boolean onKeyDown(int keyCode, KeyEvent events);

    /**
     * Receives non-touch motion such as hover and scroll-wheel events.
     */
    boolean onGenericMotionEvent(MotionEvent e);

    boolean onTouchEvent(MotionEvent e);

    boolean onMouseEvent(MotionEvent e);
    
    boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * Called before the input method sees the key, so returning true keeps the key from the IME.
     */
    boolean onKeyPreIme(int keyCode, KeyEvent event);

    /** 액티비티가 onPause상태로 진입한다. */
    void onPaused();

    /** 액티비티가 onResumed상태로 진입할때, 이 인터페이스를 구현한 객체가 해야될 것들을 호출한다. */
    void onResumed();

    /** 액티비티가 onDestroy상태로 진입할때, 이 인터페이스를 구현한 객체가 지워야할 리소스등을 정리한다. */
    void onDestroy();

    /** 문서 내용이 변경되었다. */
    void onDocumentModified();

    /**
     * onLayoutStarted/onLayoutEnded가 호출되었는지 여부를 리턴한다.
     */
    boolean isIdle();
    
    /** 문서의 variation값을 액션모드에 반영한다. */
    void onUndoRedo(boolean isUndo, int variation);

    /** 정렬을 시작한다. */
    void onLayoutStarted(int totalPgCnt);

    /** 정렬을 진행중이다. */
    void onLayouting(int totalRows, boolean isLastSection);

    /** 정렬을 종료한다. */
    void onLayoutEnded(int totalPgCnt, int remainRows);

    /** 위치를 설정했을때 호출된다. */
    void onPositionSelected();

    /** 현재 페이지 정보가 바뀌었다. */
    void onPageChanged(int docId);

    /** 도형이 삽입되었을 때 호출된다. */
    void onShapeInserted(int docType, int docId);

    /** 클립보드에서 붙여넣기 하였다. */
    void onPasted();

    /** 드로잉 캐시가 만들어졌을 때 호출된다. */
    void onDrawingCached();

    /** 도형이 선택되었을 때 호출된다. */
    void onShapeSelected(int docType, int docId);

    /** Called when shape is grouped. */
    void onShapeGrouped(int docType, int docId);
    
    /** Called when shape is ungrouped. */
    void onShapeUngrouped(int docType, int docId);
    
    /** Called when shape is changed. */
    void onShapeChanged(int docType, int docId);

    /** Called when chart is inserted. */
    void onChartInserted(int docType, int docId);
    
// Find & Replace
    
    /**Find, FindAll, FindMatch, FindBackword*/
    public void onFindStarted(int findOptions);

    /**
     * Called when the Find is finished.
     * @param findOptions
     * @param findResultString
     */
    public void onFindFinished(int findOptions, int findResultString);

    /**Replace, ReplaceAll, ReplaceMatch, ReplaceBackward*/
    public void onReplaceStarted();

    /**
     * Called when the Replace is finished.
     * @param replaceOptions
     * @param replaceResultString
     */
    public void onReplaceFinished(int replaceOptions, int replaceResultString);
    
    //hyperlink
    /** Called when existing hyperlink is removed. */
    public void onHyperlinkRemoved();

    /** Called when chart is cloned. */
    void onChartCloned(int docType, int docId);

    void stopScroll();
}
