/*
 * Shows a bottom sheet with the detail of one district item, which the caller puts into the
 * companion `item` field before showing the dialog. When the view is created, the dialog fills its
 * views from that cached item and also downloads a fresh copy; a matching answer replaces `item`
 * and fills the views again. The description is drawn as HTML in a web view that is rebuilt on
 * every redraw and on each translation toggle. The translation runs on a background thread and
 * posts its result back to the UI thread. The companion `item` and `country` are shared with the
 * map detail dialog and the gallery, and `item` is cleared when the dialog is finally destroyed.
 */
package cz.pritanex.pritanex.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.cloud.translate.Translate
import com.google.cloud.translate.TranslateOptions

import cz.pritanex.pritanex.PritaNexApp
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.AdvancedGalleryPagerAdapter
import cz.pritanex.pritanex.fragment.GPSFragment
import cz.pritanex.pritanex.fragment.GalleryFilteredListFragment
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.GpsDetailEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.util.DistrictHtml
import cz.pritanex.pritanex.util.GalleryProvider
import cz.pritanex.pritanex.util.ShareHelper
import cz.pritanex.pritanex.view.NoTouchableWebView

import kotlin.jvm.JvmStatic

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Implements the share menu listener and the gallery position callback, so the child share dialog
 * and the full-screen gallery dialog can call back into this sheet.
 */
class GpsDistrictDetailDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {
    /**
     * Set only when the hosting context implements MainActivityCallback; while it is null,
     * download() does nothing.
     */
    private var callback: MainActivityCallback? = null
    private var adapter: AdvancedGalleryPagerAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback) {
            callback = context
        }
    }

    /**
     * Target language for translation, read from the arguments that newInstance writes; it becomes
     * an empty string when that argument is missing.
     */
    private lateinit var language: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "") ?: ""
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Clears the window background to transparent, so only the layout's own background is
        // drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_detail_dialog, container, false)
    }

    /**
     * Opens the full-screen gallery at the page shown in the embedded pager, or at 0 when there is
     * no pager. It then registers this sheet as the listener, so paging in the gallery moves the
     * embedded pager through onGalleryPagerPositionChange.
     */
    private fun onGalleryClick() {
        val dialog = AdvancedGalleryPagerDialog.newInstance(
            item,
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.currentItem ?: 0)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // Both steps run only when the companion item is set: updateView draws the cached data at
        // once, and the download may redraw it later with fresher data.
        item?.let {
            download()
            updateView()
        }
        requireView().findViewById<LinearLayout>(R.id.navigate)
            .setOnClickListener { _ ->
                val lat = item?.gpsMarkers?.firstOrNull() ?: return@setOnClickListener
                // A marker at 49.5, 17.2 gives the URI google.navigation:q=49.5,17.2.
                val gmmIntentUri = Uri.parse("google.navigation:q=${lat.latitude},${lat.longitude}")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // The intent is limited to the maps app package; when that app is missing,
                // startActivity throws, and the exception is caught and logged.
                mapIntent.setPackage("com.google.android.apps.maps")
                try {
                    startActivity(mapIntent)
                } catch (e: ActivityNotFoundException) {
                    Log.w("navigate", "No activity handles $gmmIntentUri")
                }
            }
        requireView().findViewById<LinearLayout>(R.id.users_photos).setOnClickListener { _ ->
            val item = item ?: return@setOnClickListener
            // The gallery filter gets a fixed category key and the item id as a string.
            val args = Bundle()
            args.putString("tag_item_category", "grounds_cz")
            args.putString("tag_item_id", item.id.toString())
            val callback = activity as? MainActivityCallback
            callback?.replaceFragment(GalleryFilteredListFragment.newInstance(args, item.name), true, 0, 0, 0, 0)
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener { _ ->
            dismiss()
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener { _ ->
            dotranslate()
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener { _ ->
            val animation = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animation.duration = 200
            requireView().findViewById<ImageView>(R.id.gallery_detail_share_img).startAnimation(animation)
            // The share menu opens only when an item is present; its choice comes back through
            // onShareInApp or onShareOutApp.
            item?.let {
                val shareDialog = ShareMenuDialogFragment.newInstance()
                shareDialog.show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener { _ ->
            val item = item ?: return@setOnClickListener
            // Toggles the favourite flag: 1 becomes 0, and any other value, for example 0 or 2,
            // becomes 1.
            if (item.statusFav == 1)     item.statusFav = 0 else   item.statusFav = 1

            val img = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
            img.setImageResource(if (item.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            val animation = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animation.duration = 200
            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).startAnimation(animation)

            Log.d("parent", parentFragment?.toString()?:"aa")
            // The change is sent on only when the parent is a GPSFragment; otherwise it stays in
            // the shared item object alone.
            if (parentFragment is GPSFragment) {
                val fragment = parentFragment as GPSFragment
                fragment.sendFav(item )
            }
        }
    }

    /**
     * Fills every view from the current item and logs two analytics events. It runs once from
     * onViewCreated and again after each matching download, so the events are logged on each run.
     */
    private fun updateView() {
        item?.let { item ->

            createWebView()
            requireView().findViewById<TextView>(R.id.name).text = item.name
            requireView().findViewById<TextView>(R.id.psc).text = item.number
            // The gallery is shown only when the image list is neither null nor empty; otherwise
            // the pager is hidden.
            if (!item.images.isNullOrEmpty()) {
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.VISIBLE
                // The item is cast to GalleryProvider, so an item that does not implement it
                // throws here. A new adapter replaces the old one on each run.
                this.adapter = AdvancedGalleryPagerAdapter(item as GalleryProvider, childFragmentManager, null)
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).adapter = this.adapter
                requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator)
                    .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager), true)
                // Returning false leaves swiping to the pager; the detector only turns a confirmed
                // single tap into onGalleryClick.
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).setOnTouchListener { view, motionEvent ->
                    tapGesture.onTouchEvent(motionEvent)
                    false
                }
                requireView()
                    .findViewById<ViewPager>(R.id.gps_detail_gallery_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        override fun onPageSelected(position: Int) {
                        }
                    })
            } else {
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.GONE
            }

            requireView().findViewById<TextView>(R.id.address1).text = item.admLv2
            // With admLv3 "A", length 12 and area 3, the second address line reads "A 12, 3".
            requireView().findViewById<TextView>(R.id.address2).text = "${item.admLv3} ${item.length}, ${item.area}"
            // Picks one of two fixed labels from the trout flag.
            requireView().findViewById<TextView>(R.id.category).text = if (item.trout) "Pstruhový" else "Mimopstruhový"

            val img = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
            img.setImageResource(if (item.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            // The first event, named gps_detail, carries the section analytics id. The second
            // event's name is built from the section id, so a section id "d" gives "gps_d". Both
            // events use item.id!!, which throws when the id is null.
            var args = Bundle()
            args.putString("country", item.country?.iso ?: "world")
            args.putLong("gps_id", item.id!!)
            args.putString("gps_category", item.section.getAnalyticsId())
            // A user id of 0 is logged when the app has no logged user.
            args.putLong("user_id", (context?.applicationContext as? PritaNexApp)?.loggedUser?.id ?: 0)
            Log.d("LOG_GPS_DETAIL", item.section.getAnalyticsId())
            AnalyticsUtils.logEvent(context, "gps_detail", args)
            args = Bundle()
            args.putString("country", item.country?.iso ?: "world")
            args.putString("place", "gps_detail")
            args.putLong("gps_id", item.id!!)
            args.putLong("user_id", (context?.applicationContext as? PritaNexApp)?.loggedUser?.id ?: 0)
            AnalyticsUtils.logEvent(context, "gps_" + item.section.id, args)
            // The user photos row is shown only when at least one tagged photo exists.
            if (item.taggedCount>0){
                requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.VISIBLE
            }else{
                requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.GONE
            }
        }
    }

    /**
     * Swaps in a brand-new web view, removing the old one from main_content each time. A null text
     * falls back to the first entry of item.texts, so the item must be set and its texts must be
     * non-empty.
     */
    private  fun createWebView(text:String?=null) {
        val newWebView = NoTouchableWebView(context)
        newWebView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(newWebView)
        // File access is allowed, but scripts from file URLs may not reach other files or other
        // origins.
        newWebView.settings.allowFileAccess = true
        newWebView.settings.allowFileAccessFromFileURLs = false
        newWebView.settings.allowUniversalAccessFromFileURLs = false
        // The asset folder is the base URL, so relative references in the generated HTML resolve
        // against the app assets.
        newWebView.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(text?:(item!!.texts[0] as String)), "text/html; charset=utf-8", "UTF-8", null)

        newWebView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // The request-based overload delegates to the string overload, so both platform
                // paths handle links the same way.
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // gps:// links open the map detail of the given position, anything else goes outside
                if (url.startsWith("gps://")) {
                    Log.d("gps",url.substring(6) )
                    showDetailMap(url.substring(6))
                    return true
                }
                openUrl(url)
                return true
            }
        }

        newWebView.webChromeClient = WebChromeClient()
    }

    /**
     * Hands the item and country to the map dialog through its companion fields before creating
     * it. The dialog is shown on this fragment's own fragment manager, and nothing happens when
     * that manager is null.
     */
    private fun showDetailMap(gps:String) {
        val manager = fragmentManager;
        if (manager != null) {
            GpsDistrictDetailItemDialogFragment.item = item;
            GpsDistrictDetailItemDialogFragment.country = country;
            val dialog = GpsDistrictDetailItemDialogFragment.newInstance(gps)
            dialog.show(manager, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Any URL scheme is handed to the system; when no app handles it, the exception is logged and
     * the tap is ignored.
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.w("openUrl", "No activity handles $url")
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Clears the shared item unless the activity is recreated for a configuration change. A
        // later dialog shown without setting it again then skips both the download and the view
        // fill.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * True while the web view shows translated text; it decides which branch dotranslate takes.
     */
    private var translated = false
    private val tapGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onGalleryClick()
            return false
        }
    })


    /**
     * Toggles between the translated and original description. The translation call runs on a
     * plain thread, and every view change it causes is posted to the UI thread.
     */
    protected fun dotranslate() {
        if (!translated) {

            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            Thread {
                try {
                    // A new translation client is built on each request.
                    val translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().service
                    // Translates the first text into the language argument. A null item throws
                    // here, which the catch below handles.
                    val translation =  translate.translate(item!!.texts[0], Translate.TranslateOption.targetLanguage(language));

                    // The translated text can carry HTML entities such as &amp;. These are unescaped
                    // before the text is wrapped into HTML again.
                    val translatedText = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText());
                    // Results are applied only while the fragment still has an activity, context and view.
                    if (activity != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                        activity?.runOnUiThread(Runnable {
                            val root = view ?: return@Runnable
                            root.findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                            createWebView(translatedText);
                            translated = true
                            root.findViewById<Button>(R.id.traslate).text =getString(R.string.show_original)
                        });
                    }
                    Log.d("translated", translation.translatedText);
                } catch (e: Exception) {
                    Log.w("translated", "Translation failed", e)
                    // On any failure the spinner is hidden and translated stays false, so the next
                    // tap tries again.
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }.start()
        } else {

            // Redraws the original text from item.texts[0] and restores the button label.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text =getString(R.string.translate)
            translated = false
        }
    }

    /**
     * The boolean passed to ShareHelper selects in-app sharing (true) or sharing to other apps
     * (false).
     */
    public override fun onShareInApp() {
        if(item != null) {
            ShareHelper.shareGps(item!!, requireContext(), true)
        }
    }

    public override fun onShareOutApp() {
        if(item != null) {
            ShareHelper.shareGps(item!!, requireContext(), false)
        }
    }

    /**
     * Called by the full-screen gallery; the jump is made without smooth scrolling.
     */
    public override fun onGalleryPagerPositionChange(currentPosition: Int) {
        requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.setCurrentItem(currentPosition, false)
    }

    /**
     * Fetches a fresh copy of the current item. The request carries the language, the logged
     * user's id and hash, the item id and its section id, and sends the user id twice, as id_user
     * and id_user_show.
     */
    private fun download() {
        item?.let {
            // This return leaves download() itself, so without a callback or a context no request
            // is made.
            if (callback == null || context == null) return
            val params = Bundle()
            params.putString("lang", callback!!.language);
            params.putLong("id_user", callback!!.loggedUser.id);
            params.putLong("id", it.id!!);
            params.putString("hash", callback!!.loggedUser.hash)
            params.putString("id_category", it.section.id);

            params.putLong("id_user_show", callback!!.loggedUser.id);
            val context = context
            // The endpoint is built for the district state with the fixed "cz" value and the
            // callback's language and country lists.
            DownloadTask(context)
                .setParameters(params)
                .setCallback(object : RestCallback<GpsItem> {
                    override fun onSuccess(gpsItem: GpsItem) {
                        // A late answer for a district no longer shown is dropped.
                        if (item?.id != gpsItem.id) return
                        item = gpsItem
                        // The fetched item is stored even when detached, but the view is redrawn
                        // only while still attached.
                        this@GpsDistrictDetailDialogFragment.context?.let { updateView()
                        }
                    }

                    override fun onError(message: String?) {
                    }
                }).execute(GpsDetailEndpoint(callback!!.languages, GpsSection.STATE_DISTRICT, "cz", callback!!.countries))
        }
    }

    /**
     * Static state shared by every instance of this dialog and read by
     * GpsDistrictDetailItemDialogFragment. `item` must be set before showing the dialog; `country`
     * is only passed on to the map dialog here.
     */
    companion object {
         var item: GpsItem? = null
         var country: String = ""

        /**
         * Only the language goes into the arguments. The item lives in the companion, so it
         * survives activity recreation only because onDestroy keeps it during a configuration
         * change.
         */
        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailDialogFragment {
            val d = GpsDistrictDetailDialogFragment()

            val args = Bundle()
            args.putString("language", language)
            d.arguments = args

            return d
        }
    }

}
