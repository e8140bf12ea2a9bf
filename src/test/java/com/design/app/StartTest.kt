/*
 * With the download refused, the first screen still shows the header with a downloads line and the
 * ad-marked Apply label, while row 1 holds the empty label.
 */
package com.design.app

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsHeaderAndEmptyRow() {
        val activity = startMain(REFUSED).waitLoaded()
        val header = activity.header
        assertTrue(header.findViewById<TextView>(R.id.header_download).text.endsWith(" + downloads"))
        assertEquals("Apply (Ad)", header.findViewById<Button>(R.id.button).text)
        assertEquals(activity.getString(R.string.empty_label), (activity.grid.getChildAt(1) as TextView).text)
    }
}
