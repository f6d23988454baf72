/*
 * Full-screen activity that shows one interstitial ad view. onCreate applies an optional theme
 * from the intent, binds the root, container and cancel views, then handleIntent inflates either
 * the layout_id layout or a style layout into the container and has the InterstitialAdView set
 * itself up from the intent, finishing at once if that fails. The touch type returned by the view
 * decides whether a tap on the root closes the activity or goes to the view. onNewIntent repeats
 * the same steps with a fresh view, and the view is released on finish and on destroy.
 */
package com.ads.mediation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.ixvedor.sight.R;

import java.util.Random;

public class InterstitialAdActivity extends Activity implements View.OnClickListener {
	
	protected ViewGroup interstitialRoot;
	protected ViewGroup contentContainer;
	protected View cancelButton;

    protected int touchType;
    protected InterstitialAdView adView;

    public static final String THEME_EXTRA = "theme";
	
    @SuppressWarnings("deprecation")
    protected static void applyTaskDescription(Activity activity) {
        // TaskDescription exists only from API 21; any failure loading the icon is ignored.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Bitmap icon = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.ad_icon)).getBitmap();
                activity.setTaskDescription(new ActivityManager.TaskDescription("Advertisement", icon));
            } catch (Exception localException) {
            }
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(THEME_EXTRA, -1);
        if(theme != -1) {
            // Must run before super.onCreate so the theme applies to the window being created.
            setTheme(theme);
        }

		super.onCreate(savedInstanceState);

        applyOwnerTaskDescription(intent);
        setContentView(getLayoutResId());
        bindViews();
        handleIntent(intent);
	}

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.commercialize_ad_activity_interstitial;
    }

    protected void inflateAdView(@LayoutRes int res) {
        if(adView != null) {
            // Needed on the onNewIntent path, where a view from the previous intent is still
            // attached.
            adView.release();
        }

        // The layout's root must be an InterstitialAdView or the cast fails; with no parent the
        // XML layout params are dropped, so addView supplies MATCH_PARENT.
        adView = (InterstitialAdView) getLayoutInflater().inflate(res, null);
        contentContainer.removeAllViews();
        contentContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void applyOwnerTaskDescription(Intent intent) {
        // Defaults to true, so the recents entry gets the ad label and icon unless the extra is
        // explicitly false.
        if(intent.getBooleanExtra("fale_ad_owner", true)) {
            applyTaskDescription(this);
        }
    }

	protected void bindViews() {
		interstitialRoot = (ViewGroup) findViewById(R.id.activity_interstitial);
        contentContainer = (ViewGroup) findViewById(R.id.interstitialContainer);
        cancelButton = findViewById(R.id.interstitialCancel);
        // Any layout returned by getLayoutResId must contain all three ids or the activity fails
        // in onCreate.
        if (cancelButton == null || interstitialRoot == null || contentContainer == null) {
        	throw new RuntimeException("not add cancel button...");
        }
        cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        handleIntent(intent);
	}
	
	protected void showAdStyle(int style){
		contentContainer.removeAllViews();
		int layoutId = R.layout.commercialize_ad_style_1;
		// Style 0 chooses either layout with equal odds, 1 gives style_1, and any other value
		// gives style_2.
		if (style == 0) {
			// Style 0 picks one of the two layouts at random
			if(new Random().nextInt(2) == 1){
				layoutId = R.layout.commercialize_ad_style_2;
			} else {
				layoutId = R.layout.commercialize_ad_style_1;
			}
		} else if (style == 1) {
			layoutId = R.layout.commercialize_ad_style_1;
		} else {
			layoutId = R.layout.commercialize_ad_style_2;
		}
        inflateAdView(layoutId);
	}

    protected void handleIntent(Intent intent) {
        int layoutId = intent.getIntExtra("layout_id", 0);
        if(layoutId != 0) {
            inflateAdView(layoutId);
        } else {
            int style = intent.getIntExtra("style", 0);
            showAdStyle(style);
        }

        // setup failing ends the activity; finish then releases the view, which also covers a
        // failure during onCreate.
        if(!adView.setup(intent)) {
            finish();
            return;
        }

        touchType = adView.getTouchType();
        // Only touch types 2 and 3 make the whole root clickable; any other type leaves the cancel
        // button as the only control.
        switch (touchType) {
            case 2:
            case 3:
                interstitialRoot.setOnClickListener(this);
                break;
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        releaseAdView();
	}
	
	@Override
	public void onClick(View v) {
		try {
			final int id = v.getId();
			// The cancel button always closes; a root tap closes under type 3 and is passed to the
			// ad view under type 2.
			if (id == R.id.interstitialCancel || (touchType == 3 && id == R.id.activity_interstitial)) {
				finish();
			} else if (touchType == 2 && id == R.id.activity_interstitial && adView != null) {
				adView.handleClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
        // Runs before super.finish; onDestroy calls it again, but by then adView is null, so the
        // view is released only once.
        releaseAdView();

        // RESULT_OK is set on every exit, including cancel and failed setup.
        setResult(RESULT_OK);
		super.finish();
	}

    protected void releaseAdView() {
        contentContainer.removeAllViews();
        if(adView != null) {
            adView.release();
            adView = null;
        }
    }
}
