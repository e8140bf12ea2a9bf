// Stand-in for the StartApp ad SDK's splash settings: the members the app calls.
package com.startapp.sdk.ads.splash

class SplashConfig {
    enum class Theme { USER_DEFINED }

    fun setCustomScreen(layout: Int) = this

    fun setTheme(theme: Theme) = this

    companion object {
        fun getDefaultSplashConfig() = SplashConfig()
    }
}
