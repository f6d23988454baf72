/*
 * A RelativeLayout that serves as the NativeAdContainer for mediated native ads. The caller first
 * sets the icon view, media view, call-to-action button and click views, then calls
 * setTapNativeAd. setTapNativeAd checks those views, picks a renderer from the runtime type of the
 * ad's object and binds it to this layout. Renderers read the views back through the container
 * getters, and any failure during binding hides the layout.
 */
package com.elradex.sdk.adsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.elradex.baseutil.base.util.LogUtils;
import com.mopub.nativeads.StaticNativeAd;
import com.ads.mediation.AdmobAdVariant;
import com.ads.mediation.AdmobNativeAdRenderer;
import com.ads.mediation.AdmobUnifiedNativeAd;
import com.ads.mediation.FacebookNativeRenderer;
import com.ads.mediation.MopubNativeAdBinder;
import com.ads.mediation.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告布局
 */
public class TapNativeAdLayout extends RelativeLayout implements NativeAdContainer {

    private TapNativeAd mTapNativeAd;
    /**
     * Kept so that the call-to-action view is always included, whichever setter runs last.
     */
    private List<View> mClickViews = new ArrayList<>();
    private TapAdIconView mTapAdIconView;
    private View mCallToActionView;
    private TapMediaView mTapMediaView;

    public TapNativeAdLayout(Context context) {
        this(context, null);
    }

    public TapNativeAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapNativeAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置点击事件执行的view
     */
    public TapNativeAdLayout setCallToActionView(Button cta) {
        mCallToActionView = cta;
        // The call-to-action view is added only once, even if the method is called repeatedly.
        if (mCallToActionView != null && !mClickViews.contains(mCallToActionView)) {
            mClickViews.add(mCallToActionView);
        }
        return this;
    }

    public TapNativeAdLayout setTapMediaView(TapMediaView tapMediaView) {
        mTapMediaView = tapMediaView;
        return this;
    }

    /**
     * A non-null list replaces the current one, and the call-to-action view is appended to the
     * caller's own list if missing. A null list leaves the previous click views unchanged.
     */
    public TapNativeAdLayout setClickViews(List<View> clickableViews) {
        if (clickableViews != null) {
            mClickViews.clear();
            if (mCallToActionView != null && !clickableViews.contains(mCallToActionView)) {
                clickableViews.add(mCallToActionView);
            }
            mClickViews.addAll(clickableViews);
        }
        return this;
    }

    /**
     * 绑定广告数据
     *
     * @param tapNativeAd 原生广告对象
     */
    public void setTapNativeAd(TapNativeAd tapNativeAd) {
        // Missing views throw before any binding and are not caught. Only failures inside init are
        // caught: they are logged and the layout is set to GONE.
        if (tapNativeAd == null) {
            throw new IllegalArgumentException("tapNativeAd can not be null.");
        }
        if (mTapAdIconView == null) {
            throw new IllegalArgumentException("tapAdIconView can not be null.");
        }
        if (mCallToActionView == null) {
            throw new IllegalArgumentException("callToActionView can not be null.");
        }
        if (mTapMediaView == null) {
            throw new IllegalArgumentException("tapMediaView can not be null.");
        }
        mTapNativeAd = tapNativeAd;
        try {
            init();
        } catch (Throwable throwable) {
            LogUtils.w("unknown error : " + throwable.getMessage());
            LogUtils.w(throwable);
            setVisibility(GONE);
        }
    }

    private void init() {
        Object object = mTapNativeAd.getObject();
        // AdMob unified ads go to AdmobAdVariant when the raw delegate is an AdmobUnifiedNativeAd,
        // otherwise to AdmobNativeAdRenderer. An ad that never loaded has a null object, so it
        // reaches the last branch, logs "unknown type : null" and is hidden.
        if (object instanceof UnifiedNativeAd) {
            if (mTapNativeAd.getObj() instanceof AdmobUnifiedNativeAd) {
                LogUtils.i("show googleadx native ad (" + mTapNativeAd.getTapId() + ")");
                new AdmobAdVariant().bind(mTapNativeAd, this);
            } else {
                LogUtils.i("show admob native ad (" + mTapNativeAd.getTapId() + ")");
                new AdmobNativeAdRenderer().bind(mTapNativeAd, this);
            }
        } else if (object instanceof NativeAd) {
            LogUtils.i("show facebook native ad (" + mTapNativeAd.getTapId() + ")");
            new FacebookNativeRenderer().bind(mTapNativeAd, this);
        } else if (object instanceof StaticNativeAd) {
            LogUtils.i("show mopub native ad (" + mTapNativeAd.getTapId() + ")");
            new MopubNativeAdBinder().bind(mTapNativeAd, this);
        } else {
            LogUtils.w("unknown type : " + object);
            setVisibility(GONE);
        }
    }

    @Override
    public RelativeLayout getLayout() {
        return this;
    }

    @Override
    public FrameLayout getAdIconView() {
        return mTapAdIconView;
    }

    /**
     * Not part of the container interface, but it must be called before setTapNativeAd, which
     * rejects a null icon view.
     */
    public TapNativeAdLayout setAdIconView(TapAdIconView tapAdIconView) {
        mTapAdIconView = tapAdIconView;
        return this;
    }

    @Override
    public FrameLayout getMediaView() {
        return mTapMediaView;
    }

    @Override
    public View getCtaButton() {
        return mCallToActionView;
    }

    @Override
    public List<View> getClickableViews() {
        // Returns the live list rather than a copy, so renderers see the list built by the
        // setters.
        return mClickViews;
    }
}
