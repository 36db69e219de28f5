/*
 * Installs MultiDex in attachBaseContext, which runs before onCreate, so classes from secondary
 * dex files load for the whole app.
 */
package com.peldafen.livecricscore;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MyApplication extends Application{

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
