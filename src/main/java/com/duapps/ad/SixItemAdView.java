package com.duapps.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.Iterator;
import java.util.List;

/**
 * Shows up to six ads in the fixed slots item1 to item6, laid out three per row.
 */
public final class SixItemAdView extends AdTopicView implements
		View.OnClickListener {

	/**
	 * Next report position. setPosOffset sets it, and each ad taken by setData or appendData
	 * advances it by one.
	 */
	private int startIndex = 1;

	public SixItemAdView(Context context) {
		super(context);
	}

	@Override
	public final void setPosOffset(int offset) {
		super.setPosOffset(offset);
		startIndex = offset;
	}

	@Override
	public final AdTopicView createView() {
		if (ads.size() == 0) {
			throw new IllegalArgumentException(
					"The data empty, you should call <setData> before <createView>.");
		}

		LayoutInflater.from(context).inflate(R.layout.duapps_ad_offer_wall_topic_6,
				this);
		updateViews();
		return this;
	}

	/**
	 * Clears the list and takes at most six ads from data, removing them from the caller's list
	 * and returning the rest. Each must be a NativeAdWrapper and is reported at startIndex before
	 * it advances.
	 */
	@Override
	public final List<NativeAd> setData(List<NativeAd> data) {
		if (data == null || data.size() == 0) {
			throw new IllegalArgumentException("You should not pass "
					+ "empty data to this method.");
		}

		dataChanged = true;
		ads.clear();
		int maxCount = 6;
		for (Iterator<NativeAd> iterator = data.iterator(); iterator.hasNext()
				&& maxCount > 0; maxCount--) {
			NativeAd next = iterator.next();
			((NativeAdWrapper) next).adInfo.posOffset = startIndex;
			AdReporter.report(context, new AdPositionInfo(
					((NativeAdWrapper) next).adInfo), startIndex);
			ads.add(next);
			iterator.remove();
			startIndex++;
		}
		return data;
	}

	@Override
	public final void updateViews() {
		// Runs only after a data change. It fills slots in order and leaves slots past ads.size()
		// as the layout defines them.
		if (dataChanged) {
			dataChanged = false;
			View item1 = (View) findViewById(R.id.item1);
			ImageView item1Icon = (ImageView) findViewById(R.id.item1_iv);
			TextView item1Name = (TextView) findViewById(R.id.item1_tv);
			TextView item1Btn = (TextView) findViewById(R.id.item1_btn);

			View item2 = (View) findViewById(R.id.item2);
			ImageView item2Icon = (ImageView) findViewById(R.id.item2_iv);
			TextView item2Name = (TextView) findViewById(R.id.item2_tv);
			TextView item2Btn = (TextView) findViewById(R.id.item2_btn);

			View item3 = (View) findViewById(R.id.item3);
			ImageView item3Icon = (ImageView) findViewById(R.id.item3_iv);
			TextView item3Name = (TextView) findViewById(R.id.item3_tv);
			TextView item3Btn = (TextView) findViewById(R.id.item3_btn);

			View item4 = (View) findViewById(R.id.item4);
			ImageView item4Icon = (ImageView) findViewById(R.id.item4_iv);
			TextView item4Name = (TextView) findViewById(R.id.item4_tv);
			TextView item4Btn = (TextView) findViewById(R.id.item4_btn);

			View item5 = (View) findViewById(R.id.item5);
			ImageView item5Icon = (ImageView) findViewById(R.id.item5_iv);
			TextView item5Name = (TextView) findViewById(R.id.item5_tv);
			TextView item5Btn = (TextView) findViewById(R.id.item5_btn);

			View item6 = (View) findViewById(R.id.item6);
			ImageView item6Icon = (ImageView) findViewById(R.id.item6_iv);
			TextView item6Name = (TextView) findViewById(R.id.item6_tv);
			TextView item6Btn = (TextView) findViewById(R.id.item6_btn);

			if (ads.size() > 0) {
				item1.setVisibility(View.VISIBLE);
				// Listeners are set only on filled slots, so onClick never reads past the end of
				// ads.
				item1.setOnClickListener(this);
				setImageViewSize(item1Icon);

				AdImageLoader.getInstance().displayImage(ads.get(0).getAdIconUrl(),
						item1Icon);
				item1Name.setText(ads.get(0).getAdTitle());
				item1Btn.setText(ads.get(0).getAdCallToAction());
			}

			if (ads.size() >= 2) {
				item2.setVisibility(View.VISIBLE);
				item2.setOnClickListener(this);
				setImageViewSize(item2Icon);

				AdImageLoader.getInstance().displayImage(ads.get(1).getAdIconUrl(),
						item2Icon);
				item2Name.setText(ads.get(1).getAdTitle());
				item2Btn.setText(ads.get(1).getAdCallToAction());
			}

			if (ads.size() >= 3) {
				item3.setVisibility(View.VISIBLE);
				item3.setOnClickListener(this);
				setImageViewSize(item3Icon);

				AdImageLoader.getInstance().displayImage(ads.get(2).getAdIconUrl(),
						item3Icon);
				item3Name.setText(ads.get(2).getAdTitle());
				item3Btn.setText(ads.get(2).getAdCallToAction());
			}

			if (ads.size() >= 4) {
				item4.setVisibility(View.VISIBLE);
				item4.setOnClickListener(this);
				setImageViewSize(item4Icon);

				AdImageLoader.getInstance().displayImage(ads.get(3).getAdIconUrl(),
						item4Icon);
				item4Name.setText(ads.get(3).getAdTitle());
				item4Btn.setText(ads.get(3).getAdCallToAction());
			}

			if (ads.size() >= 5) {
				item5.setVisibility(View.VISIBLE);
				item5.setOnClickListener(this);
				setImageViewSize(item5Icon);

				AdImageLoader.getInstance().displayImage(ads.get(4).getAdIconUrl(),
						item5Icon);
				item5Name.setText(ads.get(4).getAdTitle());
				item5Btn.setText(ads.get(4).getAdCallToAction());
			}

			if (ads.size() >= 6) {
				item6.setVisibility(View.VISIBLE);
				item6.setOnClickListener(this);
				setImageViewSize(item6Icon);

				AdImageLoader.getInstance().displayImage(ads.get(5).getAdIconUrl(),
						item6Icon);
				item6Name.setText(ads.get(5).getAdTitle());
				item6Btn.setText(ads.get(5).getAdCallToAction());
			}
		}
	}

	/**
	 * Makes the icon square so three fit across the screen. (k + i) * 6 counts two margins for
	 * each of three icons, and 2 * l counts the gaps between them. With width 1080, j 16, k 4, i 2
	 * and l 8: (1080 - 32 - 36 - 16) / 3 = 332 px.
	 */
	private void setImageViewSize(ImageView view) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dm != null) {
			int i = AdUtils.dipToPx(context, 2.0F);
			int j = getResources().getDimensionPixelSize(
					R.dimen.duapps_ad_offer_wall2_topic_6_padding);
			int k = getResources().getDimensionPixelSize(
					R.dimen.duapps_ad_offer_wall2_topic_6_item_icon_margin);
			int l = getResources().getDimensionPixelSize(
					R.dimen.duapps_ad_offer_wall2_topic_6_item_margin);
			// Three square icons share the screen width in each row.
			int imageSize = (dm.widthPixels - j * 2 - (k + i) * 6 - 2 * l) / 3;
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			layoutParams.width = imageSize;
			layoutParams.height = imageSize;
			view.setLayoutParams(layoutParams);
		}
	}

	@Override
	public final List<NativeAd> appendData(List<NativeAd> data) {
		if (!isFull()) {
			dataChanged = true;
			// Takes only enough ads to reach six, leaving the rest in data for the caller.
			int needCount = 6 - ads.size();
			Iterator<NativeAd> iterator = data.iterator();
			// The second plus is unary and changes nothing. Positions continue from basePosition
			// plus the number of ads held.
			startIndex = basePosition + +ads.size();
			for (; iterator.hasNext() && needCount > 0; needCount--) {
				NativeAd next = iterator.next();
				((NativeAdWrapper) next).adInfo.posOffset = startIndex;
				AdReporter.report(context, new AdPositionInfo(
						((NativeAdWrapper) next).adInfo), startIndex);
				ads.add(next);
				iterator.remove();
				startIndex++;
			}
		}
		return data;
	}

	@Override
	public final boolean isFull() {
		return 6 <= ads.size();
	}

	@Override
	public final void onClick(View v) {
		// Each slot id maps to a fixed index in ads, item1 to index 0 through item6 to index 5.
		if (v.getId() == R.id.item1) {
			onAdClicked(ads.get(0));
		} else if (v.getId() == R.id.item2) {
			onAdClicked(ads.get(1));
		} else if (v.getId() == R.id.item3) {
			onAdClicked(ads.get(2));
		} else if (v.getId() == R.id.item4) {
			onAdClicked(ads.get(3));
		} else if (v.getId() == R.id.item5) {
			onAdClicked(ads.get(4));
		} else if (v.getId() == R.id.item6) {
			onAdClicked(ads.get(5));
		}
	}
}
