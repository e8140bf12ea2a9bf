/*
 * Checks where the theme grid gets its list: from the served catalogue, which is then cached, or
 * from the cache when the download fails or the device is offline.
 */
package com.design.app

import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val cache = File(RuntimeEnvironment.getApplication().cacheDir, "infolist")

    @Test
    fun gridFillsFromServerLeavesOutOwnAndInstalledThemesAndCachesTheList() {
        // Installing the forest theme must drop it from the grid, leaving Ocean and Sunset.
        installed("com.design.theme.forest")
        val activity = startWithCatalogue()
        assertEquals(listOf("Ocean", "Sunset"), activity.titles())
        assertEquals("12000 + downloads", activity.header.findViewById<TextView>(R.id.header_download).text)
        // startMain blanked these, so their values here come from the loaded catalogue.
        assertEquals("com.design.launcher", AppHelper.PNAME)
        assertEquals("com.design.launcher.APPLY_THEME", AppHelper.IACTION)
        assertEquals(File("stubs/catalog/infolist.json").readText(), cache.readText())
    }

    @Test
    fun cachedListShowsWhenDownloadFailsOrOfflineSkippingMalformedThemes() {
        // The second theme lacks thumb, so toItem throws for it and only that entry is left out.
        cache.writeText(
            """{"themes": [{"pack": "a.b", "name": "Cached", "thumb": "t", "downloads": 1},
                {"pack": "c.d", "name": "No thumb", "downloads": 2}]}"""
        )
        assertEquals(listOf("Cached"), startMain(REFUSED).waitLoaded().titles())
        offline()
        assertEquals(listOf("Cached"), startWithCatalogue().titles())
    }
}
