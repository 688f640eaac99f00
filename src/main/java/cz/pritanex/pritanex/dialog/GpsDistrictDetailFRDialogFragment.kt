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
import com.google.cloud.translate.Translation

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.AdvancedGalleryPagerAdapter
import cz.pritanex.pritanex.fragment.GPSFragment
import cz.pritanex.pritanex.fragment.GalleryFilteredListFragment
import cz.pritanex.pritanex.listener.AdvancedGalleryPagerPositionCallback
import cz.pritanex.pritanex.listener.MainActivityCallback
import cz.pritanex.pritanex.model.Country
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.GpsDetailEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.DistrictHtml
import cz.pritanex.pritanex.util.GalleryProvider
import cz.pritanex.pritanex.util.ShareHelper
import cz.pritanex.pritanex.view.NoTouchableWebView

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Implements ShareMenuListener so the child share menu can call onShareInApp or onShareOutApp.
 * Implements AdvancedGalleryPagerPositionCallback so the fullscreen gallery can report its page
 * back to the embedded pager.
 */
class GpsDistrictDetailFRDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {

    /**
     * Target language for translation, read in onCreate from the "language" argument that
     * newInstance stores. It is an empty string when the argument is absent.
     */
    private lateinit var language: String
    /**
     * Set in onAttach only when the host activity implements MainActivityCallback. download
     * returns early while this is null.
     */
    private var callback: MainActivityCallback? = null
    /**
     * True while the WebView shows translated text. dotranslate sets and clears it on the UI
     * thread and uses it to choose between translating and restoring.
     */
    private var translated: Boolean = false

    /**
     * Fires only on a confirmed single tap, not a swipe, and opens the fullscreen gallery. It is
     * fed from the pager's touch listener in updateView.
     */
    private val tapGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onGalleryClick()
            return false
        }
    })

    private var adapter: AdvancedGalleryPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "").orEmpty()
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    /**
     * The dialog window exists by onStart, so its background can be replaced here with a
     * transparent drawable.
     */
    override fun onStart() {
        super.onStart()
        // remove bg color
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_detail_fr_dialog, container, false)
    }

    /**
     * Opens the fullscreen gallery at the embedded pager's current page, or page 0 without a
     * pager. This fragment is registered as its position listener, so onGalleryPagerPositionChange
     * can keep both pagers in step.
     */
    private fun onGalleryClick() {
        val pager = view?.findViewById<ViewPager>(R.id.gps_detail_gallery_pager)

        val dialog = AdvancedGalleryPagerDialog.newInstance(item as GalleryProvider, pager?.currentItem ?: 0)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this@GpsDistrictDetailFRDialogFragment)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears the background of the container that holds this view, so only the layout's own
        // background is drawn.
        val v = view.parent as? View
        v?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // The cached item is drawn at once, and download redraws later if fresh data arrives for
        // the same id.
        if (item != null) {
            download()
            updateView()
        }

        view.findViewById<LinearLayout>(R.id.navigate).setOnClickListener {
            // Navigation uses only the first GPS marker, and does nothing without one. The intent
            // is bound to the Google Maps package.
            val latLng = item?.gpsMarkers?.firstOrNull() ?: return@setOnClickListener
            val gmmIntentUri = Uri.parse("google.navigation:q=${latLng.latitude},${latLng.longitude}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.`package` = "com.google.android.apps.maps"
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.d("navigate", e.toString())
            }
        }
        // Opens a gallery list filtered by category "grounds_fr" and this item's id, titled with
        // the item name. It does nothing without an item or a host implementing
        // MainActivityCallback.
        view.findViewById<LinearLayout>(R.id.users_photos).setOnClickListener {

            item ?: return@setOnClickListener
            val bundle = Bundle().apply {
                putString("tag_item_category", "grounds_fr")
                putString("tag_item_id", item!!.id.toString())
            }
            (activity as? MainActivityCallback)?.replaceFragment(GalleryFilteredListFragment.newInstance(bundle, item!!.name), true, 0, 0, 0, 0)

        }
        view.findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }
        view.findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener {

            // Scales the icon from 1.0 to 1.5 about its centre over 200 ms. The animation plays
            // even when item is null, because the null check comes after it.
            val anim = ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
            anim.duration = 200L

            view.findViewById<ImageView>(R.id.gallery_detail_share_img).startAnimation(anim)
            item ?: return@setOnClickListener
            // Sets the item's country to a fixed Country value carrying "fr" before the share menu
            // opens. The share callbacks later hand this same item to ShareHelper.
            item!!.country = Country(1, "", "fr", "", 0.0, 0.0, 0.0, 0.0, true, 0)
            ShareMenuDialogFragment.newInstance().show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)

        }
        // Flips statusFav between 1 and 0, so any value other than 1 becomes 1. It then updates
        // the icon, animates it, and sends the item to the parent only when that parent is a
        // GPSFragment; other parents keep the change local.
        view.findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener {

            item ?: return@setOnClickListener
            if (item!!.statusFav == 1) item!!.statusFav = 0 else
                item!!.statusFav = 1

            view.findViewById<ImageView>(R.id.gallery_detail_fav_img).setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

            val anim = ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
            anim.duration = 200L

            view.findViewById<ImageView>(R.id.gallery_detail_fav_img).startAnimation(anim)

            val parent = parentFragment?.toString() ?: "aa"
            Log.d("parent", parent)

            (parentFragment as? GPSFragment)?.sendFav(item)
        }
    }

    /**
     * Fills every view from the shared item and does nothing when it is null. Each call builds a
     * new WebView from the item's original text and a new pager adapter, so it is safe to repeat
     * after download.
     */
    private fun updateView() {
        item?.also {
            createWebView()
            view?.findViewById<TextView>(R.id.name)?.text = it.name
            view?.findViewById<TextView>(R.id.psc)?.text = it.address
            // A non-null, non-empty image list shows the pager and binds the tab indicator to it.
            // A null or empty list hides the pager.
            if (it.images.isNullOrEmpty().not()) {
                view?.findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.visibility = View.VISIBLE
                adapter = AdvancedGalleryPagerAdapter(it, childFragmentManager, null)
                view?.findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.adapter = adapter
                view?.findViewById<TabLayout>(R.id.gps_detail_page_indicator)?.setupWithViewPager(view?.findViewById(R.id.gps_detail_gallery_pager), true)
                // Touches go to tapGesture, and returning false leaves swiping to the pager
                // itself.
                view?.findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.setOnTouchListener { _, event ->
                    tapGesture.onTouchEvent(event)
                    false
                }
                view?.findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })

            } else {
                view?.findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.visibility = View.GONE
            }

            view?.findViewById<ImageView>(R.id.gallery_detail_fav_img)?.setImageResource(if (it.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            // The user-photos row shows only when at least one tagged photo exists.
            if (it.taggedCount > 0) view?.findViewById<LinearLayout>(R.id.users_photos)?.visibility = View.VISIBLE else view?.findViewById<LinearLayout>(R.id.users_photos)?.visibility = View.GONE

        }
    }

    /**
     * Replaces whatever main_content holds with a fresh NoTouchableWebView. Without textArg it
     * renders the item's first text, and it falls back to an empty string when the item or its
     * texts are null.
     */
    private fun createWebView(textArg: String? = null) {
        val wv = NoTouchableWebView(context)
        wv.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view?.findViewById<FrameLayout>(R.id.main_content)?.removeAllViews()
        view?.findViewById<FrameLayout>(R.id.main_content)?.addView(wv)
        // Pages may read files such as those under the asset base URL. Pages loaded from file URLs
        // may not reach other file URLs or other origins.
        wv.settings.allowFileAccess = true
        wv.settings.allowFileAccessFromFileURLs = false
        wv.settings.allowUniversalAccessFromFileURLs = false
        val preparedHtml = DistrictHtml.create(textArg ?: item?.texts?.get(0) ?: "")
        // With the asset base URL, relative references in the generated HTML resolve against the
        // app's assets.
        wv.loadDataWithBaseURL("file:///android_asset/", preparedHtml, "text/html; charset=utf-8", "UTF-8", null)
        // Both branches return true, so the WebView never navigates by itself and every link is
        // handled by this fragment.
        wv.webViewClient = object : WebViewClient() {
            // The request-based overload forwards to the string overload, so both entry points
            // behave alike.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("gps://")) {
                    Log.d("gps", url.substring("gps://".length))
                    showDetailMap(url.substring("gps://".length))
                    return true
                } else {
                    openUrl(url)
                    return true
                }
            }
        }
        wv.webChromeClient = WebChromeClient()
    }

    /**
     * Hands the shared item and country to GpsDistrictDetailItemDialogFragment through its
     * companion fields and the gps string through newInstance. That dialog is shown on this
     * fragment's own fragmentManager, not childFragmentManager, and nothing happens when the
     * manager is null.
     */
    private fun showDetailMap(gps: String) {
        fragmentManager?.apply {
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = country
            GpsDistrictDetailItemDialogFragment.newInstance(gps).show(this, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        try {
            ContextCompat.startActivity(requireContext(), intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", e.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared item so a later dialog cannot show this one's data unless a caller
        // sets it again. It is kept while the activity is being recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The first press shows the spinner and translates the item's first text off the UI thread
     * into `language`. The result is rendered and the button relabelled on the UI thread. A second
     * press restores the original text and label. On any exception only the spinner is hidden, so
     * `translated` stays false.
     */
    protected fun dotranslate() {
        if (!translated) {
            view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.VISIBLE
            val thread = Thread {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().service
                val translation: Translation = translate.translate(item!!.texts[0], Translate.TranslateOption.targetLanguage(language))

                // Unescapes HTML entities in the translated text, for example "&amp;" becomes "&",
                // before it is passed to DistrictHtml.
                val unescapeHtml = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                // Nothing is posted once the fragment has lost its activity, context or view.
                if (activity != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                        createWebView(unescapeHtml)
                        translated = true
                        view?.findViewById<Button>(R.id.traslate)?.text = getString(R.string.show_original)
                    }
                }
                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    Log.e("translate", e.toString())
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }
            thread.start()
        } else {
            createWebView()
            view?.findViewById<Button>(R.id.traslate)?.text = getString(R.string.translate)
            translated = false
        }
    }

    /**
     * The share menu calls back here. The in-app path passes true to ShareHelper.shareGps, the
     * out-of-app path passes false, and both are ignored when item is null.
     */
    override fun onShareInApp() {
        item ?: return
        ShareHelper.shareGps(item!!, requireContext(), true)
    }

    override fun onShareOutApp() {
        item ?: return
        ShareHelper.shareGps(item!!, requireContext(), false)
    }

    /**
     * Called by the fullscreen gallery, and jumps the embedded pager to the same page without
     * animation.
     */
    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        val pager = view?.findViewById<ViewPager>(R.id.gps_detail_gallery_pager)
        pager?.setCurrentItem(currentPosition, false)
    }

    /**
     * Needs an item, a callback and a context, and returns silently without any of them. The
     * request carries the user's id twice (as id_user and id_user_show), the user's hash, the
     * item's id and its section id as category. The endpoint is fixed to the district section and
     * "fr".
     */
    private fun download() {

        if (item == null || callback == null || context == null) return
        val bundle = Bundle().apply {
            putString("lang", callback!!.language)
            putLong("id_user", callback!!.loggedUser.id)
            putLong("id", item!!.id)
            putString("hash", callback!!.loggedUser.hash)
            putString("id_category", item!!.section.id)
            putLong("id_user_show", callback!!.loggedUser.id)
        }
        DownloadTask(context).setParameters(bundle).setCallback(object : RestCallback<GpsItem> {
            override fun onSuccess(item: GpsItem) {
                // Replaces the shared item while it still holds the same district. The view is
                // redrawn only if the fragment is still attached.
                if (GpsDistrictDetailFRDialogFragment.item?.id != item.id) return
                GpsDistrictDetailFRDialogFragment.item = item
                if (context != null) {
                    updateView()
                }
            }

            override fun onError(error: String) {

            }

        }).execute(GpsDetailEndpoint(callback!!.languages, GpsSection.STATE_DISTRICT, "fr", callback!!.countries))
    }

    /**
     * Any other host leaves callback null, which disables download.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback)
            callback = context
    }

    companion object {
        /**
         * Shared country string, empty by default, which showDetailMap forwards to the item
         * dialog. Nothing in this class assigns it.
         */
        var country: String = ""
        /**
         * Shared item that every method here reads. Callers must set it before showing the dialog,
         * and download may replace it with fresher data for the same id.
         */
        var item: GpsItem? = null
        /**
         * Creates a new instance of this fragment for the given translation language.
         *
         * @param language Target language for translation.
         * @return A new instance of fragment GpsDistrictDetailFRDialogFragment.
         */
        @JvmStatic
        fun newInstance(language: String) =
                GpsDistrictDetailFRDialogFragment().apply {
                    // The "language" key is read back in onCreate.
                    arguments = Bundle().apply {
                        putString("language", language)
                    }
                }
    }
}
