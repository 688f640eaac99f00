/*
 * Shows one Austrian GPS district in a bottom-sheet dialog: its name, an image pager, HTML text in
 * a web view, and controls for navigation, tagged photos, sharing, favourites and translation. The
 * district comes from the companion field item, which callers set before showing the dialog.
 * onViewCreated renders that item at once and starts a download. The download callback replaces
 * item with the fetched copy and renders again. Links inside the HTML open either a map detail
 * dialog or an external viewer, and the translate button switches the text between the original
 * and a translation fetched on a background thread. onDestroy clears the shared item unless the
 * activity is only being recreated.
 */
package cz.pritanex.pritanex.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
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

class GpsDistrictDetailAtDialogFragment : BottomSheetDialogFragment(),
    ShareMenuDialogFragment.ShareMenuListener,
    AdvancedGalleryPagerPositionCallback {
    /**
     * A new adapter is built on each updateView call that finds images, so a render after the
     * download replaces the earlier one.
     */
    private var adapter: AdvancedGalleryPagerAdapter? = null
    /**
     * Set in onAttach only when the host activity implements MainActivityCallback; while it is
     * null, download sends no request.
     */
    private var callback: MainActivityCallback? = null

    /**
     * Target language for translation, read from the arguments in onCreate; it stays empty when
     * the argument is absent.
     */
    private var language: String = ""
    /**
     * True while the web view shows translated text; dotranslate uses it to choose between
     * translating and restoring the original.
     */
    private var translated: Boolean = false
    /**
     * Only taps that the detector confirms as single taps reach onGalleryClick, so a double tap
     * does not open the gallery.
     */
    private val tapGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onGalleryClick()
            return false
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            language = getString(KEY_LANGUAGE,"")
        }
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_detail_at_dialog, container, false)
    }

    private fun onGalleryClick() {
        // This cast throws if item is null or not a GalleryProvider; it is reached only through
        // the pager touch listener, which updateView installs only when item is a GalleryProvider.
        val item = item as GalleryProvider
        val pager = view?.findViewById<ViewPager>(R.id.gps_detail_gallery_pager)
        // The full-screen gallery opens at the pager's current page, or at page 0 when the view is
        // gone.
        val dialog = AdvancedGalleryPagerDialog.newInstance(item, pager?.currentItem ?: 0)
        dialog.show(childFragmentManager, dialog::class.java.simpleName)
        // Registering this fragment makes page changes in the full-screen gallery come back
        // through onGalleryPagerPositionChange, which keeps the small pager in step.
        dialog.setPositionChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // The current item is drawn immediately and download later redraws it with fetched data;
        // with no item, only the click listeners below are installed.
        if (item != null ) {
            download()
            updateView()
        }

        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener{
            // Only the first marker is used, and only when it is a LatLng; without one the click
            // does nothing.
            val latlng = item?.getGpsMarkers()?.firstOrNull() as? LatLng ?: return@setOnClickListener
            // For a marker at 48.2, 16.37 the URI becomes "google.navigation:q=48.2,16.37"; the
            // intent is tied to the Google Maps package, so without that app the exception is only
            // logged.
            val gmmIntentUri = Uri.parse("google.navigation:q=" + latlng.latitude + "," + latlng.longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.d("navigate", e.toString())
            }
        }
        requireView().findViewById<LinearLayout>(R.id.users_photos).setOnClickListener{
            if (item == null) return@setOnClickListener
            val extras= Bundle()
            // The gallery is filtered by the category "grounds_at" and the item id as text, so an
            // id of 42 becomes "42".
            extras.putString("tag_item_category","grounds_at")
            extras.putString("tag_item_id",""+item!!.id)
            val fragment = GalleryFilteredListFragment.newInstance(extras,item!!.getName())
            (activity as? MainActivityCallback)?.replaceFragment(fragment, true, 0, 0, 0, 0)
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener{
            this.dismiss()
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener{
            dotranslate()
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener {
            // Scales the icon from 1x to 1.5x around its centre over 200 ms; fillAfter is not set,
            // so the icon snaps back to its normal size when the animation ends.
            val anim = ScaleAnimation(
                1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            anim.duration = 200


            requireView().findViewById<ImageView>(R.id.gallery_detail_share_img).startAnimation(anim)

            item?.apply {
                // The Country is set on the shared item before the share menu opens, so
                // onShareInApp and onShareOutApp later hand ShareHelper an item that carries it.
                this.country = Country(1, "", "at", "", 0.0, 0.0, 0.0, 0.0, true, 0)

                ShareMenuDialogFragment.newInstance().show(
                    childFragmentManager, ShareMenuDialogFragment::class.java.simpleName
                )
            }
        }

        view.findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener {
            val item = item ?: return@setOnClickListener
            // The flag toggles between 1 and 0; any value other than 1 becomes 1.
            item.statusFav = if(item.statusFav == 1) 0 else 1

            val favImg = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
            favImg.setImageResource(if (item.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

            val anim = ScaleAnimation(
                1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )

            anim.duration = 200

            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).startAnimation(anim)

            // The changed flag goes back to the server only when the parent fragment is a
            // GPSFragment; otherwise only the local item changes.
            val parent = parentFragment
            if (parent is GPSFragment)
                parent.sendFav(item)
        }
    }

    private fun updateView() {
        val item = item ?: return
        // The web view is rebuilt with the item's original text on every render.
        createWebView()
        requireView().findViewById<TextView>(R.id.name)?.setText(item.getName())

        val galleryItem = item as? GalleryProvider
        // The pager is shown only when the item is a GalleryProvider and has at least one image;
        // otherwise it is hidden.
        if (galleryItem != null && !item.getImages().isNullOrEmpty()) {
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.visibility = View.VISIBLE
            adapter = AdvancedGalleryPagerAdapter(galleryItem, childFragmentManager, null)
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.adapter = adapter
            requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator)?.setupWithViewPager(
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager),
                true
            )
            // Single taps on the pager open the full-screen gallery
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.setOnTouchListener { v, event ->
                tapGesture.onTouchEvent(event)
                // Returning false lets the pager still handle swipes after the gesture detector
                // has seen the event.
                false
            }
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {}

                    override fun onPageScrollStateChanged(state: Int) {}
                }
            )
        } else {
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.visibility = View.GONE

        }

        val favImg = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
        favImg.setImageResource(if (item.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

        // The tagged-photos entry is visible only when taggedCount is positive.
        if (item.taggedCount > 0) {
            requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.GONE
        }
    }

    /**
     * When text is null, the first entry of item.texts is used, and an empty string when both are
     * missing. Each call replaces whatever view main_content held before.
     */
    private fun createWebView(text:String? = null) {
        val webView = NoTouchableWebView(context)
        webView.setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)
        // File access is allowed so that references in the HTML resolve against the android_asset
        // base URL, while scripts loaded from file URLs are denied access to other files.
        webView.getSettings().setAllowFileAccess(true)
        webView.getSettings().setAllowFileAccessFromFileURLs(false)
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false)
        val str = text ?: item?.texts?.get(0)
        webView.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(str ?: ""), "text/html; charset=utf-8", "UTF-8", null)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // The request-based overload passes its URL to the string overload, so both
                // overloads follow one routing rule.
                return shouldOverrideUrlLoading(view, request.getUrl().toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // "gps://" links open the map detail, everything else goes to an external viewer
                if (url.startsWith("gps://")) {
                    Log.d("gps", url.substring(6))
                    showDetailMap(url.substring(6))
                    return true
                }
                openUrl(url)
                return true
            }
        }
        webView.webChromeClient = WebChromeClient()
    }

    private fun showDetailMap(gps: String) {
        (fragmentManager)?.let {
            // The map dialog receives its data through its own companion fields, which are set
            // before newInstance; country is this class's companion value.
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = country

            GpsDistrictDetailItemDialogFragment.newInstance(gps).show(
                it, GpsDistrictDetailItemDialogFragment::class.java.simpleName
            )
        }
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            // A URL that no installed app can open only produces a log entry.
            ContextCompat.startActivity(requireContext(), intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", e.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared item so a later instance does not start with this one's data. It is
        // kept while the activity is recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * On the first press the text is translated on a background thread; on the next press the
     * original is restored.
     */
    protected fun dotranslate() {
        if (!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            val fragment = this
            // The Translate client makes a blocking network call, so it runs off the main thread
            // and posts its results back through runOnUiThread.
            Thread {
                try {
                    val translate: Translate = TranslateOptions.newBuilder()
                        .setApiKey("YOUR_API_KEY")
                        .build().service

                    // Only the first text entry is translated; if item was cleared, item!! throws
                    // and the catch block hides the spinner.
                    val translation = translate.translate(item!!.texts!![0],
                        Translate.TranslateOption.targetLanguage(language))

                    // HTML entities in the returned text are unescaped before the text is wrapped
                    // into HTML again.
                    val text = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                    // These checks run on the worker thread, and the view is checked again inside
                    // runOnUiThread because the fragment can lose its view in the meantime.
                    if (fragment.activity != null && fragment.context != null) {
                        if (fragment.view?.findViewById<Button>(R.id.traslate) != null) {
                            fragment.activity?.runOnUiThread {
                                if (fragment.view == null) return@runOnUiThread
                                fragment.requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                                fragment.createWebView(text)
                                fragment.translated = true
                                fragment.requireView().findViewById<Button>(R.id.traslate).text = fragment.getString(R.string.show_original)
                            }
                        }
                    }

                    Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    Log.e("translated", "translation failed", e)
                    fragment.activity?.runOnUiThread {
                        fragment.view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }.start()
        }
        else {
            // Restores the original text and the button label; no network call is needed.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }

    override fun onShareInApp() {
        item?.apply {
            ShareHelper.shareGps(this, requireContext(), true)
        }
    }

    override fun onShareOutApp() {
        item?.apply {
            ShareHelper.shareGps(this, requireContext(), false)
        }
    }

    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        view?.findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.setCurrentItem(currentPosition, false)
    }

    private fun download() {
        // No request is sent unless an item, a callback and a context are all present.
        if (item != null && (callback != null) && (context != null)) {
            val map = Bundle()
            map.putString("lang", callback!!.language)
            map.putLong("id_user", callback!!.loggedUser.id)
            map.putLong("id", item!!.id)
            map.putString("hash", callback!!.loggedUser.hash)
            map.putString("id_category", item!!.getSection().id)
            map.putLong("id_user_show", callback!!.loggedUser.id)
            // The endpoint combines the callback's languages and countries with the district state
            // and the country code "at".
            DownloadTask(context)
                .setParameters(map).setCallback(object : RestCallback<GpsItem> {
                    override fun onSuccess(item: GpsItem) {
                        // Written as Companion.item because the parameter shadows the field. It is
                        // stored only while the shared item still holds the same district, and
                        // before the context check, so fresh data is kept even if the fragment
                        // has detached.
                        if (Companion.item?.id != item.id) return
                        Companion.item = item
                        // After storing the data, the view is redrawn only when the fragment still
                        // has a context.
                        if (context == null) return
                        updateView()
                    }

                    // Errors are ignored, so the dialog keeps showing the item it already had.
                    override fun onError(message: String?) {}
                }).execute(GpsDetailEndpoint(callback!!.getLanguages(),
                    GpsSection.STATE_DISTRICT, "at",
                    callback!!.getCountries()))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback) {
            callback = context
        }
    }

    companion object {
        private const val KEY_LANGUAGE = "language"
        /**
         * Shared by all instances: callers set it before showing the dialog, and the download
         * callback replaces it with the fetched copy.
         */
        var item: GpsItem? = null
        /**
         * Passed on to GpsDistrictDetailItemDialogFragment by showDetailMap; this class only reads
         * it.
         */
        var country = ""

        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailAtDialogFragment {
            val fragment = GpsDistrictDetailAtDialogFragment()
            val args = Bundle()
            args.putString(KEY_LANGUAGE, language)
            fragment.arguments = args
            return fragment
        }
    }
}
