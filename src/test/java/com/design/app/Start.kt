/*
 * Nothing is asserted; the output shows the header's download count, the button label and the
 * titles that titles() binds.
 */
package com.design.app

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start (README), no test: serves stubs/catalog, starts MainActivity and prints its main screen. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val activity = startWithCatalogue()
        println("Header: " + activity.header.findViewById<TextView>(R.id.header_download).text)
        println("Button: " + activity.header.findViewById<TextView>(R.id.button).text)
        println("Themes: " + activity.titles().joinToString())
    }
}
