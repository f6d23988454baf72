/*
 * TextureView that, once given a video size, measures itself to the largest size with the video's
 * aspect ratio that fits the space its parent offers, and reports that size to an optional
 * listener. Until setVideoSize receives two positive values it measures like a plain TextureView.
 */
package com.ads.mediation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AspectRatioTextureView extends TextureView {
	private int videoWidth = 0;
	private int videoHeight = 0;
	private OnMeasureCompletionListener measureListener;
	
	public AspectRatioTextureView(Context context) {
        super(context);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public OnMeasureCompletionListener getOnMeasureCompletionListener() {
		return measureListener;
	}

	public void setOnMeasureCompletionListener(OnMeasureCompletionListener listener) {
		this.measureListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(videoWidth > 0 && videoHeight > 0) {
			// Uses the size the measure specs offer, so the first pass has one too.
			final int mHeight = MeasureSpec.getSize(heightMeasureSpec);
			final int mWidth = MeasureSpec.getSize(widthMeasureSpec);

			// Scale the video size to fit inside the view, keeping its aspect ratio
	        float heightRatio = (float) videoHeight / mHeight;
	        float widthRatio = (float) videoWidth / mWidth;
	        // The larger ratio is the limiting side. Example: a 1920x1080 video in 1080x1920 space
	        // gives ratios 0.5625 and about 1.78, so scale is about 1.78, height ceil(607.5) = 608
	        // and width about 1080.
	        float scale = heightRatio > widthRatio ? heightRatio : widthRatio;

	        int newHeight = (int) Math.ceil(videoHeight / scale);
	        int newWidth = (int) Math.ceil(videoWidth / scale);
	    	setMeasuredDimension(newWidth, newHeight);

			// The listener is called on every measure pass that uses the video size, so it may
			// fire several times for one layout.
			if(measureListener != null) {
				measureListener.onMeasureCompleted(newWidth, newHeight);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public void setVideoSize(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		try {
			// requestLayout triggers a fresh onMeasure with the new size; any exception it throws
			// is ignored.
			requestLayout();
			invalidate(); 
		} catch (Exception e) {
		}
	}
	
	public interface OnMeasureCompletionListener {
		void onMeasureCompleted(int width, int height);
	}
}
