package com.design.app

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity as the launcher does, against the given catalogue address. */
fun startMain(url: String): MainActivity {
    System.setProperty("catalogue.url", url)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

val MainActivity.grid: RecyclerView get() = findViewById(R.id.recycler)

/** Idles the main looper until the catalogue row is no longer the loader. */
fun MainActivity.waitLoaded(): MainActivity {
    repeat(500) {
        idle()
        if (grid.adapter!!.getItemViewType(1) != 2) return this
        Thread.sleep(10)
    }
    error("the catalogue did not load")
}

/** The view of one grid row, made and bound by the app's own adapter. */
fun MainActivity.row(position: Int): View {
    val adapter = grid.adapter!!
    val holder = adapter.createViewHolder(grid, adapter.getItemViewType(position))
    adapter.bindViewHolder(holder, position)
    return holder.itemView
}

fun MainActivity.titles() = (1 until grid.adapter!!.itemCount)
    .mapNotNull { row(it).findViewById<TextView>(R.id.item_title)?.text?.toString() }
