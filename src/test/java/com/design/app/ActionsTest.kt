/*
 * Drives MainActivity under Robolectric through its user actions: applying the theme, the preview
 * pager, theme taps, the header menu, the rating prompt and Back. Each test starts the activity
 * with startMain against REFUSED, where the catalogue download fails, or with startWithCatalogue.
 * It then clicks views and checks the outcome in three places: the latest AlertDialog's message,
 * the next intent the activity started, and the application_preference preferences. Some tests
 * also seed AppHelper keys in those preferences before starting.
 */
package com.design.app

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("application_preference", Context.MODE_PRIVATE)

    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * Idling after the click runs the work that the dialog button posts to the main looper before
     * the test asserts on it.
     */
    private fun clickDialog(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idle()
    }

    /**
     * Each call takes the intent off the shadow's queue, so successive calls see successive
     * starts, such as share and then policy in the menu test.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun previewOpensPagerAtItsPageAndFullScreenPageClosesIt() {
        val activity = startMain(REFUSED).waitLoaded()
        // Clicks the second preview, so the pager must open at page 1.
        activity.findViewById<RecyclerView>(R.id.rec_screen).getChildAt(1).performClick()
        idle()
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        assertTrue(activity.findViewById<View>(R.id.pager_root).isVisible)
        assertEquals(1, pager.currentItem)
        (pager.getChildAt(0) as RecyclerView).getChildAt(0).performClick()
        assertFalse(activity.findViewById<View>(R.id.pager_root).isVisible)
    }

    @Test
    fun applyWithoutLauncherShowsLauncherErrorOnlineAndInternetErrorOfflineWhoseRetryReloads() {
        val activity = startMain(REFUSED).waitLoaded()
        val button = activity.header.findViewById<Button>(R.id.button)
        // The launcher is not installed and Robolectric reports a connected network, so apply
        // gives the launcher error.
        button.performClick()
        assertEquals(activity.getString(R.string.error_launcher_label), dialogMessage())
        offline()
        button.performClick()
        assertEquals(activity.getString(R.string.error_internet_label), dialogMessage())
        File(activity.cacheDir, "infolist").writeText(File("stubs/catalog/infolist.json").readText())
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        // Passes once row 1 has switched to view type 1 after the retry.
        activity.waitFor { activity.grid.adapter!!.getItemViewType(1) == 1 }
    }

    @Test
    fun applyStartsLauncherActionRecordsApplyAndFinishes() {
        // With the launcher installed, the button reads Apply, not the Apply (Ad) that StartTest
        // expects without it.
        installed("com.design.launcher")
        val activity = startWithCatalogue()
        val button = activity.header.findViewById<Button>(R.id.button)
        assertEquals("Apply", button.text)
        button.performClick()
        val intent = activity.started()
        assertEquals("com.design.launcher.APPLY_THEME", intent.action)
        assertEquals("com.design.launcher", intent.`package`)
        assertEquals("com.design.app", intent.getStringExtra("package"))
        // Apply stores a nonzero time under KEY_APPLY_TIME and a rate count of 0.
        assertTrue(prefs.getLong(AppHelper.KEY_APPLY_TIME, 0) > 0)
        assertEquals(0, prefs.getInt(AppHelper.KEY_RATE_COUNT, -1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun applyThatCannotStartOffersInstallWhichOpensStoreAndCopiesPackage() {
        val activity = startWithCatalogue()
        val store = "market://details?id=com.design.launcher"
        // checkActivities makes startActivity throw for intents that nothing resolves, so the
        // apply intent fails while the store intent registered below resolves.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(store)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        )
        activity.header.findViewById<Button>(R.id.button).performClick()
        assertEquals(activity.getString(R.string.launcher_label), dialogMessage())
        // The positive button opens the launcher's store page and puts the app's own package name
        // on the clipboard.
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        assertEquals(store, activity.started().dataString)
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("com.design.app", clip.getItemAt(0).text)
    }

    @Test
    fun themeTapOpensItsStorePage() {
        val activity = startWithCatalogue()
        // Child 0 is the header, so child 1 is the first theme tile.
        activity.grid.getChildAt(1).performClick()
        assertEquals("market://details?id=com.design.theme.ocean", activity.started().dataString)
    }

    @Test
    fun menuItemsRateShareAndOpenPolicyAndTouchOnListHidesMenu() {
        val activity = startMain(REFUSED).waitLoaded()
        val menu = activity.header.findViewById<View>(R.id.menu_layout)
        fun tapInMenu(id: Int) {
            activity.header.findViewById<View>(R.id.menu_button).performClick()
            assertTrue(menu.isVisible)
            activity.header.findViewById<View>(id).performClick()
            assertFalse(menu.isVisible)
        }
        tapInMenu(R.id.rate)
        assertEquals(activity.getString(R.string.rate_label), dialogMessage())
        tapInMenu(R.id.share)
        // Share starts a chooser, and the send intent with the store link rides in its
        // EXTRA_INTENT.
        val shared = activity.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = "https://play.google.com/store/apps/details?id=com.design.app"
        assertEquals(activity.getString(R.string.send_message, link), shared.getStringExtra(Intent.EXTRA_TEXT))
        tapInMenu(R.id.read)
        assertEquals("http://policy.example/privacy-policy", activity.started().dataString)
        activity.header.findViewById<View>(R.id.menu_button).performClick()
        // A down touch on the grid, outside the menu, must also hide the menu that the line above
        // opened.
        activity.grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertFalse(menu.isVisible)
    }

    @Test
    fun ratingPromptAfterApplyShowsOnceLoadedIsCountedAndRateNowOpensStorePageAndEndsPrompts() {
        // An apply time of 1 puts an apply on record long ago, which the prompt needs.
        prefs.edit().putLong(AppHelper.KEY_APPLY_TIME, 1).apply()
        val activity = startWithCatalogue()
        assertEquals(activity.getString(R.string.rate_label), dialogMessage())
        // Showing the prompt stores its time and raises the count from nothing to 1.
        assertTrue(prefs.getLong(AppHelper.KEY_RATE_SHOW_TIME, 0) > 0)
        assertEquals(1, prefs.getInt(AppHelper.KEY_RATE_COUNT, 0))
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.design.app", activity.started().dataString)
        // Clearing the dialogs and the show time leaves only the rate-now choice to explain why
        // the next start shows no prompt.
        ShadowAlertDialog.reset()
        prefs.edit().putLong(AppHelper.KEY_RATE_SHOW_TIME, 0).apply()
        startWithCatalogue()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun noRatingPromptWithoutApplyWithinAnHourOfTheLastOrAfterThreeCounts() {
        // There are three starts, one for each blocked case: no apply on record, a prompt shown
        // just now, and a count of 4. Since the latest dialog would stay recorded, one null check
        // at the end covers all three.
        startWithCatalogue()
        prefs.edit().putLong(AppHelper.KEY_APPLY_TIME, 1).putLong(AppHelper.KEY_RATE_SHOW_TIME, System.currentTimeMillis()).apply()
        startWithCatalogue()
        prefs.edit().putLong(AppHelper.KEY_RATE_SHOW_TIME, 0).putInt(AppHelper.KEY_RATE_COUNT, 4).apply()
        startWithCatalogue()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun backHidesMenuThenClosesPagerThenFinishes() {
        val activity = startMain(REFUSED).waitLoaded()
        activity.header.findViewById<View>(R.id.menu_button).performClick()
        // Each Back undoes one layer: the first hides the menu, the second closes the pager that
        // the preview tap opened, and only the third finishes.
        activity.onBackPressed()
        assertFalse(activity.header.findViewById<View>(R.id.menu_layout).isVisible)
        activity.findViewById<RecyclerView>(R.id.rec_screen).getChildAt(0).performClick()
        activity.onBackPressed()
        assertFalse(activity.findViewById<View>(R.id.pager_root).isVisible)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
