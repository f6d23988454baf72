// Stand-in for the H5 game SDK: it keeps the config and the image loader it is given, as the
// game SDK would before it loads its game list and images.
package com.cmcm.cmgame;

import android.app.Application;
import android.util.Log;

import com.cmcm.cmgame.gamedata.CmGameAppInfo;

public final class CmGameSdk {
    public static final CmGameSdk INSTANCE = new CmGameSdk();

    private CmGameAppInfo appInfo;
    private IImageLoader imageLoader;

    public void initCmGameSdk(Application app, CmGameAppInfo info, IImageLoader loader, boolean debug) {
        appInfo = info;
        imageLoader = loader;
        Log.i("CmGameSdk", "init appId=" + info.getAppId() + " host=" + info.getAppHost() + " debug=" + debug);
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }
}
