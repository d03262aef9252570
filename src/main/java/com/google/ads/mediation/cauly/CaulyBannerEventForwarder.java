/*
 * Turns Cauly custom-ad callbacks into a banner view for Google's custom event banner listener.
 * When ads arrive, onLoadedAd takes the first entry of the ad list and parses it with parseAd. It
 * inflates a WebView layout for html content or an ImageView layout for anything else, wires the
 * click and privacy-icon handlers, hands the view to the listener, and then sends an impression
 * notice. Failures are logged and mapped to AdRequest error codes. The listener, ad object and app
 * code are fixed at construction and shared with the click handlers.
 */
package com.google.ads.mediation.cauly;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talralin.library.standard.R;
import com.talralin.util.ADXLogUtil;
import com.fsn.cauly.CaulyBrowserUtil;
import com.fsn.cauly.CaulyCustomAd;
import com.fsn.cauly.CaulyCustomAdListener;
import com.fsn.cauly.ImageCacheManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.util.HashMap;
import java.util.List;

public class CaulyBannerEventForwarder implements CaulyCustomAdListener {
    private CustomEventBannerListener listener;
    private CaulyCustomAd customAd;
    private String appCode;

    /**
     * Holds the string fields read from one Cauly ad map; a key absent from the map leaves its
     * field null.
     */
    private final class AdData {
        public String id;

        public String title;
        public String subtitle;

        public String icon;

        public String image;
        public String linkUrl;

        public String imageLeft;
        public String imageRight;
        public String contentType;
    }

    public CaulyBannerEventForwarder(CustomEventBannerListener listener, CaulyCustomAd customAd, String appCode) {
        this.listener = listener;
        this.customAd = customAd;
        this.appCode = appCode;
    }

    @Override
    public void onLoadedAd(boolean isChargeableAd) {
        if (isChargeableAd) {
            List list = customAd.getAdsList();

            // A null or empty list counts as no fill; otherwise only index 0 is shown and later
            // entries are ignored.
            if (list == null || list.size() <= 0) {
                ADXLogUtil.logEvent("Cauly", "Banner", "Failure, Ad List is Empty");
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }

                return;
            }

            final AdData adData = parseAd((HashMap<String, Object>) list.get(0));

            // parseAd returns null when a map value is not a String, and that is reported as an
            // internal error.
            if (adData == null) {
                ADXLogUtil.logEvent("Cauly", "Banner", "Failure, Ad data is invalid");
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }

                return;
            }

            View view;

            // Content type html selects the WebView layout and loads adData.image as a page URL;
            // every other value, null included, selects the image layout.
            if ("html".equals(adData.contentType)) {
                view = View.inflate(customAd.getContext(), R.layout.cauly_banner_webview, null);

                WebView webView = (WebView) view.findViewById(R.id.webbanner);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.getSettings().setUseWideViewPort(true);
                webView.loadUrl(adData.image);
                // The listener returns true for every event, so the WebView never handles touches
                // itself. Only ACTION_UP counts as a click, which opens linkUrl in a browser and
                // reports both a click and leaving the application.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ADXLogUtil.logEvent("Cauly", "Banner", "Click");

                            CaulyBrowserUtil.openBrowser(customAd.getContext(), adData.linkUrl);

                            if (listener != null) {
                                listener.onAdClicked();
                                listener.onAdLeftApplication();
                            }
                        }

                        return true;
                    }
                });
            } else {
                view = View.inflate(customAd.getContext(), R.layout.cauly_banner_view, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                ImageCacheManager.getInstance(customAd.getContext()).setImageBitmap("" + adData.image, imageView);
                // A click anywhere on the inflated view opens linkUrl and reports the same two
                // listener events as the html branch.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ADXLogUtil.logEvent("Cauly", "Banner", "Click");

                        CaulyBrowserUtil.openBrowser(customAd.getContext(), adData.linkUrl);

                        if (listener != null) {
                            listener.onAdClicked();
                            listener.onAdLeftApplication();
                        }
                    }
                });
            }

            // Both layouts must contain an imagePrivacy view, since it is used without a null
            // check. Tapping it opens the opt-out URL built from the app code and ad id, and
            // reports only leaving the application, not a click.
            View imagePrivacy = view.findViewById(R.id.imagePrivacy);
            imagePrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CaulyBrowserUtil.openBrowser(customAd.getContext(), customAd.getOptoutUrl(appCode, adData.id));

                    if (listener != null) {
                        listener.onAdLeftApplication();
                    }
                }
            });

            ADXLogUtil.logEvent("Cauly", "Banner", "Success");

            if (listener != null) {
                listener.onAdLoaded(view);
            }

            // The impression is sent after onAdLoaded, and also when no listener is set.
            customAd.sendImpressInform(adData.id);
        } else {
            // A non-chargeable load is treated as no fill without reading the ad list.
            ADXLogUtil.logEvent("Cauly", "Banner", "Failure, isChargeableAd == false");
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    }

    @Override
    public void onFailedAd(int errorCode, String errorMsg) {
        // Example: code 200 logs "Failure, 200 (NO FILL)" and maps to no fill; code 400 with
        // message m logs "Failure, 400(m)" and maps to invalid request; any other code maps to
        // internal error.
        ADXLogUtil.logEvent("Cauly", "Banner", "Failure, "
                + errorCode + ((errorCode == 200 || errorCode == -200) ? " (NO FILL)" : "(" + errorMsg + ")"));

        if (listener != null) {
            if (errorCode == -200 || errorCode == 200) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else if (errorCode == 400) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }
        }
    }

    @Override
    public void onClikedAd() {
        // A click reported by the SDK is forwarded the same way as the view's own click handlers.
        ADXLogUtil.logEvent("Cauly", "Banner", "Click");

        if (listener != null) {
            listener.onAdClicked();
            listener.onAdLeftApplication();
        }
    }

    @Override
    public void onShowedAd() {
        /* no-op */
    }

    /**
     * The keys image_l, image_r and image_content_type fill imageLeft, imageRight and contentType.
     * A ClassCastException from a non-String value is swallowed, and null is returned.
     */
    private AdData parseAd(HashMap<String, Object> ad) {
        try {
            AdData data = new AdData();
            data.id = (String) ad.get("id");
            data.title = (String) ad.get("title");
            data.subtitle = (String) ad.get("subtitle");
            data.icon = (String) ad.get("icon");
            data.image = (String) ad.get("image");
            data.linkUrl = (String) ad.get("linkUrl");
            data.imageLeft = (String) ad.get("image_l");
            data.imageRight = (String) ad.get("image_r");
            data.contentType = (String) ad.get("image_content_type");

            return data;
        } catch (Exception e) {
            /* no-op */
        }

        return null;
    }
}
