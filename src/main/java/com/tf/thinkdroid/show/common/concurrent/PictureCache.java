/*
 * Holds per-index data in two sparse arrays, pictures and slidePictures, and releases it through
 * SlideBitmapStorage when an index is removed. removePicture checks the activity's current slide
 * view and the slide view cached for the same index. A holder that the current view still
 * references as its before-picture or before-slides-picture is therefore not released during
 * removal. clear only empties both arrays and releases nothing.
 */
package com.tf.thinkdroid.show.common.concurrent;

import com.tf.common.util.algo.SparseArray;
import com.tf.thinkdroid.show.DebugLog;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.SlideBitmapStorage;
import com.tf.thinkdroid.show.view.SlideReplayHolder;
import com.tf.thinkdroid.show.widget.SlideView;

/**
 * 슬라이드별 pictures와 slide pictures를 보관하는 캐쉬.
 */
public final class PictureCache<Data> extends BasePictureCache<Data> {
    public SparseArray<Data> pictures = new SparseArray<Data>();
    public SparseArray<Data> slidePictures = new SparseArray<Data>();

    public PictureCache(ShowActivity activity, CacheLoader<Data> cacheLoader, CacheCallback<Data> cacheCallback, int cacheSize) {
        super(activity, cacheLoader, cacheCallback, cacheSize);
    }

    @Override
    public final void clear() {
        pictures.clear();
        slidePictures.clear();
    }

    public final Data getPicture(int index) {
        return pictures.get(index);
    }

    public final void removePicture(int index, boolean force) {
        DebugLog.log(" remove picture from cache id : " + index);
        SlideBitmapStorage slideBitmapStorage = SlideBitmapStorage.getInstance();
        // Both the current view and the view cached at this index must be available here, because
        // their before-holders decide what may be released below.
        Data data = pictures.get(index);
        SlideView currentView = activity.getCurrentSlideView();
        SlideReplayHolder beforePreViewView = currentView.beforePicture;
        SlideReplayHolder beforeSlidePicture = currentView.beforeSlidesPicture;

        SlideView removingCandidateView = activity.getSlideViewCache().peekSlideView(index);
        SlideReplayHolder beforePicture = removingCandidateView.beforePicture;
        SlideReplayHolder beforeSlidesPicture = removingCandidateView.beforeSlidesPicture;

        // 현재 뷰와 공유하지 않는 이전 picture 참조는 끊는다.
        if (beforePreViewView != null && beforePicture != beforePreViewView) {
            removingCandidateView.setBeforePicture(null);
        }

        if (beforeSlidePicture != null && beforeSlidesPicture != beforeSlidePicture) {
            removingCandidateView.setBeforeSlidesPicture(null);
        }

        // A picture entry that is a SlideReplayHolder is released only if it is neither of the
        // current view's before-holders; data of any other type is simply dropped from the array.
        if (data != null) {
            if (data instanceof SlideReplayHolder) {
                if (data != beforePreViewView && data != beforeSlidePicture) {
                    slideBitmapStorage.releaseView((SlideReplayHolder) data);

                }
            }

        }
        // The entry leaves the cache whether or not it was released above.
        pictures.remove(index);

        data = slidePictures.get(index);
        if (data != null) {
            if (data instanceof SlideReplayHolder) {
                // force가 true이면 현재 뷰가 사용 중이어도 해제한다.
                if ((data != beforePreViewView && data != beforeSlidePicture) || force) {
                    slideBitmapStorage.releaseView((SlideReplayHolder) data);
                }

            }
        }
        slidePictures.remove(index);
    }

    /**
     * Only the pictures array decides the answer; slidePictures is not consulted.
     */
    public final boolean hasPicture(int index) {
        Data picture = pictures.get(index);
        return picture != null;
    }

}
