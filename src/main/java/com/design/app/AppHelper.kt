/*
 * Runs one activity that shows a three-column grid of theme apps under a header with preview
 * thumbnails, an apply button and a pop-up menu, plus a full-screen preview pager. preCreate shows
 * the ad splash, and created sets the layout, wires both adapters and starts loading; backPressed
 * lets the activity hand back presses here first. RecyclerAdapter fetches a JSON catalogue off the
 * main thread, falling back to a cache file, and its parse step fills PNAME and IACTION, which the
 * apply action reads to launch another package. SharedPreferences timestamps and a counter decide
 * whether a rating dialog appears once the list has loaded.
 */
package com.design.app

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_SEND
import android.content.Intent.ACTION_VIEW
import android.content.Intent.EXTRA_TEXT
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import coil.load
import coil.transform.RoundedCornersTransformation

import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

import java.io.File
import java.net.URL

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Owns every view of the activity through lazy lookups, which resolve only after created has
 * called setContentView.
 */
class AppHelper(val activity: Activity) {

    companion object {
        /**
         * Apply time is stamped when a launch succeeds, rate count counts automatic prompts since
         * then, show time marks the last automatic prompt, and rate time marks the last tap on
         * rate now.
         */
        const val KEY_APPLY_TIME = "apply_timestamp"
        const val KEY_RATE_COUNT = "counting"
        const val KEY_RATE_SHOW_TIME = "show_timestamp"
        const val KEY_RATE_TIME = "timestamp"

        /**
         * These are shared by all instances and filled by parse from the catalogue's base field;
         * while PNAME is blank, onApplyTap shows an error dialog instead of launching.
         */
        var PNAME: String? = ""
        var IACTION: String? = ""
    }

    init {
        // The ad SDK is initialised during construction, so it is ready before preCreate asks it
        // for the splash.
        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID")
    }

    /**
     * Holds the rating-prompt state: readPreference reads it, and onApplyTap, markRatingPref and
     * askRating write it.
     */
    private val pref: SharedPreferences =
        activity.getSharedPreferences("application_preference", Context.MODE_PRIVATE)

    /**
     * Lazy because these views exist only after created sets the content view; resolving them
     * earlier would find nothing.
     */
    private val recyclerView by lazy { activity.findViewById<RecyclerView>(R.id.recycler) }
    private val adapter by lazy { RecyclerAdapter(activity, this) }

    private val pagerRoot by lazy { activity.findViewById<FrameLayout>(R.id.pager_root) }
    private val pager by lazy { activity.findViewById<ViewPager2>(R.id.pager) }
    /**
     * The full-screen pager uses the non-small adapter, so a tap on one of its pages hides the
     * pager rather than opening it.
     */
    private val pageAdapter by lazy { ScreensAdapter(false, onPreviewTap = screenTap) }

    /**
     * Shows the ad splash with the screen_splash layout as a user-defined theme.
     */
    fun preCreate(savedInstanceState: Bundle?) {
        val splashConfig = SplashConfig.getDefaultSplashConfig()
        splashConfig.setCustomScreen(R.layout.screen_splash)
        splashConfig.setTheme(SplashConfig.Theme.USER_DEFINED)
        StartAppAd.showSplash(activity, savedInstanceState, splashConfig)
    }

    fun created() {
        activity.setContentView(R.layout.screen_main)
        val layoutManager = GridLayoutManager(activity, 3)
        // Catalogue cells take one of three spans, while the header, loader and empty rows take
        // all three and fill the width.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == RecyclerAdapter.VIEW_TYPE) 1 else 3
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // The flag is read before load starts, so parse can check it when the list arrives and
        // show the rating prompt.
        canShowPopup = readPreference()
        adapter.load()

        pager.adapter = pageAdapter
        listenTouch()
    }

    /**
     * small is true for the header's thumbnail strip and false for the full-screen pager. A
     * thumbnail tap that only closes the open menu does nothing more; otherwise the pager jumps to
     * the same index and is shown.
     */
    private val screenTap: (Int, Boolean) -> Unit = { pos, small ->
        if (small) {
            if (!hideMenu()) {
                pager.setCurrentItem(pos)
                pagerRoot.isVisible = true
            }
        } else {
            pagerRoot.isVisible = false
        }
    }

    /**
     * Opens the theme's store listing through the market scheme; if that start throws, the web
     * listing opens instead. A tap that closes the menu does nothing else.
     */
    private val onThemeTap: (Item) -> Unit = {
        if (!hideMenu()) {
            try {
                activity.startActivity(Intent(ACTION_VIEW, Uri.parse("market://details?id=${it.pack}")))
            } catch (e: Exception) {
                activity.startActivity(
                    Intent(
                        ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${it.pack}")
                    )
                )
            }
        }
    }

    private val onRate: () -> Unit = {
        hideMenu()
        askRating()
    }

    /**
     * Any failure to start a viewer is swallowed, so the screen stays as it was.
     */
    private val onPolicy: () -> Unit = {
        hideMenu()
        try {
            activity.startActivity(
                Intent(ACTION_VIEW)
                    .setData(Uri.parse("http://policy.example/privacy-policy"))
            )
        } catch (e: Exception) {
        }
    }

    private val onShare: () -> Unit = {
        hideMenu()
        try {
            activity.startActivity(
                Intent.createChooser(
                    Intent(ACTION_SEND).setType("text/plain")
                        .putExtra(
                            EXTRA_TEXT, activity.getString(
                                R.string.send_message,
                                "https://play.google.com/store/apps/details?id=${activity.packageName}"
                            )
                        ), "Share..."
                )
            )
        } catch (e: Exception) {
        }
    }

    /**
     * A blank PNAME means no launch target has been parsed. Online, the data arrived without one,
     * so the launcher error is shown; offline, the dialog offers a retry that reruns load.
     */
    private val onApplyTap: () -> Unit = {
        if (PNAME.isNullOrBlank()) {
            if (isOnline(activity)) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.error_title_label)
                    .setMessage(R.string.error_launcher_label)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
            } else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.error_title_label)
                    .setMessage(R.string.error_internet_label)
                    .setPositiveButton(R.string.tryagain_button_label) { dialog, which -> adapter.load() }
                    .setNegativeButton(R.string.cancel_button_label, null)
                    .create()
                    .show()
            }
        } else {
            val packName = PNAME!!
            // From API level R, where package visibility limits what the installed check can see,
            // the launch is tried anyway; a failed start lands in the catch and offers the install
            // dialog.
            if (isInstalled(activity, packName) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    // The action comes from IACTION, and the "package" extra hands this app's
                    // package name to the target.
                    val intent = Intent(IACTION)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setPackage(packName)
                    intent.putExtra("package", activity.packageName)
                    activity.startActivity(intent)
                    // Stamping apply time and resetting the counter lets readPreference allow
                    // prompts on later starts; finishAffinity then closes this task.
                    pref.edit().putLong(KEY_APPLY_TIME, System.currentTimeMillis())
                        .putInt(KEY_RATE_COUNT, 0).apply()
                    activity.finishAffinity()
                } catch (e: Exception) {
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.launcher_title_label)
                        .setMessage(R.string.launcher_label)
                        .setPositiveButton(R.string.ok_button_label) { dialog, which ->
                            install(packName)
                        }
                        .setNegativeButton(R.string.no_button_label, null)
                        .create()
                        .show()
                }
            } else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.launcher_title_label)
                    .setMessage(R.string.launcher_label)
                    .setPositiveButton(R.string.ok_button_label) { dialog, which ->
                        install(packName)
                    }
                    .setNegativeButton(R.string.no_button_label, null)
                    .create()
                    .show()
            }
        }
    }

    /**
     * Opens the store page for pname and copies this app's package name to the clipboard. The copy
     * happens only on the market path, because a failing startActivity skips it and the catch
     * opens the web page.
     */
    private fun install(pname: String) {
        try {
            activity.startActivity(Intent(ACTION_VIEW, Uri.parse("market://details?id=${pname}")))
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText("package", activity.packageName)
            )
        } catch (e: Exception) {
            activity.startActivity(
                Intent(ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${pname}"))
            )
        }
    }

    private fun listenTouch() {
        // Returning hideMenu's result means a touch that closes the menu is consumed, while other
        // touches go on to scrolling and item clicks.
        recyclerView.setOnTouchListener { v, event ->
            hideMenu()
        }
    }

    /**
     * popMenuLayout is the menu of the most recently created header; true tells callers the event
     * was spent closing it.
     */
    private fun hideMenu(): Boolean {
        if (RecyclerAdapter.popMenuLayout?.isVisible == true) {
            RecyclerAdapter.popMenuLayout?.isVisible = false
            return true
        }
        return false
    }

    /**
     * Set in created and cleared by markRatingPref, so a retry through load does not prompt a
     * second time.
     */
    private var canShowPopup = false


    /**
     * A prompt is due only when an apply has been recorded, that apply is newer than the last rate
     * now, at most four prompts (counts 0 to 3) have been shown since, and the last one is more
     * than 3,600,000 ms old. Example: applied yesterday, never rated, count 2, last shown two
     * hours ago gives true.
     */
    private fun readPreference(): Boolean {
        val applyTime = pref.getLong(KEY_APPLY_TIME, 0)
        if (applyTime == 0L) return false
        if (applyTime > pref.getLong(KEY_RATE_TIME, 0)) {
            val rateCount = pref.getInt(KEY_RATE_COUNT, 0)
            if (rateCount > 3) return false
            val showTime = pref.getLong(KEY_RATE_SHOW_TIME, 0)
            if ((System.currentTimeMillis() - showTime) > 1000 * 3600) return true
        }
        return false
    }

    /**
     * Clears the flag and stamps show time and count before the dialog opens, so dismissing it
     * still counts as a prompt.
     */
    private fun markRatingPref() {
        canShowPopup = false
        pref.edit().putLong(KEY_RATE_SHOW_TIME, System.currentTimeMillis())
            .putInt(KEY_RATE_COUNT, pref.getInt(KEY_RATE_COUNT, 0) + 1).apply()
        askRating()
    }

    /**
     * Only rate now writes rate time; ask later leaves it, so the apply stays newer and the prompt
     * can return an hour later until the count runs out.
     */
    private fun askRating() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title_label)
            .setMessage(R.string.rate_label)
            .setPositiveButton(R.string.ratenow_button_label) { dialog, which ->
                pref.edit().putLong(KEY_RATE_TIME, System.currentTimeMillis()).apply()
                try {
                    activity.startActivity(
                        Intent(ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
                    )
                } catch (e: Exception) {
                    activity.startActivity(
                        Intent(
                            ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
                        )
                    )
                }

            }
            .setNegativeButton(R.string.ask_later_button_label, null)
            .create()
            .show()
    }

    /**
     * Returns true when it used the press, closing the menu first and then the preview pager;
     * false lets the activity handle back as usual.
     */
    fun backPressed(): Boolean {
        return if (hideMenu()) {
            true
        } else if (pagerRoot.isVisible) {
            pagerRoot.isVisible = false
            // Shows the ad on roughly one back press out of four
            if (Random.nextInt(4) == 2) {
                StartAppAd.onBackPressed(activity)
            }
            true
        } else {
            false
        }
    }

    /**
     * Asset paths serve as both identity and content, so equal strings count as the same unchanged
     * item.
     */
    class ScreenDiffUtil : DiffUtil.ItemCallback<String>() {

        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Serves both the header's thumbnail strip (small) and the full-screen pager, always with the
     * three asset paths submitted in init.
     */
    private class ScreensAdapter(
        val small: Boolean, private val onPreviewTap: (Int, Boolean) -> Unit
    ) : ListAdapter<String, ScreensAdapter.Holder>(ScreenDiffUtil()) {

        companion object {
            /**
             * Shared by all holders and read by RecyclerAdapter.Views for catalogue thumbnails, so
             * it must be converted before those load.
             */
            @JvmStatic
            var cornerSize = 8f
        }

        class Holder(itemView: View, small: Boolean) : RecyclerView.ViewHolder(itemView) {
            val image = itemView.findViewById<ImageView>(R.id.screen)

            init {
                val density = itemView.context.resources.displayMetrics.density
                if (small) {
                    val lp = image.layoutParams as FrameLayout.LayoutParams
                    // Thumbnails are 45% of the screen height tall, with width set by the 2.027
                    // ratio; a 2000 px high screen gives 900 px by 444 px.
                    val h =
                        (itemView.resources.displayMetrics.heightPixels * 0.45f).toInt()
                    lp.width = (h / 2.027f).toInt()
                    lp.height = h
                    image.layoutParams = lp
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        image.elevation = 4 * density
                        image.translationZ = 2 * density
                    }
                } else {
                    // ViewPager2 requires its pages to fill it, so full-screen items match the
                    // parent and the image scales to fit inside.
                    val lp = itemView.layoutParams
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    itemView.layoutParams = lp
                    image.scaleType = ImageView.ScaleType.FIT_CENTER
                    image.adjustViewBounds = true
                }

                // Scale the default corner radius to pixels once
                if (cornerSize == 8f) {
                    // At density 2.75 the radius becomes 22 px, and later holders skip the step
                    // because the value is no longer 8.
                    cornerSize = density * 8
                }
            }
        }

        init {
            submitList(mutableListOf<String>().apply {
                add("screen/screen_1.webp")
                add("screen/screen_2.webp")
                add("screen/screen_3.webp")
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.screen_item, parent, false),
                small
            )
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = getItem(position)
            if (small) {
                // Images load from the app's assets through the android_asset file URI, and only
                // the small ones get all four corners rounded.
                holder.image.load(Uri.parse("file:///android_asset//${item}")) {
                    transformations(
                        RoundedCornersTransformation(
                            cornerSize,
                            cornerSize,
                            cornerSize,
                            cornerSize
                        )
                    )
                }
            } else {
                holder.image.load(Uri.parse("file:///android_asset//${item}"))
            }
            // The bound position becomes the pager index in screenTap, so thumbnail i opens page i
            // of the same three assets.
            holder.itemView.setOnClickListener { onPreviewTap(position, small) }
        }
    }

    /**
     * Row 0 is always the header; after it comes either one loader or empty row, or one row per
     * catalogue item.
     */
    private class RecyclerAdapter(val activity: Activity, val appHelper: AppHelper) :
        RecyclerView.Adapter<RecyclerAdapter.Holder>() {
        val items = mutableListOf<Item>()

        companion object {
            // created's span lookup reads these values, and VIEW_TYPE is the only one sized to a
            // single column.
            const val LOADER_TYPE = 2
            const val EMPTY_TYPE = 3
            const val VIEW_TYPE = 1
            const val HEADER_TYPE = 4

            // Shown in the header; stays 500 until parse finds this app's own entry in the
            // catalogue.
            @JvmStatic
            var downloads = 500

            // Static so AppHelper.hideMenu can reach the menu inside the header holder; each new
            // Header replaces it.
            @JvmStatic
            var popMenuLayout: LinearLayout? = null
        }

        open class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

        class Header(itemView: View, appHelper: AppHelper) : Holder(itemView) {
            val menuLayout = itemView.findViewById<LinearLayout>(R.id.menu_layout)
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.rec_screen)
            val headerDownload = itemView.findViewById<TextView>(R.id.header_download)
            /**
             * Each header owns its own small ScreensAdapter, and screenTap links it to the
             * full-screen pager.
             */
            val adapter = ScreensAdapter(small = true, onPreviewTap = appHelper.screenTap)

            init {
                recyclerView.adapter = adapter
                itemView.findViewById<Button>(R.id.button).setOnClickListener { appHelper.onApplyTap() }
                itemView.findViewById<View>(R.id.menu_button).setOnClickListener {
                    menuLayout.isVisible = true
                }
                popMenuLayout = menuLayout
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val d = itemView.context.resources.displayMetrics.density
                    menuLayout.elevation = 4 * d
                    menuLayout.translationZ = 2 * d
                }
                itemView.findViewById<View>(R.id.rate)
                    .setOnClickListener { appHelper.onRate() }
                itemView.findViewById<View>(R.id.share)
                    .setOnClickListener { appHelper.onShare() }
                itemView.findViewById<View>(R.id.read)
                    .setOnClickListener { appHelper.onPolicy() }
            }

            /**
             * Rebinding after parse refreshes both values: the download count, and the button
             * label, which depends on whether PNAME's package is installed (an empty name when
             * PNAME is null).
             */
            fun onBind() {
                headerDownload.text = "$downloads + downloads"
                itemView.findViewById<Button>(R.id.button).text =
                    if (isInstalled(itemView.context, PNAME ?: "")) "Apply" else "Apply (Ad)"
                adapter.notifyDataSetChanged()
            }
        }

        class Views(itemView: View) : Holder(itemView) {
            /**
             * Ten dp in pixels, used both for sizing thumbnails and as the edge padding of the
             * outer columns.
             */
            val padding = (itemView.context.resources.displayMetrics.density * 10).toInt()
            private val itemThumb = itemView.findViewById<ImageView>(R.id.item_thumb)
            private val itemTitle = itemView.findViewById<TextView>(R.id.item_title)

            init {
                val lp = itemThumb.layoutParams as LinearLayout.LayoutParams
                // Width is the screen minus 20 dp, divided by 3.2; height is 1.775 times that. At
                // 1080 px and density 3: padding 30, width (1080 - 60) / 3.2 = 318, height 564.
                lp.width =
                    ((itemView.resources.displayMetrics.widthPixels - padding * 2) / 3.2f).toInt()
                lp.height = (lp.width * 1.775f).toInt()
                itemThumb.layoutParams = lp
            }

            fun onBind(item: Item) {
                // Positions count the header, so catalogue item i sits at position i + 1:
                // positions 1, 4, 7 form the left column and get left padding, 3, 6, 9 the right
                // column with right padding, and the middle column gets none.
                if ((adapterPosition % 3) == 1) {
                    itemView.setPadding(padding, 0, 0, 0)
                } else if ((adapterPosition % 3) == 0) {
                    itemView.setPadding(0, 0, padding, 0)
                } else {
                    itemView.setPadding(0, 0, 0, 0)
                }

                itemTitle.text = item.name
                // Only the top corners are rounded, so the thumbnail meets the title below with
                // square edges.
                itemThumb.load(item.thumb) {
                    transformations(
                        RoundedCornersTransformation(
                            ScreensAdapter.cornerSize,
                            ScreensAdapter.cornerSize,
                            0f,
                            0f
                        )
                    )
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val layout = when (viewType) {
                LOADER_TYPE -> R.layout.loader
                EMPTY_TYPE -> R.layout.none
                HEADER_TYPE -> R.layout.top
                else -> R.layout.item
            }
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return when (viewType) {
                LOADER_TYPE -> Holder(view)
                EMPTY_TYPE -> Holder(view)
                HEADER_TYPE -> Header(view, appHelper)
                else -> Views(view)
            }
        }

        override fun getItemCount(): Int {
            // An empty list still gives two rows, the header and a loader or empty placeholder;
            // five items give six rows.
            return if (items.isEmpty()) 2 else items.size + 1
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            if (holder is Views) {
                // Subtracting one skips the header row.
                val item = items[position - 1]
                holder.onBind(item)
                holder.itemView.setOnClickListener { appHelper.onThemeTap(item) }
            } else if (holder is Header) {
                holder.onBind()
            }
        }

        /**
         * While loading is true every non-header row reports the loader type; because the list is
         * still empty, only one such row exists.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) HEADER_TYPE
            else if (loading) LOADER_TYPE else if (items.isEmpty()) EMPTY_TYPE else VIEW_TYPE
        }

        /**
         * Set to false on the main thread in both the parse path and the failure path.
         */
        var loading = true
        /**
         * Runs on the IO dispatcher and tries, in order, the network when online, then the cache
         * file; if neither parses, the list stays empty and the empty row appears. Every UI change
         * is posted back to the main dispatcher.
         */
        fun load() {
            val cacheFile = File(activity.cacheDir, "infolist")
            GlobalScope.launch(Dispatchers.IO) {
                if (isOnline(activity)) {
                    try {
                        // The catalogue.url system property, when set, replaces the default
                        // address.
                        val url = URL(System.getProperty("catalogue.url", "https://203.0.113.10/RestData/infolist.json"))
                        val result = String(url.readBytes())
                        if (result.isNotEmpty()) {
                            parse(result)
                            // JSONObject in parse throws on malformed text before this line runs,
                            // so only a download that parses is cached.
                            cacheFile.writeText(result)
                            return@launch
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Fall back to the cached list when offline or the download failed or is malformed
                if (cacheFile.exists()) {
                    try {
                        val result = cacheFile.readText()
                        if (result.isNotEmpty()) {
                            parse(result)
                            return@launch
                        }
                    } catch (e: Exception) {
                    }
                }
                // Reached only when neither source produced a list; clearing loading turns the
                // loader row into the empty row.
                GlobalScope.launch(Dispatchers.Main) {
                    loading = false
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Builds the new list on the IO thread and swaps it into items on the main thread, so the
         * adapter's data changes only where RecyclerView reads it.
         */
        private fun parse(result: String) {
            val newItems = mutableListOf<Item>()
            val json = JSONObject(result)
            try {
                try {
                    // The decoded base text is split on '-', the first part going to PNAME and the
                    // second to IACTION. A missing field leaves both unchanged, and a single part
                    // updates PNAME alone.
                    val base = String(Base64.decode(json.getString("base"), Base64.DEFAULT)).split("-")
                    PNAME = base[0]
                    IACTION = base[1]
                } catch (e: Exception) {
                }
                val themes = json.optJSONArray("themes")
                if (themes != null && themes.length() > 0) {
                    for (i in 0 until themes.length()) {
                        // Each theme is converted on its own, so a JSONException skips only that
                        // entry. This app's own entry supplies just the download count, and themes
                        // already installed are left out.
                        try {
                            val item = toItem(themes.getJSONObject(i))
                            if (item.pack == activity.packageName) {
                                downloads = item.downloads
                            } else if (!isInstalled(activity, item.pack)) newItems.add(item)
                        } catch (e: JSONException) {
                        }
                    }
                }
            } catch (e: Exception) {
            }
            GlobalScope.launch(Dispatchers.Main) {
                loading = false
                items.clear()
                items.addAll(newItems)
                notifyDataSetChanged()
                // The prompt appears only once a list has been published and readPreference
                // allowed it in created.
                if (appHelper.canShowPopup) {
                    appHelper.markRatingPref()
                }
            }
        }

    }


}
