// Stand-in for the MoPub SDK: the privacy icon of a native ad opens its click-through URL.
package com.mopub.nativeads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public class NativeRendererHelper {
    public static void addPrivacyInformationIcon(final ImageView view, String imageUrl, final String clickThroughUrl) {
        if (clickThroughUrl == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setOnClickListener(v -> v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }
}
