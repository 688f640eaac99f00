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
import cz.pritanex.pritanex.util.GalleryProvider
import cz.pritanex.pritanex.util.ShareHelper
import cz.pritanex.pritanex.view.NoTouchableWebView

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Bottom sheet showing one Hungarian district ground: its HTML text, an image gallery, navigation, a
 * favourite toggle, sharing and translation. The item to show is passed through the companion's
 * item field, not through arguments.
 */
class GpsDistrictDetailHUDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {
    /**
     * Shared by every instance and kept outside the fragment's saved state; item is read by
     * rendering, buttons, sharing and download, and country is handed on unchanged to the nested
     * map dialog.
     */
    companion object {
        var item: GpsItem? = null
        var country: String = ""

        /**
         * The language goes into arguments, so unlike item it survives recreation; dotranslate
         * uses it as the target language.
         */
        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailHUDialogFragment {
            val fragment = GpsDistrictDetailHUDialogFragment()
            val args = Bundle()
            args.putString("language", language)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var language: String
    /**
     * True while the WebView shows translated text; dotranslate uses it to choose between
     * translating and restoring, and the translate button's label follows it.
     */
    private var translated = false


    /**
     * Built lazily on the first pager touch, when a context is certain to exist. Only a confirmed
     * single tap opens the gallery, so swipes and double taps do not; returning false leaves the
     * event to other handlers.
     */
    private val tapGesture by lazy {
        GestureDetector(requireContext(),
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    onGalleryClick()
                    return false
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument leaves an empty language string.
        language = arguments?.getString("language", "") ?: ""

        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // A transparent window lets the sheet layout's own shape and background show.
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(android.graphics.Color.TRANSPARENT)
        )
    }


    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_detail_hu_dialog, parent, false)
    }

    private fun onGalleryClick() {
        // The cast requires the shown item to implement GalleryProvider. The full-screen gallery
        // opens on the page shown now, or page 0 without a pager, and reports page changes back
        // through onGalleryPagerPositionChange.
        val galleryProvider = item as GalleryProvider
        val gallery: ViewPager? = requireView().findViewById(R.id.gps_detail_gallery_pager)
        val position = gallery?.currentItem ?: 0

        val dialog = AdvancedGalleryPagerDialog.newInstance(galleryProvider, position)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parent = view.getParent()
        // Clears the bottom sheet container's own background, which would otherwise show around
        // the layout.
        if (parent is View) {
            (parent as View?)!!.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }

        // Without an item nothing is rendered or requested, and the view keeps its layout
        // defaults.
        item?.let {
            download()
            updateView()
        }

        requireView().findViewById<LinearLayout>(R.id.navigate)?.setOnClickListener {
            // Only the first marker is used: a marker at latitude 47.5 and longitude 19.04 gives
            // "google.navigation:q=47.5,19.04". The intent is bound to the Maps package, so
            // without that app the exception is just logged.
            val marker = item?.gpsMarkers?.firstOrNull() ?: return@setOnClickListener
            val gmmIntentUri = Uri.parse("google.navigation:q=" + marker.latitude + "," + marker.longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.d("navigate", gmmIntentUri.toString())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.users_photos)?.setOnClickListener {
            if (item == null) return@setOnClickListener
            // Opens the users' photos filtered to category "grounds_hu" and this item's id as a
            // string, replacing the current fragment through the host activity; a host that is not
            // MainActivityCallback ignores the tap.
            val b = Bundle()
            b.putString("tag_item_category", "grounds_hu")
            b.putString("tag_item_id", item!!.id.toString() + "")
            if (activity is MainActivityCallback) {
                (activity as MainActivityCallback)?.replaceFragment(
                        GalleryFilteredListFragment.newInstance(b, item!!.name),
                        true, 0, 0, 0, 0
                )
            }
        }


        requireView().findViewById<ImageButton>(R.id.close)?.setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.traslate)?.setOnClickListener {
            dotranslate()
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share)?.setOnClickListener {
            // Grows the icon to 1.5 times around its centre over 200 ms; without fillAfter it
            // snaps back when the animation ends.
            val anim = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
            anim.duration = 200L
            requireView().findViewById<ImageView>(R.id.gallery_detail_share_img)?.startAnimation(anim)
            // Tags the item with the "hu" country before the share menu opens. The actual share
            // happens in onShareInApp or onShareOutApp.
            item?.setCountry(Country(1, "", "hu", "", 0.0, 0.0, 0.0, 0.0, true, 0))
            item?.let {
                ShareMenuDialogFragment.newInstance().show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav)?.setOnClickListener {
            if (item == null) {
                return@setOnClickListener
            }
            // Toggles 1 to 0 and any other value to 1, and the icon follows. The local item
            // changes in every case, but only a GPSFragment parent is told through sendFav.
            if (item!!.statusFav == 1) {
                item!!.statusFav = 0
            } else {
                item!!.statusFav = 1
            }
            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)?.setImageResource(
                    if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow
            )
            val anim = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
            anim.duration = 200L
            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)?.startAnimation(anim)
            if (parentFragment is GPSFragment) {
                (parentFragment as? GPSFragment)?.sendFav(item)
            }
        }
    }

    /**
     * Rebuilds everything from item: text, name, gallery, favourite icon and photo link. It runs
     * after the first render and after each successful download, and each time installs a new
     * gallery adapter.
     */
    private fun updateView() {
        if (item == null) return

        createWebView()
        requireView().findViewById<TextView>(R.id.name)?.text = item!!.name

        if (item!!.images != null && !item!!.images.isEmpty()) {
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.visibility = View.VISIBLE
            adapter = AdvancedGalleryPagerAdapter(item, childFragmentManager, null)
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.adapter = adapter
            requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator)?.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager), true)
            // The touch listener returns false, so the pager still swipes while tapGesture only
            // watches for single taps.
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.setOnTouchListener({ _, event ->
                tapGesture.onTouchEvent(event)
                false
            })
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } else {
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)?.setImageResource(
                if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow
        )

        // The users' photos entry is shown only when at least one tagged photo exists; taggedCount
        // must not be null here.
        if (item?.taggedCount!! > 0) {
            requireView().findViewById<LinearLayout>(R.id.users_photos)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.users_photos)?.visibility = View.GONE
        }
    }

    private fun createWebView(override: String? = null) {
        // The new WebView replaces whatever main_content held, with width match_parent and height
        // wrap_content (-1 and -2). Its HTML comes from override when given, otherwise from the
        // item's first text, otherwise from an empty string. The asset base URL lets relative
        // references resolve against the app's assets.
        val wv = NoTouchableWebView(context)
        val params = FrameLayout.LayoutParams(-1, -2)
        wv.setLayoutParams(params)
        requireView().findViewById<FrameLayout>(R.id.main_content)?.removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content)?.addView(wv)
        wv.settings.setAllowFileAccess(true)
        wv.settings.setAllowFileAccessFromFileURLs(false)
        wv.settings.setAllowUniversalAccessFromFileURLs(false)
        wv.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(override ?: (item?.texts?.get(0)) ?: ""), "text/html; charset=utf-8", "UTF-8", null)

        wv.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return shouldOverrideUrlLoading(view, request?.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                return if (url.startsWith("gps://")) {
                    Log.d("gps", url.substring(6))
                    showDetailMap(url.substring(6))
                    true
                } else {
                    openUrl(url)
                    true
                }
            }
        }

        wv.setWebChromeClient(WebChromeClient())
    }

    private fun showDetailMap(gps: String) {
        // The nested dialog takes item and country through its own companion fields, set just
        // before it is shown in the same fragment manager as this sheet; a detached sheet shows
        // nothing.
        fragmentManager?.let {
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = country
            GpsDistrictDetailItemDialogFragment.newInstance(gps).show(it, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    private fun openUrl(url: String) {
        // A URL that no installed app can open is only logged.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), browserIntent, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", url)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // During a configuration change item is kept so the recreated sheet can render it again;
        // after a real dismissal it is cleared, and the next show needs a new item.
        if (activity?.isChangingConfigurations != true) {
            item = null
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The first call shows the spinner and translates the item's first text on a new thread,
     * unescaping HTML entities in the result. The second call rebuilds the original text and
     * resets the label and flag.
     */
    protected fun dotranslate() {
        if (!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.VISIBLE
            Thread(Runnable {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService()
                val translation = translate.translate(item!!.texts[0] as String, Translate.TranslateOption.targetLanguage(language))
                var category: String? = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText())
                // The UI work runs only while the fragment is still attached and the button still
                // exists; the posted block checks the view again, because it may be gone by the
                // time it runs.
                if (activity != null && getContext() != null && this@GpsDistrictDetailHUDialogFragment.getView()?.findViewById<Button>(R.id.traslate) != null) {
                    activity!!.runOnUiThread(Runnable {
                        if (view == null) return@Runnable
                        requireView().findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                        createWebView(category)
                        translated = true
                        requireView().findViewById<Button>(R.id.traslate)?.text = getString(R.string.show_original)
                    })
                }
                Log.d("translated", translation.getTranslatedText())
                } catch (e: Exception) {
                    Log.d("translated", e.toString())
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }).start()
        } else {
            createWebView()
            requireView().findViewById<Button>(R.id.traslate)?.text = getString(R.string.translate)
            translated = false
        }
    }

    override fun onShareInApp() {
        // The flag tells ShareHelper whether to share inside the app (true) or to other apps
        // (false).
        item?.also{ ShareHelper.shareGps(it, requireContext(), true) }
    }

    override fun onShareOutApp() {
        item?.also{ ShareHelper.shareGps(it, requireContext(), false) }
    }

    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        // Follows the full-screen gallery's page without animating.
        requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.setCurrentItem(currentPosition, false)
    }

    private var adapter: AdvancedGalleryPagerAdapter? = null

    private fun download() {
        // The request needs the host callback for language, user and filters; without an item, a
        // host or a context nothing is sent. id_user and id_user_show both carry the logged-in
        // user's id.
        if (item == null || callback == null || context == null) return

        val params = Bundle()
        params.putString("lang", callback!!.language)
        // Assumes a logged-in user. loggedUser must be non-null here.
        params.putLong("id_user", callback!!.loggedUser!!.id)
        params.putLong("id", item!!.id)
        params.putString("hash", callback!!.loggedUser!!.hash)
        params.putString("id_category", item!!.section.id)
        params.putLong("id_user_show", callback!!.loggedUser!!.id)

        val task = DownloadTask(context)
            .setParameters(params)
            .setCallback(object : RestCallback<GpsItem> {
                override fun onSuccess(i: GpsItem?) {
                    // A late answer for a district no longer shown is dropped.
                    if (item?.id != i?.id) return
                    // The server copy replaces the shared item, and the view is rebuilt only while
                    // the fragment is still attached.
                    item = i

                    if (context != null) {
                        updateView()
                    }
                }

                // Errors are ignored, and the item shown before stays on screen.
                override fun onError(message: String?) {
                }
            })

        // The district state section for country "hu" is always requested.
        task.execute(GpsDetailEndpoint(callback!!.languages, GpsSection.STATE_DISTRICT, "hu", callback!!.countries))
    }

    /**
     * Set only when the host activity implements MainActivityCallback; otherwise download never
     * runs.
     */
    private var callback: MainActivityCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback) {
            callback = context
        }
    }

}
