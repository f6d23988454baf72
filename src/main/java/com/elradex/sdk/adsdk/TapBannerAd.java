/*
 * A FrameLayout that hosts a mediated banner and can offer a close button. Callers set the tap id,
 * listener, optional background and close button before load. load first checks that the screen is
 * at least 320dp wide after padding, then asks AdHelperProxy for the ad. On success it replaces
 * its children with the provider's view and, if enabled, the close icon. A close click detaches
 * the banner from its parent or the WindowManager and destroys the ad. The overridden removeView
 * reports onAdClose on every removal.
 */
package com.elradex.sdk.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elradex.baseutil.base.util.LogUtils;
import com.elradex.baseutil.base.util.ScreenUtil;
import com.elradex.sdk.adsdk.interfaces.IBannerListener;
import com.ads.mediation.AdApi;
import com.ads.mediation.AdContextProvider;

public class TapBannerAd extends FrameLayout implements View.OnClickListener {

    private IBannerListener mIBannerListener;
    private String mTapId;
    private AdApi.AdViewHolder mAd;
    private ImageView mImageView;
    /**
     * This flag is read only when a load succeeds, so openCloseBtn must be called before the ad
     * arrives.
     */
    private boolean showClose = false;

    public TapBannerAd(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TapBannerAd(@NonNull Context context) {
        this(context, null);
    }

    public TapBannerAd(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mImageView = new ImageView(context);
        // Mediation.closeRes is read here at construction, so Mediation.setCloseRes must run
        // before this view is created.
        mImageView.setImageResource(Mediation.closeRes);
        mImageView.setOnClickListener(this);
    }

    /**
     * 显示关闭按钮
     */
    public void openCloseBtn() {
        showClose = true;
    }

    public void setTapId(String id) {
        mTapId = id;
    }

    public void setListener(IBannerListener bannerListener) {
        mIBannerListener = bannerListener;
    }

    public void setBackground(String color) {
        // Adds 5dp of padding on each side. That padding is subtracted in the width check in load.
        setPadding(dp2px(5), dp2px(5), dp2px(5), dp2px(5));
        setBackgroundColor(Color.parseColor(color));
    }

    public void load() {
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        // Both the full screen width and the width minus horizontal padding must reach
        // ScreenUtil.dip2px(320). For example, if that value is 960px on a 1080px screen with 15px
        // padding per side, 1050 ≥ 960 passes.
        if (screenWidth >= ScreenUtil.dip2px(getContext(), 320f) && (screenWidth
                - getPaddingLeft() - getPaddingRight()) >= ScreenUtil.dip2px(getContext(), 320f)) {
            AdHelperProxy.loadAd(mTapId, new AdApi.AdEventListener() {

                @Override
                public void onAdLoaded(AdApi.AdProvider adWrapper) {
                    if (adWrapper != null) {
                        removeAllViews();
                        mAd = adWrapper.getViewHolder();
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;
                        // The provider's view may still be attached elsewhere. A View with a
                        // parent cannot be added to another ViewGroup, so it is detached first.
                        ViewParent viewParent = mAd.getView().getParent();
                        if (viewParent instanceof ViewGroup) {
                            ((ViewGroup) viewParent).removeView(mAd.getView());
                        }
                        addView(mAd.getView(), layoutParams);
                        // The close icon is never added for the "baidu" source, even when
                        // showClose is set.
                        if (showClose && !"baidu".equals(adWrapper.getConfig().getSource())){
                            LayoutParams layoutParams2 = new LayoutParams(dp2px(25), dp2px(25));
                            layoutParams2.gravity = Gravity.TOP | Gravity.RIGHT;
                            addView(mImageView, layoutParams2);
                        }
                        if (mIBannerListener != null) {
                            mIBannerListener.onAdLoaded();
                        }
                    } else {
                        // A null provider is reported as an error rather than a load.
                        if (mIBannerListener != null) {
                            mIBannerListener.onAdError("unknown error.");
                        }
                    }
                }

                @Override
                public void onAdClicked(AdApi.AdProvider adWrapper) {
                    // Hook for subclasses; this class does nothing on click.
                    onAdClick();
                }

                @Override
                public void onError(AdApi.AdProvider adWrapper, String s) {
                    if (mIBannerListener != null) {
                        mIBannerListener.onAdError(s);
                    }
                }

                @Override
                public void onLoggingImpression(AdApi.AdProvider adWrapper) {}

                @Override
                public void onAdClose(AdApi.AdProvider adWrapper) {
                    if (mIBannerListener != null) {
                        mIBannerListener.onAdClose();
                    }
                }

                @Override
                public void onRewardVideoComplete(AdApi.AdProvider adWrapper) {}
            });
        } else if (mIBannerListener != null) {
            // When the width check fails without a listener, load does nothing at all.
            mIBannerListener.onAdError("not enough space to show.");
        }
    }

    public void destroy() {
        if (mAd != null) {
            mAd.destroy();
        }
    }

    protected void onAdClick() {
    }

    @Override
    public void onClick(View v) {
        // Relies on mAd being set, which holds because the close icon is added only after a
        // successful load. Removing the ad view goes through the override below and so reports
        // onAdClose. If the banner has no ViewGroup parent, it is assumed to be attached to the
        // WindowManager, and any failure there is only logged.
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            removeView(mAd.getView());
            parent.removeView(this);
            destroy();
        } else {
            try {
                removeView(mAd.getView());
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(this);
                destroy();
            } catch (Throwable e) {
                LogUtils.w("banner close error." + e.getMessage());
            }
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (mIBannerListener != null) {
            mIBannerListener.onAdClose();
        }
    }

    /**
     * Uses AdContextProvider's context rather than this view's, so AdContextProvider must already
     * be initialized through Mediation.init. At density 3, 5dp becomes 15px, with fractions
     * truncated.
     */
    public static int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                AdContextProvider.getContext().getResources().getDisplayMetrics());
    }

}
