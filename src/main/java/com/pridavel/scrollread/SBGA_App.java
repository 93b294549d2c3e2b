/*
 * Runs once at process start. It initialises SBGA_StorageUtils with the application, starts the
 * Mobile Ads SDK, then creates the app-open manager. The completion callback is empty, so nothing
 * waits on ad initialisation.
 */
package com.pridavel.scrollread;

import android.app.Application;

import com.pridavel.scrollread.sbga_util.SBGA_StorageUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class SBGA_App extends Application
{
    /**
     * A static field keeps the manager referenced for the whole process.
     */
    private static SBGA_AppOpenManager appOpenManager;

    @Override
    public void onCreate()
    {
        super.onCreate();

        SBGA_StorageUtils.init(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });

        appOpenManager = new SBGA_AppOpenManager(this);
    }
}
