/*
 * Keeps at most one ready MoPub native ad per ad unit id in a cache whose entries expire after 60
 * minutes, and hands it out as a rendered view or through MoPub list and recycler adapters. loadAd
 * marks a caller as waiting and delegates to preloadAd, which sends a MoPubNative request; the
 * network callback stores the ad and notifies the registered listeners only when a load was
 * waiting. getNativeAdView renders the cached ad, removes it and starts fetching the next one. All
 * state is static and shared: init must run before requests, and after clear nulls every map, init
 * has to run again before any other method.
 */
package com.talralin.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.talralin.base.TtlHashMap;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.ADXMediaViewAdRenderer;
import com.mopub.nativeads.ADXViewBinder;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NativeAdFactory {
    /**
     * Used only by removeListener to defer the removal; clear nulls it and init recreates it.
     */
    private static Handler mHandler = new Handler();

    /**
     * Passed to every MoPubNative request; set by init and nulled by clear.
     */
    private static Context mContext;

    // Cached ads expire after 60 minutes
    private static TtlHashMap<String, NativeAd> mNativeAdMap = new TtlHashMap<>(TimeUnit.MINUTES, 60L);

    /**
     * Per ad unit binders read by every renderer registered in this class; getNativeAdView returns
     * null when either binder is missing.
     */
    private static HashMap<String, ADXViewBinder> mAdxViewBinderMap = new HashMap<>();

    private static HashMap<String, ViewBinder> mViewBinderMap = new HashMap<>();

    /**
     * True while a loadAd caller waits for a result; a missing key reads as false.
     */
    private static HashMap<String, Boolean> mLoadingMap = new HashMap<>();
    /**
     * True while a network request for the ad unit is in flight, which stops preloadAd from
     * sending a second one.
     */
    private static HashMap<String, Boolean> mPreloadingMap = new HashMap<>();

    /**
     * Every listener hears the outcome for every ad unit, so each must check the adUnitId it is
     * given.
     */
    private static Set<NativeAdListener> mSetListener = new HashSet<>();

    /**
     * The network callbacks check this, so a response that arrives after clear is dropped rather
     * than written into the nulled maps.
     */
    private static boolean mInitialized = false;

    public interface NativeAdListener {
        void onSuccess(String adUnitId, NativeAd nativeAd);
        void onFailure(String adUnitId);
    }

    /**
     * A second call only logs and keeps the first context. The null checks rebuild the fields that
     * clear set to null.
     */
    public static void init(Context context) {
        if (isInitialized()) {
            MoPubLog.e("ADX NativeAdFactory: Already initialized");
            return;
        }

        mContext = context;
        mInitialized = true;

        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mNativeAdMap == null) {
            mNativeAdMap = new TtlHashMap<>(TimeUnit.MINUTES, 60L);
        }

        if (mViewBinderMap == null) {
            mViewBinderMap = new HashMap<>();
        }

        if (mAdxViewBinderMap == null) {
            mAdxViewBinderMap = new HashMap<>();
        }

        if (mLoadingMap == null) {
            mLoadingMap = new HashMap<>();
        }

        if (mPreloadingMap == null) {
            mPreloadingMap = new HashMap<>();
        }

        if (mSetListener == null) {
            mSetListener = new HashSet<>();
        }
    }

    /**
     * Each cached ad is destroyed before the map is dropped.
     */
    public static void clear() {
        mInitialized = false;

        if (mHandler != null) {
            mHandler = null;
        }

        if (mContext != null)  {
            mContext = null;
        }

        if (mNativeAdMap != null) {
            for (NativeAd nativeAd : mNativeAdMap.values()) {
                nativeAd.destroy();
            }
            mNativeAdMap.clear();
            mNativeAdMap = null;
        }

        if (mViewBinderMap != null) {
            mViewBinderMap.clear();
            mViewBinderMap = null;
        }

        if (mAdxViewBinderMap != null) {
            mAdxViewBinderMap.clear();
            mAdxViewBinderMap = null;
        }

        if (mLoadingMap != null) {
            mLoadingMap.clear();
            mLoadingMap = null;
        }

        if (mPreloadingMap != null) {
            mPreloadingMap.clear();
            mPreloadingMap = null;
        }

        if (mSetListener != null) {
            mSetListener.clear();
            mSetListener = null;
        }
    }

    public static boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Takes effect at once, unlike removeListener; the set ignores a listener added twice.
     */
    public static void addListener(NativeAdListener listener) {
        mSetListener.add(listener);
    }

    public static void removeListener(final NativeAdListener listener) {
        // Posting the removal keeps a listener that removes itself inside onSuccess from changing
        // the set while fireOnSuccess is iterating over it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetListener.remove(listener);
            }
        });
    }

    /**
     * Each binder is looked up when the adapter is built, so the binders for the ad unit have to
     * be set before this call.
     */
    public static MoPubRecyclerAdapter getMoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter, String adUnitId, MoPubNativeAdPositioning.MoPubClientPositioning adPositioning) {
        MoPubRecyclerAdapter moPubRecyclerAdapter = new MoPubRecyclerAdapter(activity, originalAdapter, adPositioning);
        moPubRecyclerAdapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(NativeAdFactory.getViewBinder(adUnitId)));
        moPubRecyclerAdapter.registerAdRenderer(new ADXMediaViewAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));
        moPubRecyclerAdapter.registerAdRenderer(new GooglePlayServicesAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));

        return moPubRecyclerAdapter;
    }

    /**
     * Same renderers as above, but ad positions come from the server instead of the caller.
     */
    public static MoPubRecyclerAdapter getMoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter, String adUnitId) {
        MoPubRecyclerAdapter moPubRecyclerAdapter = new MoPubRecyclerAdapter(activity, originalAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());
        moPubRecyclerAdapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(NativeAdFactory.getViewBinder(adUnitId)));
        moPubRecyclerAdapter.registerAdRenderer(new ADXMediaViewAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));
        moPubRecyclerAdapter.registerAdRenderer(new GooglePlayServicesAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));

        return moPubRecyclerAdapter;
    }

    /**
     * ListView counterpart of getMoPubRecyclerAdapter, with client positioning.
     */
    public static MoPubAdAdapter getMoPubAdAdapter(Activity activity, Adapter originalAdapter, String adUnitId, MoPubNativeAdPositioning.MoPubClientPositioning adPositioning) {
        MoPubAdAdapter moPubAdapter = new MoPubAdAdapter(activity, originalAdapter, adPositioning);
        moPubAdapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(NativeAdFactory.getViewBinder(adUnitId)));
        moPubAdapter.registerAdRenderer(new ADXMediaViewAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));
        moPubAdapter.registerAdRenderer(new GooglePlayServicesAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));

        return moPubAdapter;
    }

    /**
     * ListView counterpart with server positioning.
     */
    public static MoPubAdAdapter getMoPubAdAdapter(Activity activity, Adapter originalAdapter, String adUnitId) {
        MoPubAdAdapter moPubAdapter = new MoPubAdAdapter(activity, originalAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());
        moPubAdapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(NativeAdFactory.getViewBinder(adUnitId)));
        moPubAdapter.registerAdRenderer(new ADXMediaViewAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));
        moPubAdapter.registerAdRenderer(new GooglePlayServicesAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));

        return moPubAdapter;
    }

    public static void preloadAd(final String adUnitId) {
        preloadAd(adUnitId, null);
    }

    /**
     * Returns early when an ad is already cached or a request is already in flight. A preload
     * alone stores the ad quietly; listeners hear about it only if loadAd is waiting.
     */
    public static void preloadAd(final String adUnitId, String contentUrl) {
        if (mNativeAdMap.get(adUnitId) != null) {
            return;
        }

        if (isPreloading(adUnitId)) {
            return;
        }

        setIsPreloading(adUnitId, true);

        // Trace for loadAd("u") with an empty cache: loading=true, preloading=true, request sent;
        // onNativeLoad sets preloading=false, caches the ad, sees loading=true, resets it and
        // fires onSuccess.
        MoPubNative moPubNative = new MoPubNative(mContext, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                if (isInitialized()) {
                    setIsPreloading(adUnitId, false);
                    mNativeAdMap.put(adUnitId, nativeAd);

                    // Only a waiting loadAd turns a finished preload into a listener callback.
                    if (isLoading(adUnitId)) {
                        setIsLoading(adUnitId, false);
                        fireOnSuccess(adUnitId, nativeAd);
                    }
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (isInitialized()) {
                    setIsPreloading(adUnitId, false);
                    if (isLoading(adUnitId)) {
                        setIsLoading(adUnitId, false);
                        fireOnFailure(adUnitId);
                    }
                }
            }
        });

        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(NativeAdFactory.getViewBinder(adUnitId)));
        moPubNative.registerAdRenderer(new ADXMediaViewAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));
        moPubNative.registerAdRenderer(new GooglePlayServicesAdRenderer(NativeAdFactory.getAdxViewBinder(adUnitId)));

        RequestParameters requestParameters = new RequestParameters.Builder().build();

        // The content URL is attached as a local extra only when it is non-empty.
        if (!TextUtils.isEmpty(contentUrl)) {
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("local_extra_content_url", contentUrl);
            moPubNative.setLocalExtras(localExtras);
        }

        moPubNative.makeRequest(requestParameters);
    }

    public static void loadAd(String adUnitId) {
        loadAd(adUnitId, null);
    }

    /**
     * When an ad is cached, every listener gets onSuccess at once and the ad stays cached, so
     * repeated calls report the same ad. If a preload is already in flight, preloadAd returns
     * early, but the loading flag set here still makes its callback fire the result.
     */
    public static void loadAd(final String adUnitId, String contentUrl) {
        if (mNativeAdMap.get(adUnitId) != null) {
            fireOnSuccess(adUnitId, mNativeAdMap.get(adUnitId));
            return;
        }

        if (isLoading(adUnitId)) {
            return;
        }

        setIsLoading(adUnitId, true);

        preloadAd(adUnitId, contentUrl);
    }

    public static NativeAd getNativeAd(String adUnitId) {
        return mNativeAdMap.get(adUnitId);
    }

    public static ADXViewBinder setAdxViewBinder(String adUnitId, ADXViewBinder adxViewBinder) {
        return mAdxViewBinderMap.put(adUnitId, adxViewBinder);
    }

    public static ADXViewBinder getAdxViewBinder(String adUnitId) {
        return mAdxViewBinderMap.get(adUnitId);
    }

    public static ViewBinder setViewBinder(String adUnitId, ViewBinder viewBinder) {
        return mViewBinderMap.put(adUnitId, viewBinder);
    }

    public static ViewBinder getViewBinder(String adUnitId) {
        return mViewBinderMap.get(adUnitId);
    }

    /**
     * Returns null when there is no cached ad, either binder is missing or rendering throws. The
     * ad is removed only after it renders successfully.
     */
    public static View getNativeAdView(Context context, String adUnitId, View prevView, ViewGroup parent, final NativeAd.MoPubNativeEventListener eventListener) {
        NativeAd nativeAd = getNativeAd(adUnitId);
        if (nativeAd == null) {
            return null;
        }

        if (getViewBinder(adUnitId) == null) {
            return null;
        }

        if (getAdxViewBinder(adUnitId) == null) {
            return null;
        }

        View adView;
        try {
            AdapterHelper helper = new AdapterHelper(context, 0, 2);
            adView = helper.getAdView(prevView, parent, nativeAd, null);
        } catch (Exception e) {
            return null;
        }

        // Wraps the caller's listener so that a null eventListener is tolerated.
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                if (eventListener != null) {
                    eventListener.onImpression(view);
                }
            }

            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onClick(view);
                }
            }
        });

        // The shown ad is consumed; start fetching the next one
        mNativeAdMap.remove(adUnitId);

        // The cache entry was just removed, so this preload passes its checks and sends a request
        // unless one is already running.
        preloadAd(adUnitId);

        return adView;
    }

    /**
     * Same as above with no view to recycle.
     */
    public static View getNativeAdView(Context context, String adUnitId, ViewGroup parent, final NativeAd.MoPubNativeEventListener eventListener) {
        return getNativeAdView(context, adUnitId, null, parent, eventListener);
    }

    /**
     * Renders the nativeAd the caller passes in, not the cached one; the cached ad only has to be
     * present and is left in place.
     */
    public static View getNativeAdViewReuse(Context context, String adUnitId, NativeAd nativeAd, View prevView, ViewGroup parent, final NativeAd.MoPubNativeEventListener eventListener) {
        NativeAd originalNativeAd = getNativeAd(adUnitId);
        if (originalNativeAd == null) {
            return null;
        }

        if (getViewBinder(adUnitId) == null) {
            return null;
        }

        if (getAdxViewBinder(adUnitId) == null) {
            return null;
        }

        View adView;
        try {
            AdapterHelper helper = new AdapterHelper(context, 0, 2);
            adView = helper.getAdView(prevView, parent, nativeAd, null);
        } catch (Exception e) {
            return null;
        }

        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                if (eventListener != null) {
                    eventListener.onImpression(view);
                }
            }

            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onClick(view);
                }
            }
        });

        // Because the cached ad is still stored, preloadAd finds it and returns without a request.
        preloadAd(adUnitId);

        return adView;
    }

    /**
     * The try wraps the whole loop, so a listener that throws stops the remaining listeners from
     * hearing this event; the exception is printed instead of reaching the network callback.
     */
    private static void fireOnSuccess(String adUnitId, NativeAd nativeAd) {
        try {
            for (NativeAdListener nativeAdListener : mSetListener) {
                nativeAdListener.onSuccess(adUnitId, nativeAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single try around the loop as fireOnSuccess.
     */
    private static void fireOnFailure(String adUnitId) {
        try {
            for (NativeAdListener nativeAdListener : mSetListener) {
                nativeAdListener.onFailure(adUnitId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing entry means no load was ever requested for this id.
     */
    private static boolean isLoading(String adUnitId) {
        Boolean loadingAd = mLoadingMap.get(adUnitId);
        if (loadingAd != null) {
            return loadingAd;
        }
        return false;
    }

    private static void setIsLoading(String adUnitId, boolean loading) {
        mLoadingMap.put(adUnitId, loading);
    }

    /**
     * A missing entry means no request is in flight.
     */
    private static boolean isPreloading(String adUnitId) {
        Boolean loadingAd = mPreloadingMap.get(adUnitId);
        if (loadingAd != null) {
            return loadingAd;
        }
        return false;
    }

    private static void setIsPreloading(String adUnitId, boolean loading) {
        mPreloadingMap.put(adUnitId, loading);
    }
}
