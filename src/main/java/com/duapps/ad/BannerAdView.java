package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BannerAdView extends AdTopicView {

	private ViewPager viewPager;

	private LinearLayout indicatorLayout;

	private BannerPagerAdapter adapter;

	int currentPosition = 0;

	private boolean autoPlay = true;

	private boolean touching = false;

	private int posOffset = 0;

	private Handler scrollHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			// Drops any queued copy of this message so only one timer of each kind is pending.
			// Without it, repeated starts would stack scrolls.
			removeMessages(msg.what);
			if (msg.what == 0) {
				// Message 0 moves one virtual page forward. With the 2000-page range this wraps
				// back to the first ad after the last.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				if (autoPlay && !touching) {
					// Reschedules itself every 5 seconds, but only while auto-play is on and no
					// finger is down.
					sendEmptyMessageDelayed(0, 5000L);
				}
			} else if (msg.what == 1) {
				// Message 1 only arms the timer. The page moves on the next message 0, 5 seconds
				// later.
				if (autoPlay && !touching) {
					sendEmptyMessageDelayed(0, 5000L);
				}
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public final void onPageSelected(int page) {
			currentPosition = page;
			// Maps the virtual page to the real ad index. For example, page 1000 with 3 ads
			// selects indicator 1. With one ad there are no indicators, so the loop does nothing.
			int position = page % adapter.getRealCount();
			int count = indicatorLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View item = indicatorLayout.getChildAt(i);
				if (i == position) {
					item.setBackgroundResource(R.drawable.duapps_ad_offer_wall_banner_indicator_bg_selected);
				} else {
					item.setBackgroundResource(R.drawable.duapps_ad_offer_wall_banner_indicator_bg_normal);
				}
			}
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
		}
	};

	public BannerAdView(Context context) {
		super(context);
	}

	@Override
	public final void setPosOffset(int offset) {
		super.setPosOffset(offset);
		posOffset = offset;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// A touch halts auto-play and drops queued scrolls so the banner does not move under the
		// finger.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			autoPlay = false;
			touching = true;
			scrollHandler.removeCallbacksAndMessages(null);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Lifting or cancelling restarts the cycle through message 1, so the next auto-scroll
			// comes a full 5 seconds after release.
			autoPlay = true;
			touching = false;
			scrollHandler.removeCallbacksAndMessages(null);
			scrollHandler.sendEmptyMessage(1);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// While dragging, auto-play stays off. No timer is queued until the finger lifts.
			autoPlay = false;
			touching = false;
		}
		// Every event is passed on so the ViewPager still receives swipes.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public final void startAutoScroll() {
		scrollHandler.sendEmptyMessageAtTime(1, 5000L);
	}

	@Override
	public final void stopAutoScroll() {
		scrollHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public final AdTopicView createView() {
		// createView needs setData first. The page math in notifyDataSetChanged divides by the ad
		// count.
		if (ads.size() == 0) {
			throw new IllegalArgumentException(
					"The data empty, you should call <setData> before <createView>.");
		}

		LayoutInflater.from(context).inflate(
				R.layout.duapps_ad_offer_wall_topic_banner, this);
		// The adapter, pager and indicator layout must all exist before updateViews. That call
		// fills the adapter and indicators and moves the pager.
		adapter = new BannerPagerAdapter(context);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		updateViews();
		return this;
	}

	/**
	 * Takes at most one ad from data, removes it from the caller's list and returns the rest for
	 * other views. Every item must be a NativeAdWrapper or the cast throws ClassCastException. The
	 * ad is reported at posOffset, which then goes up by one.
	 */
	@Override
	public final List<NativeAd> setData(List<NativeAd> data) {
		if (data == null || data.size() == 0) {
			throw new IllegalArgumentException("You should not pass "
					+ "empty data to this method.");
		}

		dataChanged = true;
		ads.clear();
		int maxCount = 1;
		for (Iterator<NativeAd> iterator = data.iterator(); iterator.hasNext()
				&& maxCount > 0; maxCount--) {
			NativeAd item = iterator.next();
			((NativeAdWrapper) item).adInfo.posOffset = posOffset;
			AdReporter.report(context, new AdPositionInfo(
					((NativeAdWrapper) item).adInfo), posOffset);
			ads.add(item);
			iterator.remove();
			posOffset++;
		}
		return data;
	}

	/**
	 * Puts at most one ad at the front, with no position report and no posOffset change.
	 */
	public final void setNativeData(List<NativeAd> dataList) {
		if (dataList == null || dataList.size() == 0) {
			throw new IllegalArgumentException("You should not pass "
					+ "empty data to this method.");
		}

		dataChanged = true;
		ads.clear();
		int maxCount = 1;
		for (Iterator<NativeAd> iterator = dataList.iterator(); iterator
				.hasNext() && maxCount > 0; maxCount--) {
			NativeAd item = iterator.next();
			ads.add(0, item);
			iterator.remove();
		}
	}

	@Override
	public final void updateViews() {
		// Rebuilds every page only when the ad list changed since the last call.
		if (dataChanged) {
			dataChanged = false;
			// The adapter shares this view's list rather than a copy, so later changes to ads
			// reach the adapter.
			adapter.ads = ads;
			adapter.itemViews.clear();
			// Two ads get their pages twice (A, B, A, B), so the pages on both sides of the
			// current one are different views.
			for (int copies = adapter.ads.size() == 2 ? 2 : 1; copies > 0; copies--)
			for (NativeAd item : adapter.ads) {
				View view = LayoutInflater.from(adapter.context).inflate(
						R.layout.duapps_ad_offer_wall_topic_banner_item, null);
				TextView tvName = (TextView) view
						.findViewById(R.id.banner_title);
				TextView tvDesc = (TextView) view.findViewById(R.id.banner_desc);
				TextView tvAction = (TextView) view
						.findViewById(R.id.banner_btn);
				tvName.setText(item.getAdTitle());
				tvDesc.setText(item.getAdBody());
				tvAction.setText(item.getAdCallToAction());
				ImageView icon = (ImageView) view
						.findViewById(R.id.banner_icon);
				ImageView coverImageView = (ImageView) view
						.findViewById(R.id.banner_img);
				DuAdMediaView mediaView = (DuAdMediaView) view
						.findViewById(R.id.media_view);

				// Only Facebook ads use the media view, and only when AdUtils enables it.
				boolean isDisplayMedia = AdUtils.isMediaViewEnabled()
						&& item instanceof FacebookAdWrapper;
				icon.setBackgroundResource(R.drawable.ad_icon_bg);
				AdImageLoader.getInstance().displayImage(item.getAdIconUrl(),
						icon);
				if (isDisplayMedia) {
					coverImageView.setVisibility(View.GONE);
					mediaView.setVisibility(View.VISIBLE);
					mediaView.setAutoPlay(true);
					mediaView.setNativeAd(item);

					// These ads take clicks through registerViewForInteraction, so no click
					// listener is set on this branch. The cast below needs getOrgAdData to return
					// a Facebook NativeAd.
					item.registerViewForInteraction(view);

					com.facebook.ads.NativeAd fbNativeAd = (com.facebook.ads.NativeAd) item
							.getOrgAdData();
					AdChoicesView adChoicesView = new AdChoicesView(adapter.context,
							fbNativeAd, true);
					LinearLayout adChoicesViewContainer = (LinearLayout) view
							.findViewById(R.id.banner_fb_adchoices_view);
					adChoicesViewContainer.addView(adChoicesView);
				} else {
					coverImageView.setVisibility(View.VISIBLE);
					mediaView.setVisibility(View.GONE);
					coverImageView.setBackgroundResource(R.drawable.ad_image_bg);
					AdImageLoader.getInstance().displayImage(
							item.getAdCoverImageUrl(), coverImageView);
					
					LinearLayout adChoicesViewContainer = (LinearLayout) view
							.findViewById(R.id.banner_fb_adchoices_view);
					// Other pages carry no AdChoices view. Their clicks go to the adapter, which
					// finds the ad from currentPosition.
					adChoicesViewContainer.removeAllViews();
					
					view.setOnClickListener(adapter);
				}
				adapter.itemViews.add(view);
			}
			adapter.notifyDataSetChanged();
			// Restarts the auto-scroll cycle once the pages are replaced.
			scrollHandler.removeCallbacksAndMessages(null);
			scrollHandler.sendEmptyMessageAtTime(1, 5000L);
		}
	}

	@Override
	public final List<NativeAd> appendData(List<NativeAd> data) {
		// Fills only when no NativeAdWrapper is held yet, and adds at most one. Taken items leave
		// data and the rest is returned.
		if (!isFull()) {
			dataChanged = true;
			int adWrapperCount = 0;
			for (NativeAd item : ads) {
				if (item instanceof NativeAdWrapper) {
					adWrapperCount++;
				}
			}
			for (Iterator<NativeAd> iterator = data.iterator(); iterator
					.hasNext() && adWrapperCount < 1; adWrapperCount++) {
				NativeAd item = iterator.next();
				((NativeAdWrapper) item).adInfo.posOffset = posOffset;
				AdReporter.report(context, new AdPositionInfo(
						((NativeAdWrapper) item).adInfo), posOffset);
				ads.add(item);
				iterator.remove();
				posOffset++;
			}
		}
		return data;
	}

	/**
	 * Full once a single NativeAdWrapper is held, matching the one-ad limit of setData and
	 * appendData.
	 */
	@Override
	public final boolean isFull() {
		int adWrapperCount = 0;
		for (NativeAd item : ads) {
			if (item instanceof NativeAdWrapper) {
				adWrapperCount++;
			}
		}
		return adWrapperCount > 0;
	}

	/**
	 * Inserts at most one ad at the front without clearing, reporting or changing posOffset.
	 */
	public final void prependData(List<NativeAd> dataList) {
		dataChanged = true;
		int maxCount = 1;
		for (Iterator<NativeAd> iterator = dataList.iterator(); iterator
				.hasNext() && maxCount > 0; maxCount--) {
			NativeAd item = iterator.next();
			ads.add(0, item);
			iterator.remove();
		}
	}

	final class BannerPagerAdapter extends PagerAdapter implements
			View.OnClickListener {

		Context context;

		List<NativeAd> ads = new ArrayList<NativeAd>();

		List<View> itemViews = new ArrayList<View>();

		public BannerPagerAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Pages are never removed. Views stay in itemViews and are reused at every virtual
		 * position.
		 */
		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			int index = position;
			index = index % itemViews.size();
			View view = itemViews.get(index);
			// One View serves every virtual position with the same index and may still be attached
			// from an earlier one. A View with a parent cannot be added again, so it is detached
			// first.
			ViewParent oldParent = view.getParent();
			if (oldParent != null) {
				ViewGroup oldGroup = (ViewGroup) oldParent;
				oldGroup.removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// A large virtual page count lets the banner loop endlessly.
		@Override
		public final int getCount() {
			int realCount = getRealCount();
			if (realCount > 1) {
				return 2000;
			} else {
				// With one ad the count stays 1, so the pager neither swipes nor loops.
				return realCount;
			}
		}

		public final int getRealCount() {
			return ads.size();
		}

		@Override
		public final void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Indicators are rebuilt to match the ad count, and a single ad gets none.
			indicatorLayout.removeAllViews();
			int realCount = this.getRealCount();
			if (realCount > 1) {
				for (int i = 0; i < realCount; i++) {
					inflate(context,
							R.layout.duapps_ad_offer_wall_topic_banner_indicator,
							indicatorLayout);
				}
			}

			// Start in the middle of the virtual range, aligned to the first ad.
			if (currentPosition == 0) {
				// With 3 ads the start is 1000 - 1 = 999, and 999 % 3 = 0. With one ad, 1000
				// exceeds the count of 1 and ViewPager clamps it to page 0.
				viewPager.setCurrentItem(1000 - 1000 % realCount);
			} else {
				// A later refresh keeps the current virtual page instead of jumping back.
				viewPager.setCurrentItem(currentPosition);
			}
		}

		@Override
		public final void onClick(View view) {
			// The clicked page is taken to be the selected one, so the ad is currentPosition
			// modulo the ad count. An empty list yields null.
			int position = BannerAdView.this.currentPosition;
			NativeAd ad = ads.size() == 0 ? null
					: ads.get(position % ads.size());
			BannerAdView.this.onAdClicked(ad);
		}
	}
}
