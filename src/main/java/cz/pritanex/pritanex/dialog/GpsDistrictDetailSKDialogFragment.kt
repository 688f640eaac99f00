/*
 * Shows a bottom-sheet detail for one fishing district held in the companion's shared `item`: its
 * text as HTML in a WebView, an image gallery, address and category labels, and navigate, photos,
 * favourite, share and translate actions. When the view is created with an item set, the sheet
 * renders it at once and also requests a fresh copy through DownloadTask. A successful reply
 * replaces the shared item and renders again, unless the shared item has meanwhile switched to
 * another id. Translation runs on a background thread and swaps the WebView content; the next tap
 * restores the original. onDestroy clears the shared item unless the activity is being recreated.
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
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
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

import kotlinx.android.synthetic.main.gps_district_detail_sk_dialog.*

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Implements ShareMenuListener so the share menu it opens calls back into
 * onShareInApp/onShareOutApp, and AdvancedGalleryPagerPositionCallback so the full-screen gallery
 * can move this sheet's pager.
 */
class GpsDistrictDetailSKDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {

    /**
     * Created only in updateView, and only when the item has images.
     */
    private var adapter: AdvancedGalleryPagerAdapter? = null
    /**
     * Set in onAttach only when the host activity implements MainActivityCallback; while it is
     * null, download() sends nothing.
     */
    private var callback: MainActivityCallback? = null
    /**
     * Target language for translation, read from the arguments in onCreate; it is an empty string
     * when the argument is missing.
     */
    private lateinit var language: String
    /**
     * True while the WebView shows translated text; dotranslate reads it to choose between
     * translating and restoring the original.
     */
    private var translated: Boolean = false
    /**
     * Receives the gallery pager's touch events through its touch listener and opens the
     * full-screen gallery on a confirmed single tap; returning false leaves the event unconsumed.
     */
    private val tapGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onGalleryClick()
            return false
        }
    })

    companion object {
        // Shared by every instance: set by the caller before showing, replaced by download results
        // and cleared in onDestroy.
        var item: GpsItem? = null
        // Used here only to hand it on to GpsDistrictDetailItemDialogFragment in showDetailMap.
        var country: String = ""

        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailSKDialogFragment {
            val fragment = GpsDistrictDetailSKDialogFragment()
            val bundle = Bundle()
            bundle.putString("language", language)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "") ?: ""
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Transparent window background for the bottom sheet
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_detail_sk_dialog, container, false)
    }

    /**
     * Casts the shared item to GalleryProvider and opens the full-screen gallery at the pager's
     * current page, or page 0 when the pager is absent. Registering this fragment as listener lets
     * swipes there move this pager through onGalleryPagerPositionChange.
     */
    private fun onGalleryClick() {
        val item = item as GalleryProvider
        val dialog = AdvancedGalleryPagerDialog.newInstance(item, gps_detail_gallery_pager?.currentItem ?: 0)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent container is made transparent here, together with the window background
        // cleared in onStart.
        val par = view.getParent()
        (par as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // The cached item is rendered immediately; download() then refreshes it and renders a
        // second time on success.
        if (item != null) {
            download()
            updateView()
        }
        navigate.setOnClickListener {
            if (item == null)
                return@setOnClickListener
            // The first GPS marker is the destination, e.g. a marker at 49.1, 16.6 gives
            // "google.navigation:q=49.1,16.6".
            val lat:LatLng = item!!.gpsMarkers[0] as LatLng
            val gmmIntentUri = Uri.parse("google.navigation:q=" + lat.latitude + "," + lat.longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // The intent is limited to the Google Maps package; when no activity handles it, the
            // exception is only logged.
            mapIntent.setPackage("com.google.android.apps.maps")
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.w("gps", "No activity for navigation", e)
            }
        }


        users_photos.setOnClickListener{
            if(item == null)
                return@setOnClickListener
            val bundle = Bundle()
            // The filtered gallery list is keyed by the fixed category "grounds_sk" and the item
            // id as a string.
            bundle.putString("tag_item_category", "grounds_sk")
            bundle.putString("tag_item_id", item!!.id.toString())
            (activity as? MainActivityCallback)?.replaceFragment(
                GalleryFilteredListFragment.newInstance(bundle, item!!.name),
                true, 0, 0, 0, 0
            )
        }

        this.close.setOnClickListener{
            dismiss()
        }


        traslate.setOnClickListener{
            dotranslate()
        }

        gallery_detail_share.setOnClickListener {
            // Pulse from 1.0 to 1.5 scale around the icon's centre for 200 ms; the view returns to
            // normal size when it ends.
            val animation = ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animation.duration = 200
            gallery_detail_share_img.startAnimation(animation)

            if(item != null) {
                val shareMenuDialogFragment = ShareMenuDialogFragment.newInstance()
                shareMenuDialogFragment.show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }

        gallery_detail_fav.setOnClickListener {
            if(item == null)
                return@setOnClickListener
            // The flag is toggled locally first so the icon updates at once; the server side is
            // informed only when the parent fragment is a GPSFragment.
            if(item!!.statusFav == 1)
                item!!.statusFav = 0
            else
                item!!.statusFav = 1

            gallery_detail_fav_img.setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

            val animation = ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animation.duration = 200
            gallery_detail_fav_img.startAnimation(animation)

            if(parentFragment is GPSFragment){
                val parentFragment = parentFragment as GPSFragment
                parentFragment.sendFav(item)
            }
        }
    }

    /**
     * Rebuilds every view from the shared item, on first show and after each successful download;
     * does nothing while the item is null.
     */
    private fun updateView(){
        item?.let {

            createWebView()
            name.text = item!!.name


            psc.text = item!!.number
            // The pager is shown only when the image list is non-null and non-empty, otherwise it
            // is hidden.
            if(item!!.images != null && !item!!.images.isEmpty()) {
                gps_detail_gallery_pager.visibility = View.VISIBLE
                adapter = AdvancedGalleryPagerAdapter(
                    item as GalleryProvider,
                    childFragmentManager,
                    null
                )
                gps_detail_gallery_pager.adapter = adapter

                gps_detail_page_indicator.setupWithViewPager(gps_detail_gallery_pager, true)
                // Returning false keeps the pager's own swiping intact while tapGesture sees the
                // same events.
                gps_detail_gallery_pager.setOnTouchListener(object: View.OnTouchListener{
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        tapGesture.onTouchEvent(event)
                        return false
                    }
                })

                gps_detail_gallery_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    override fun onPageSelected(position: Int) {

                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })


            }else{
                gps_detail_gallery_pager.visibility = View.GONE
            }
            address1.text = item!!.admLv2
            // Second address line joins admLv3, length and area, e.g. "A 12, B".
            address2.text = "${item!!.admLv3} ${item!!.length}, ${item!!.area}"
            // The category label is chosen from `length`: "lipan" and "pstruh" select their own
            // labels, and any other value, null included, falls back to the third.
            if(item!!.length  == "lipan")
                category.text = "Lipanový rybolov"
            else if(item!!.length  == "pstruh")
                category.text = "Pstruhový rybolov"
            else
                category.text = "Kaprový rybolov"



            gallery_detail_fav_img.setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

            // Two analytics events are logged per render, so a refresh after download logs them
            // again; country falls back to "world" and user id to 0 without a logged user.
            val bundle = Bundle()
            bundle.putString("country", item!!.country?.iso ?: "world")
            bundle.putLong("gps_id", item!!.id)
            bundle.putString("gps_category", item!!.section.analyticsId)
            bundle.putLong("user_id", (context?.applicationContext as? PritaNexApp)?.loggedUser?.id ?: 0)
            Log.d("LOG_GPS_DETAIL", item!!.section.analyticsId)
            AnalyticsUtils.logEvent(context, "gps_detail", bundle )

            val bundleCat = Bundle()
            bundleCat.putString("country", item!!.country?.iso ?: "world")
            bundleCat.putString("place", "gps_detail")
            bundleCat.putLong("gps_id", item!!.id)
            bundleCat.putLong("user_id", (context?.applicationContext as? PritaNexApp)?.loggedUser?.id ?: 0L)
            // The event name is built from the section id, e.g. section id "3" gives "gps_3".
            AnalyticsUtils.logEvent(context, "gps_" + item!!.section.id, bundleCat)

            // The user-photos button appears only when at least one tagged photo exists.
            if(item!!.taggedCount > 0){
                users_photos.visibility = View.VISIBLE
            }else{
                users_photos.visibility = View.GONE
            }
        }
    }


    /**
     * Builds a fresh WebView that replaces whatever main_content held. A null `text` renders the
     * item's first text, i.e. the original; dotranslate passes translated HTML instead.
     */
    private fun createWebView(text:String? = null) {
        val webView = NoTouchableWebView(context)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        webView.layoutParams = layoutParams
        main_content.removeAllViews()
        main_content.addView(webView)

        webView.settings.setAllowFileAccess(true)
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)

        val trans = text ?: (item!!.texts[0] as String)
        // Relative references in the generated HTML resolve against the asset folder.
        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(trans),
            "text/html; charset=utf-8",
            "UTF-8",
            null)
        webView.webViewClient = object : WebViewClient() {

            // The request-based overload delegates to the string overload so both paths follow the
            // same rules.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                return shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if(url.startsWith("gps://")){
                    Log.d("gps", url.substring(6))
                    showDetailMap(url.substring(6))
                    return true
                }
                openUrl(url)
                return true
            }
        }
        webView.setWebChromeClient(object : WebChromeClient() {})

    }


    /**
     * Hands the item and country to the next dialog through its companion fields before showing
     * it; nothing happens while fragmentManager is null.
     */
    private fun showDetailMap(gps: String){
        fragmentManager?.apply {
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = country
            GpsDistrictDetailItemDialogFragment.newInstance(gps).show(this, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; a missing handler is only logged.
     */
    private fun openUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), i, null)
        } catch (e: ActivityNotFoundException) {
            Log.w("gps", "No activity for url", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared item unless the activity is being recreated, so a later instance shown
        // without setting it skips download and rendering.
        if (activity?.isChangingConfigurations != true)
            item = null
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * First tap shows the spinner and translates the item's first text into `language` on a new
     * thread, unescapes HTML entities and rebuilds the WebView on the UI thread. A failure only
     * hides the spinner, leaving `translated` false. A second tap rebuilds with the original text
     * and resets the label.
     */
    protected fun dotranslate() {
        if(!translated){
            translate_loading.visibility = View.VISIBLE
            Thread(Runnable {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService()

                val translation = translate.translate(item!!.texts[0], Translate.TranslateOption.targetLanguage(language))
                val htmlText = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                // The fragment may have lost its activity or view while the request ran, so views
                // are touched only after these checks.
                if (activity != null && context != null && view?.findViewById<View>(R.id.traslate) != null) {
                    activity!!.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        translate_loading.visibility = View.GONE
                        createWebView(htmlText)
                        translated = true
                        traslate.text = getString(R.string.show_original)
                    }
                }
                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    Log.e("translated", "Translation failed", e)
                    activity?.runOnUiThread {
                        if (view != null)
                            translate_loading.visibility = View.GONE
                    }
                }
            }).start()
        }
        else{
            createWebView()
            traslate.text = getString(R.string.translate)
            translated = false
        }
    }
    /**
     * Both share callbacks delegate to ShareHelper and differ only in the in-app flag, true here
     * and false below.
     */
    override fun onShareInApp() {
        if(item != null) {
            ShareHelper.shareGps(item!!, requireContext(), true)
        }
    }

    override fun onShareOutApp() {
        if(item != null) {
            ShareHelper.shareGps(item!!, requireContext(), false)
        }
    }



    /**
     * Called by the full-screen gallery; jumps without animation so the pager matches its page.
     */
    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        gps_detail_gallery_pager?.setCurrentItem(currentPosition, false)
    }

    /**
     * Sends nothing unless the item, callback and context are all present; request parameters come
     * from the logged user and the item.
     */
    private fun download() {
        if (item != null && callback != null && context != null) {
            val params = Bundle()
            params.putString("lang", callback!!.language)
            params.putLong("id_user", callback!!.loggedUser.id)
            params.putLong("id", item!!.id)
            params.putString("hash", callback!!.loggedUser.hash)
            params.putString("id_category", item!!.section.id)
            params.putLong("id_user_show", callback!!.loggedUser.id)
            // Captured so a reply for an earlier item is dropped.
            val requestedId = item!!.id

            DownloadTask(context)
                .setParameters(params)
                .setCallback(object : RestCallback<GpsItem> {
                    override fun onSuccess(i: GpsItem) {
                        // E.g. a request for id 5 whose reply arrives after the shared item became
                        // id 7 is ignored.
                        if (item?.id != requestedId)
                            return
                        item = i
                        if (context != null)
                            updateView()
                    }

                    // Errors are ignored; the sheet keeps showing the cached item.
                    override fun onError(message: String?) {
                    }
                })
                .execute(GpsDetailEndpoint(callback!!.languages, GpsSection.STATE_DISTRICT,"sk", callback!!.countries))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Hosts that do not implement MainActivityCallback leave callback null, which disables
        // download().
        if (context is MainActivityCallback) {
            callback = context
        }
    }


}
