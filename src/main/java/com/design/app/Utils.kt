/*
 * Two device checks: a connected active network, with no network info counting as offline, and an
 * installed package, where NameNotFoundException from the package manager means false.
 */
package com.design.app

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

fun isOnline(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

fun isInstalled(context: Context, pack: String): Boolean = try {
    context.packageManager.getPackageInfo(pack, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
