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

import kotlin.jvm.JvmStatic

import org.apache.commons.lang3.StringEscapeUtils

class GpsDistrictDetailITDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {

    /**
     * Target language for translation, read from the "language" argument in onCreate; it is an
     * empty string when the argument is absent.
     */
    private var language: String = ""

    /**
     * Toggle state for dotranslate: true while the WebView shows translated text, so the next
     * press restores the original.
     */
    private var translated = false

    /**
     * Set only when the host context implements MainActivityCallback; download returns early while
     * this is null.
     */
    private var callback: MainActivityCallback? = null
    private var adapter: AdvancedGalleryPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "") ?: ""
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback) {
            callback = context
        }
    }


    /**
     * Holds the state that a caller hands over before showing the sheet, so it lives outside any
     * single instance.
     */
    companion object {

        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailITDialogFragment {
            val fragment = GpsDistrictDetailITDialogFragment()
            val bundle = Bundle()
            bundle.putString("language", language)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Shared by every instance of this class, not kept per fragment: the caller sets it before
         * showing, download results replace it, and onDestroy clears it unless the activity is
         * changing configuration.
         */
        var item: GpsItem? = null
        /**
         * Passed on to GpsDistrictDetailItemDialogFragment in showDetailMap; nothing in this class
         * assigns it.
         */
        var country = ""
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gps_district_detail_it_dialog, container, false)
    }

    /**
     * Fed from the pager's touch listener in updateView, so a confirmed single tap opens the
     * full-screen gallery while swipes still reach the ViewPager.
     */
    private val tapGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onGalleryClick()
            return false//so the tap is not consumed
        }
    })

    private fun onGalleryClick() {
        // Requires item to be non-null and a GalleryProvider, otherwise this cast throws.
        val d: GalleryProvider = item as GalleryProvider
        val pager = requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)
        // The gallery opens at the pager's current page and reports page changes back through
        // onGalleryPagerPositionChange, which moves this pager to match.
        val dialog: AdvancedGalleryPagerDialog = AdvancedGalleryPagerDialog.newInstance(d, pager?.getCurrentItem() ?: 0)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // The download starts before updateView, so the sheet first shows the item it was given
        // and is redrawn when the fresh copy arrives.
        if (item != null) {
            download()
            updateView()
        }

        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener {
            // Navigates to the first marker, if any. The URI looks like
            // "google.navigation:q=45.4,12.3" and is limited to the Google Maps app.
            val location: LatLng = item?.gpsMarkers?.firstOrNull() ?: return@setOnClickListener
            val gmmIntentUri = Uri.parse("google.navigation:q=" + location.latitude + "," + location.longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.d("navigate", e.toString())
            }
        }

        requireView().findViewById<LinearLayout>(R.id.users_photos).setOnClickListener {
            if (item == null) {
                return@setOnClickListener
            }

            // Filter for the gallery list: category "grounds_it" and the item id as a string, so
            // id 42 becomes "42".
            val params = Bundle()
            params.putString("tag_item_category", "grounds_it")
            params.putString("tag_item_id", item!!.id.toString() + "")

            // Goes through the activity rather than the stored callback; nothing happens if the
            // activity does not implement MainActivityCallback.
            val fragment = activity as? MainActivityCallback
            fragment?.replaceFragment(GalleryFilteredListFragment.newInstance(params, item!!.name), true, 0, 0, 0, 0);
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener {
            val myAnim: Animation = ScaleAnimation(
                    1.0f,
                    1.5f,
                    1.0f,
                    1.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
            )
            myAnim.duration = 200

            requireView().findViewById<ImageView>(R.id.gallery_detail_share_img).startAnimation(myAnim)
            item?.let {
                // Before the share menu opens, item gets a fixed Country with code "it"; the menu
                // then calls back onShareInApp or onShareOutApp.
                it.country = Country(1L, "", "it", "", 0.0, 0.0, 0.0, 0.0, true, 0)
                ShareMenuDialogFragment.newInstance().show(this@GpsDistrictDetailITDialogFragment.childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener {
            if (item == null) {
                return@setOnClickListener
            }
            val render: GpsItem = item!!

            // statusFav toggles between 1 and 0, and any value other than 1 becomes 1. The icon
            // follows the new value.
            if (render.statusFav == 1) {
                render.statusFav = 0
            } else {
                render.statusFav = 1
            }
            val gallery_detail_fav_img = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
            gallery_detail_fav_img.setImageResource(if (render.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            val myAnim: Animation = ScaleAnimation(
                    1.0f,
                    1.5f,
                    1.0f,
                    1.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
            )
            myAnim.duration = 200

            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).startAnimation(myAnim)
            Log.d("parent", parentFragment?.toString() ?: "aa")
            // The change is reported only when the parent is a GPSFragment; otherwise it stays
            // local to item.
            if (parentFragment is GPSFragment) {
                val gf = parentFragment as GPSFragment
                gf.sendFav(item)
            }
        }
    }


    /**
     * Redraws every field from item and returns early when it is null. The region line joins
     * admLv1 and admLv2 with a comma, so "A" and "B" give "A, B".
     */
    private fun updateView() {
        if (item == null) {
            return
        }
        createWebView()
        requireView().findViewById<TextView>(R.id.name).text = item!!.name;
        requireView().findViewById<TextView>(R.id.psc).text = item!!.admLv1 + ", " + item!!.admLv2
        // Without images the pager is hidden, and no adapter or touch handling is set up for it.
        if (item!!.images == null || item!!.images.isEmpty()) {
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).setVisibility(View.GONE)
        } else {
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).setVisibility(View.VISIBLE)

            // A new adapter is built on each redraw, so downloaded images replace the earlier
            // ones.
            adapter = AdvancedGalleryPagerAdapter(item as GalleryProvider, childFragmentManager, null)
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).adapter = adapter
            requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager), true)
            // Returning false lets the ViewPager still handle every event after the gesture
            // detector has seen it.
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).setOnTouchListener { _, event ->
                tapGesture.onTouchEvent(event)
                false
            }

            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }
            })

        }
        val gallery_detail_fav_img = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
        gallery_detail_fav_img.setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

        // The tagged-photos entry shows only when taggedCount is positive.
        if (item!!.taggedCount > 0) {
            requireView().findViewById<LinearLayout>(R.id.users_photos).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<LinearLayout>(R.id.users_photos).setVisibility(View.GONE)
        }
    }


    /**
     * Each call swaps in a fresh WebView inside main_content. A null text means the original
     * description, which is the first entry of item.texts, or an empty string when item or texts
     * is null.
     */
    private fun createWebView(text: String? = null) {
        val mMapWebView = NoTouchableWebView(context)
        mMapWebView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(mMapWebView)

        mMapWebView.settings.allowFileAccess = true
        mMapWebView.settings.allowFileAccessFromFileURLs = false
        mMapWebView.settings.allowUniversalAccessFromFileURLs = false
        val desc: String = text ?: item?.texts?.get(0) ?: ""
        // With the asset folder as base URL, relative references in the DistrictHtml output
        // resolve against the app's assets; file access is on, while file-URL cross access stays
        // off.
        mMapWebView.loadDataWithBaseURL(
                "file:///android_asset/",
                DistrictHtml.create(desc),
                "text/html; charset=utf-8",
                "UTF-8",
                null
        )
        // Every link tap is intercepted and returns true, so the WebView never navigates by
        // itself. The request-based overload hands its URL to the string overload.
        mMapWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                return shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                if (url.startsWith("gps://")) {
                    Log.d("gps", url.substring(6))
                    showDetailMap(url.substring(6))
                } else {
                    openUrl(url)
                }
                return true
            }

        }
        mMapWebView.webChromeClient = WebChromeClient()
    }

    /**
     * Hands item and country to the next sheet through its companion fields, then shows it on this
     * fragment's own manager rather than as a child. Nothing opens when that manager is null.
     */
    private fun showDetailMap(gps: String) {
        val fm = fragmentManager
        if (fm != null) {

            GpsDistrictDetailItemDialogFragment.item = item;
            GpsDistrictDetailItemDialogFragment.country = country
            GpsDistrictDetailItemDialogFragment.newInstance(gps).show(fm, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    private fun openUrl(link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            // When no app can handle the link, the error is only logged.
            ContextCompat.startActivity(requireContext(), intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", e.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the shared item across a rotation so the recreated sheet can redraw it; in every
        // other case it is dropped when this sheet is destroyed.
        if (activity?.isChangingConfigurations != true) {
            item = null
        }
    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * On the first press, the translation is fetched off the main thread while a spinner shows. On
     * the next press, the original text is rebuilt and the button label goes back to "translate".
     */
    protected fun dotranslate() {
        if (!translated) {
            // Without a first text, nothing happens and the spinner stays hidden.
            val txt = item?.texts?.get(0) ?: return

            requireView().findViewById<ProgressBar>(R.id.translate_loading).setVisibility(View.VISIBLE)
            val thread = Thread(Runnable {

                val translation = try {
                    val translate = TranslateOptions.newBuilder().setApiKey(
                            "YOUR_API_KEY"
                    ).build().getService();
                    translate.translate(
                            txt, Translate.TranslateOption.targetLanguage(
                            language
                    )
                    )
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.setVisibility(View.GONE)
                    }
                    return@Runnable
                }
                // The service returns HTML-escaped text, so "&amp;" becomes "&" before it is
                // rendered again as HTML.
                val translatedText = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText())
                // The fragment may have been detached while the request ran, so the result is
                // dropped without an activity, context or button. The UI block checks the view
                // again because it may be gone before the block runs.
                if (activity == null || context == null || view?.findViewById<Button>(R.id.traslate) == null)
                    return@Runnable
                activity!!.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    requireView().findViewById<ProgressBar>(R.id.translate_loading).setVisibility(View.GONE)
                    createWebView(translatedText)
                    // The flag flips only after the translated text is on screen.
                    translated = true
                    (view?.findViewById<Button>(R.id.traslate) as Button).text = getString(R.string.show_original)
                }

                Log.d("translated", translation.getTranslatedText());
            })
            thread.start()
        } else {
            createWebView()
            (view?.findViewById<Button>(R.id.traslate) as Button).text = getString(R.string.translate)
            translated = false
        }
    }

    override fun onShareInApp() {
        // The boolean tells ShareHelper whether to share inside the app; onShareOutApp passes
        // false for the same item.
        item?.let { ShareHelper.shareGps(it, requireContext(), true) }
    }

    override fun onShareOutApp() {
        item?.let { ShareHelper.shareGps(it, requireContext(), false) }
    }

    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        // Keeps this pager in step with the full-screen gallery, jumping without animation.
        val gPager = requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)
        gPager?.setCurrentItem(currentPosition, false)
    }

    /**
     * Needs item, callback and context, and does nothing otherwise. It sends the item id, its
     * section id and the logged-in user's id and hash, in the callback's language.
     */
    private fun download() {
        if (item == null || callback == null || context == null)
            return
        val render: GpsItem = item!!
        val callback = callback!!
        val params: Bundle = Bundle()
        params.putString("lang", callback.language)
        params.putLong("id_user", callback.loggedUser.id)
        params.putLong("id", render.id)
        params.putString("hash", callback.loggedUser.hash)
        params.putString("id_category", render.section.id)
        params.putLong("id_user_show", callback.getLoggedUser().id)
        // onError ignores failures, so the item already shown stays on screen.
        val task = DownloadTask(context).setParameters(params).setCallback(object : RestCallback<GpsItem> {
            override fun onSuccess(loadedItem: GpsItem) {
                // A late answer for a district no longer shown is dropped.
                if (item?.id != loadedItem.id) return
                item = loadedItem
                if (context != null) {
                    updateView()
                }
            }

            override fun onError(message: String?) {
            }
        })
        // The endpoint asks for the district section with the fixed country code "it".
        task.execute(GpsDetailEndpoint(callback.languages, GpsSection.STATE_DISTRICT, "it", callback.countries))
    }
}
