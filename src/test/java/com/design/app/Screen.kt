/*
 * Shared helpers for the Robolectric tests: startMain and startWithCatalogue launch MainActivity
 * against a chosen catalogue address, and waitFor and waitLoaded idle the main looper until the
 * background load shows. The rest reach the grid, its header row, and the device's network and
 * package state.
 */
package com.design.app

import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A catalogue address where nothing answers. */
const val REFUSED = "http://127.0.0.1:9/RestData/infolist.json"

/** Starts MainActivity as the launcher does, in a fresh process's state, against the given catalogue address. */
fun startMain(url: String): MainActivity {
    // AppHelper's companion values are blanked as a fresh process would have them, and the address
    // goes in through the catalogue.url property.
    AppHelper.PNAME = ""
    AppHelper.IACTION = ""
    System.setProperty("catalogue.url", url)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Starts MainActivity against the catalogue server's stand-in and waits for the catalogue. */
fun startWithCatalogue(): MainActivity {
    val server = CatalogueServer()
    // The server stays up until the catalogue has loaded and is stopped only then.
    return startMain(server.url).waitLoaded().also { server.stop() }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun offline() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
    .setActiveNetworkInfo(null)

fun installed(pack: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    .installPackage(PackageInfo().apply { packageName = pack })

val MainActivity.grid: RecyclerView get() = findViewById(R.id.recycler)

val MainActivity.header: View get() = grid.getChildAt(0)

/** Idles the main looper (the catalogue loads on an IO thread) until the condition holds. */
fun MainActivity.waitFor(condition: () -> Boolean): MainActivity {
    // At most 500 rounds of idle plus a 10 ms sleep, about five seconds, before failing.
    repeat(500) {
        idle()
        if (condition()) return this
        Thread.sleep(10)
    }
    error("the screen did not change")
}

/** Waits until the catalogue row is no longer the loader. */
fun MainActivity.waitLoaded() = waitFor { grid.adapter!!.getItemViewType(1) != 2 }

/** The grid's theme titles, each row made and bound by the app's own adapter. */
fun MainActivity.titles(): List<String> {
    val adapter = grid.adapter!!
    // Starts at 1 to skip the header, and mapNotNull drops rows without an item_title view, such
    // as the empty label.
    return (1 until adapter.itemCount).mapNotNull {
        val holder = adapter.createViewHolder(grid, adapter.getItemViewType(it))
        adapter.bindViewHolder(holder, it)
        holder.itemView.findViewById<TextView>(R.id.item_title)?.text?.toString()
    }
}
