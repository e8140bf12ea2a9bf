// Stand-in for the StartApp ad SDK (not served by any registry): the members the app calls, showing no ads.
package com.startapp.sdk.adsbase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.startapp.sdk.ads.splash.SplashConfig

object StartAppSDK {
    fun init(context: Context, appId: String) {}
}

object StartAppAd {
    /**
     * Does nothing, where StartApp's showSplash shows a splash ad.
     */
    fun showSplash(activity: Activity, savedInstanceState: Bundle?, config: SplashConfig) {}

    fun onBackPressed(context: Context) {}
}
