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
import androidx.fragment.app.DialogFragment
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
import cz.pritanex.pritanex.util.ShareHelper
import cz.pritanex.pritanex.view.NoTouchableWebView

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Implements the share-menu listener so the child share dialog can call back here, and the
 * gallery-position callback so the full-screen gallery can move the inline pager to the last page
 * viewed there.
 */
class GpsDistrictDetailRoDialogFragment : BottomSheetDialogFragment() , ShareMenuDialogFragment.ShareMenuListener,
    AdvancedGalleryPagerPositionCallback {
    /**
     * Built in updateView only when the item has images, so it stays null for an item without
     * them.
     */
    private var adapter: AdvancedGalleryPagerAdapter? = null
    /**
     * Set only when the host activity implements MainActivityCallback; download returns early
     * while it is null.
     */
    private var callback: MainActivityCallback? = null

    /**
     * Target language code for translation, taken from the "language" argument; a missing argument
     * gives an empty string.
     */
    private lateinit var language: String
    /**
     * True while the web view shows translated text; dotranslate uses it to choose between
     * fetching a translation and restoring the original.
     */
    private var translated = false;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "") ?: ""

        // Called in onCreate, before the dialog is created, so the custom theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_detail_ro_dialog, container, false)
    }

    private fun onGalleryClick() {
        val pager = requireView().findViewById<ViewPager?>(R.id.gps_detail_gallery_pager)
        // Opens the full-screen gallery at the inline pager's current page, or at 0 if the pager
        // is missing, and registers this fragment to be told the final page.
        AdvancedGalleryPagerDialog.newInstance(item, pager?.currentItem ?: 0).also { dialog->
            dialog.show(childFragmentManager, dialog.javaClass.simpleName)
            dialog.setPositionChangeListener(this)
        }

    }

    /**
     * Separates single taps from swipes on the pager, so only a confirmed tap opens the
     * full-screen gallery.
     */
    private val tapGesture = GestureDetector(
        context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                onGalleryClick()
                return false
            }
        })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? View)?.apply {
            this.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // Nothing is drawn or downloaded when no item was set; otherwise the cached copy is drawn
        // and the download redraws it later.
        item?.also {
            download()
            updateView()
        }
        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener {
            // Only the first marker is used, and only if it is a LatLng; in any other case the tap
            // does nothing.
            val marker = item?.gpsMarkers?.firstOrNull() as? LatLng ?: return@setOnClickListener
            // The navigation URI carries latitude and longitude separated by a comma. setPackage
            // limits it to the Maps app, so when that app is missing the ActivityNotFoundException
            // is caught and only logged.
            val gmmIntentUri = Uri.parse("google.navigation:q=${marker.latitude},${marker.longitude}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.d("navigate", e.toString())
            }
        }
        requireView().findViewById<LinearLayout>(R.id.users_photos).setOnClickListener {
            if (item == null) return@setOnClickListener
            val bundle = Bundle()
            // The category "grounds_ro" and the item id select the photos tagged with this item.
            bundle.putString("tag_item_category", "grounds_ro")
            bundle.putString("tag_item_id", item!!.id.toString())
            val callback:MainActivityCallback? = activity as? MainActivityCallback
            callback?.let { it ->
                it.replaceFragment(GalleryFilteredListFragment.newInstance(bundle, item!!.name), true, 0, 0, 0, 0)
            }
        }

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
           dotranslate()
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener {
            // Grows the icon to 150% around its centre over 200 ms; no fill-after is set, so it
            // springs back to normal size.
            val scale = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f )
            scale.duration = 200L
            requireView().findViewById<ImageView>(R.id.gallery_detail_share_img).startAnimation(scale);

            if (item != null) {
                // Gives the item a Country with code "ro" before the menu opens, because the share
                // callbacks pass this same item to ShareHelper.
                item?.country = Country(1L, "", "ro", "", 0.0,0.0,0.0,0.0,true, 0)
                ShareMenuDialogFragment.newInstance().show(childFragmentManager,
                    ShareMenuDialogFragment::class.java.simpleName);
            }
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener {
            val it = item ?: return@setOnClickListener
            // Flips 1 to 0 and any other value to 1. The icon changes at once, and the parent is
            // told only when it is a GPSFragment.
            it.statusFav =  if (it.statusFav == 1) 0 else 1
            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).setImageResource(if (it.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

            val scale = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f )
            scale.duration = 200L
            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).startAnimation(scale)
            (parentFragment as? GPSFragment)?.apply {
                this.sendFav(GpsDistrictDetailRoDialogFragment.item)
            }
        }

    }

    /**
     * Redraws everything from the shared item. It runs on view creation and again after each
     * successful download, so every call builds a new web view and a new gallery adapter.
     */
    private fun updateView() {
        item?.also {
            createWebView()
            requireView().findViewById<TextView>(R.id.name).text = it.name
            // gallery

            if (it.images.isNullOrEmpty().not()) {
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.VISIBLE
                adapter = AdvancedGalleryPagerAdapter(it, childFragmentManager, null)

                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).adapter = adapter
                requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator).setupWithViewPager(requireView().findViewById(R.id.gps_detail_gallery_pager), true)
                // Passes each touch to the tap detector and returns false, so the pager still gets
                // the event and can scroll.
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).setOnTouchListener { _, event -> tapGesture.onTouchEvent(event); false }
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).addOnPageChangeListener(
                    object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        override fun onPageSelected(position: Int) {
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                        }
                    }
                )

            } else {
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.GONE
            }

            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).setImageResource(if (it.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            // The tagged-photos link is shown only when at least one photo is tagged.
            if (it.taggedCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.GONE
            }

        }

    }

    /**
     * A null text shows the item's first text, the original; dotranslate passes the translated
     * text instead. Removing all views first keeps a single web view in the container.
     */
    private fun createWebView(text: String? = null) {

        val webView = NoTouchableWebView(context);
        webView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)

        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false

        // A null text and null texts both end as an empty string passed to DistrictHtml.create.
        val c = text ?: item?.texts?.get(0)
        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(c ?: ""),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        // Every link is intercepted and true is returned, so the web view itself never navigates
        // away from the generated page.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean
            {
                // The request-based overload passes on to the string overload, so old and new
                // WebView versions follow the same rules.
                return shouldOverrideUrlLoading(view, request.url.toString());
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("gps://")) {
                    Log.d("gps", url.substring(6))
                    showDetailMap(url.substring(6))
                    return true
                }
                openUrl(url)

                return true
            }
        }

       webView.setWebChromeClient(WebChromeClient())
    }

    /**
     * Hands the item and country to the nested dialog through its static fields before creating
     * it, and shows it on this fragment's own manager, not the child manager.
     */
    private fun showDetailMap(gps: String) {
        fragmentManager?.apply {
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = GpsDistrictDetailRoDialogFragment.country
            GpsDistrictDetailItemDialogFragment.newInstance(gps)
                .show(this, GpsDistrictDetailItemDialogFragment::class.java.simpleName);
        }
    }

    /**
     * When no app can open the URL, the ActivityNotFoundException is caught and only logged.
     */
    private fun openUrl(url: String) {
        val uris = Uri.parse(url)
        val intents = Intent(Intent.ACTION_VIEW, uris)
        try {
            ContextCompat.startActivity(requireContext(), intents, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", e.toString())
        }
    }

    /**
     * item and country act as shared static state: a caller sets them, then shows a fragment from
     * newInstance.
     */
    companion object {
        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailRoDialogFragment {
            val fragment = GpsDistrictDetailRoDialogFragment()
            val bundle = Bundle()
            bundle.putString("language", language)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Shared by every instance; replaced by download results and cleared in onDestroy unless
         * the activity is recreating.
         */
        var item: GpsItem? = null

        var country: String = ""
    }

    override fun onDestroy() {
        super.onDestroy();
        // Drops the shared item so a later dialog does not show stale data. It is kept while the
        // activity is recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop();
    }

    /**
     * The translate call uses the network, so it runs on a plain thread and posts view changes
     * back through runOnUiThread.
     */
    protected  fun dotranslate() {
        if (!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            Thread {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY")
                    .build()
                    .service


                val translation = translate.translate(
                    item!!.texts!![0],
                    Translate.TranslateOption.targetLanguage(language)
                )
                // The translated text comes back with HTML entities, so "&amp;" must become "&"
                // before it is rendered.
                val translatedText = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                // Posts the result only while the fragment is still attached with its view; the
                // posted block checks the view again because it may be gone when the block runs.
                if ( this@GpsDistrictDetailRoDialogFragment.activity != null &&  this@GpsDistrictDetailRoDialogFragment.context!= null && this@GpsDistrictDetailRoDialogFragment.view?.findViewById<Button>(R.id.traslate) != null) {
                    this@GpsDistrictDetailRoDialogFragment.activity?.runOnUiThread {
                        val v = this@GpsDistrictDetailRoDialogFragment.view ?: return@runOnUiThread
                        v.findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                        createWebView(translatedText)
                        // Set only after the translated text is shown, so the next press restores
                        // the original.
                        translated = true
                        v.findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                    }
                }
                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    this@GpsDistrictDetailRoDialogFragment.activity?.runOnUiThread {
                        this@GpsDistrictDetailRoDialogFragment.view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }.start()
        } else {
            // Rebuilds the web view from the item's original text and resets the button label.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }

    override fun onShareInApp() {
        item?.let {
            ShareHelper.shareGps(it, requireContext(),true)
        }
    }

    override fun onShareOutApp() {
        item?.let {
            ShareHelper.shareGps(it, requireContext(),false)
        }
    }

    /**
     * Passing false jumps straight to the page with no scroll animation.
     */
    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        val pager = requireView().findViewById<ViewPager?>(R.id.gps_detail_gallery_pager)
        pager?.setCurrentItem(currentPosition, false)
    }

    /**
     * Needs an item, an attached context and the activity callback; without any of them no request
     * is sent.
     */
    private fun download() {
        if(item == null || callback == null || context == null) {
            return
        }
        val params = Bundle()
        params.putString(
            "lang",
            callback!!.language
        )
        // The logged-in user's id and hash go with the request, and the same id is also sent as
        // id_user_show.
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putLong("id", item!!.id!!)
        params.putString(
            "hash",
            callback!!.loggedUser.hash
        )
        // The category comes from the item's section id.
        params.putString("id_category", item!!.section.id)
        params.putLong("id_user_show", callback!!.loggedUser.id)


        DownloadTask(context)
            .setParameters(params)
            .setCallback(object: RestCallback<GpsItem> {
                override fun onSuccess(data: GpsItem) {
                    // The downloaded detail replaces the shared item and the view is redrawn, only
                    // if the fragment is still attached.
                    if (context != null) {
                        item = data
                        updateView()
                    }
                }
                // Errors are ignored, so the cached item stays on screen.
                override fun onError(errorMessage: String) {
                }
            })


            .execute(GpsDetailEndpoint(callback!!.getLanguages(), GpsSection.STATE_DISTRICT, "ro", callback!!.countries ))
    }

    /**
     * The host activity becomes the callback only if it implements MainActivityCallback; otherwise
     * callback stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback) {
            callback = context
        }
    }
}
