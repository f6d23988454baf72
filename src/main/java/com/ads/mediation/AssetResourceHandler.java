/*
 * Serves resource requests for file URIs whose first path segment is android_asset, opening them
 * from the app's AssetManager.
 */
package com.ads.mediation;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

class AssetResourceHandler extends ResourceHandler {
    protected static final String ANDROID_ASSET = "android_asset";
    private static final int ASSET_PREFIX_LENGTH = "file:///android_asset/".length();

    private final AssetManager assets;

    public AssetResourceHandler(Context context) {
        this.assets = context.getAssets();
    }

    static String getAssetPath(LoadRequest data) {
        return data.uri.toString().substring(ASSET_PREFIX_LENGTH);
    }

    @Override
    public ResourceHandler.RequestResult load(LoadRequest data, int networkPolicy) throws IOException {
        InputStream is = assets.open(getAssetPath(data));
        return new ResourceHandler.RequestResult(is, ResourceLoader.LoadSource.DISK);
    }

    @Override
    public boolean canHandle(LoadRequest data) {
        Uri uri = data.uri;
        return "file".equals(uri.getScheme()) &&
                !uri.getPathSegments().isEmpty() &&
                ANDROID_ASSET.equals(uri.getPathSegments().get(0));
    }
}
