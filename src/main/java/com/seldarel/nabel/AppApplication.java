package com.seldarel.nabel;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.danikula.videocache.HttpProxyCacheServer;
import com.lzy.okgo.OkGo;
import com.seldarel.nabel.config.Constants;
import com.seldarel.nabel.utils.SpUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Application entry: sets up networking, the local database, push and the WeChat api once per
 * process, and holds the shared preferences wrapper and the video cache proxy.
 */
public class AppApplication extends Application {

    private static AppApplication instance;
    /**
     * Built in onCreate; every getRealmInstance call opens the database with it.
     */
    public static RealmConfiguration realmConfig;
    public static IWXAPI mWxApi;

    private SpUtils spUtils;
    private HttpProxyCacheServer proxy;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for everything started below.
        instance = this;
        spUtils = new SpUtils(this);

        OkGo.getInstance().init(this);

        Realm.init(this);
        realmConfig = new RealmConfiguration.Builder()
                .name("nabel.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build();
        // Opened once so the database exists (or is rebuilt on a schema change) before the first
        // screen; closed again so compactRealm is not blocked by an instance kept here.
        Realm.getInstance(realmConfig).close();

        // Push logs follow the manifest's debuggable flag.
        JPushInterface.setDebugMode((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        JPushInterface.init(this);

        registerToWX();
    }

    private void registerToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APPIDS, true);
        mWxApi.registerApp(Constants.WECHAT_APPIDS);
    }

    public static Realm getRealmInstance() {
        // Each call opens an instance the caller has to close.
        return Realm.getInstance(realmConfig);
    }

    public SpUtils getSpUtils() {
        return spUtils;
    }

    /**
     * Created on first use, so the proxy only starts when a video is played.
     */
    public HttpProxyCacheServer getProxy() {
        // The same proxy serves every later call.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(this);
        }
        return proxy;
    }
}
