// Stand-in for the H5 game SDK: the image loader the app hands it.
package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

public interface IImageLoader {
    void loadImage(Context context, String url, ImageView imageView, int defResId);
}
