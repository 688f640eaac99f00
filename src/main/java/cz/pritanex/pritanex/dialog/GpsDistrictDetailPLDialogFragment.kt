/*
 * Shows a bottom sheet with details of one Polish district: its name, address, administrative
 * area, an optional photo gallery and an HTML text in a WebView, plus actions to navigate, share,
 * save as favourite, browse users' photos and translate the text. The item comes from the
 * companion's shared `item`, which must be set before the sheet is shown; `onViewCreated` renders
 * it and starts `download`, whose answer replaces the shared item and renders again. Translation
 * runs on a background thread and posts back to the UI thread to rebuild the WebView with the
 * translated text. Links in the text either open a map detail dialog or an external app.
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
import android.view.View.GONE
import android.view.View.VISIBLE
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
 * Also acts as the share menu listener and as the receiver of page changes from the full-screen
 * gallery dialog it opens.
 */
class GpsDistrictDetailPLDialogFragment : BottomSheetDialogFragment(),
    ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {
    private var adapter: AdvancedGalleryPagerAdapter? = null
    /**
     * Target language for translation, read from the fragment arguments; it is "" when none was
     * given.
     */
    private var language: String = ""
    /**
     * Set in onAttach only when the host activity implements MainActivityCallback; while it is
     * null, download does nothing.
     */
    private var callback: MainActivityCallback? = null
    /**
     * The language has to be read here so that it is ready before the translate button can be
     * pressed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        language = arguments?.getString(PARAM_LANGUAGE, "") ?: ""

        setStyle(
            BottomSheetDialogFragment.STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    }

    /**
     * Runs after the dialog window exists, so the window background can be made transparent here.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gps_district_detail_pl_dialog, container, false)
    }

    /**
     * Opens the full-screen gallery at the slide the pager currently shows, or at 0 without a
     * pager. The cast requires the shared item to be a GalleryProvider. The dialog reports its
     * position back through onGalleryPagerPositionChange.
     */
    private fun onGalleryClick() {
        val galleryProvider = item as GalleryProvider
        val currentSlide =
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.currentItem ?: 0
        val dialog = AdvancedGalleryPagerDialog.newInstance(galleryProvider, currentSlide)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)
    }

    /**
     * Tells a single tap apart from the start of a swipe, so only a confirmed tap opens the
     * gallery.
     */
    private val tapGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onGalleryClick()

            return false
        }
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Without a shared item, only the listeners are set and every view keeps its layout
        // defaults.
        if (item != null) {
            download()

            updateView()
        }

        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener {
            // Navigation targets the first GPS marker; without an item or a marker nothing
            // happens.
            item?.gpsMarkers?.firstOrNull()?.let { gpsPoint ->
                val uri = Uri.parse("google.navigation:q=${gpsPoint.latitude},${gpsPoint.longitude}")
                val mapIntent = Intent(Intent.ACTION_VIEW, uri)
                mapIntent.setPackage("com.google.android.apps.maps");

                try {
                    startActivity(mapIntent)
                } catch (e: ActivityNotFoundException) {
                    Log.e("navigate", "no maps app", e)
                }
            }
        }
        // Opens the list of users' photos tagged with this district, filtered by the category
        // "grounds_pl" and the item id.
        requireView().findViewById<LinearLayout>(R.id.users_photos).setOnClickListener {
            val item = item ?: return@setOnClickListener

            val args = Bundle().apply {
                putString("tag_item_category", "grounds_pl")
                putString("tag_item_id", "${item.id}")
            }
            (activity as? MainActivityCallback)?.replaceFragment(
                GalleryFilteredListFragment.newInstance(args, item.name),
                true,
                0,
                0,
                0,
                0
            )
        }

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }
        // Before the share menu opens, the shown item's country is set to a fixed Country with
        // code "pl", so sharing treats the district as Polish.
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener {
            (requireView().findViewById<ImageView>(R.id.gallery_detail_share_img)).startAnimation(
                ScaleAnimation(
                    1.0f,
                    1.5f,
                    1.0f,
                    1.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                ).apply { duration = 200 }
            )

            item?.run {
                country = Country(
                    (1).toLong(),
                    "",
                    "pl",
                    "",
                    (0.0),
                    (0.0),
                    (0.0),
                    (0.0),
                    true,
                    0
                )
                ShareMenuDialogFragment.newInstance()
                    .show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }

        // Toggles the favourite flag on the shared item and then updates the icon. When there is
        // no item, the click is ignored.
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener {
            item?.run {
                // Only 1 counts as saved. 1 becomes 0, and any other value, such as 0 or 2,
                // becomes 1.
                statusFav = when (statusFav) {
                    1 -> 0
                    else -> 1
                }
            } ?: return@setOnClickListener

            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
                .setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            (requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)).startAnimation(
                ScaleAnimation(
                    1.0f,
                    1.5f,
                    1.0f,
                    1.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                ).apply { duration = 200 }
            )

            var parent = parentFragment
            Log.d("parent", parent?.toString() ?: "aa")

            // The new state goes to the parent only when that parent is a GPSFragment; otherwise
            // the change stays local to the item.
            if (parent is GPSFragment)
                parent.sendFav(item)
        }
    }

    /**
     * Fills every view from the shared item and rebuilds the WebView with the original text. It
     * runs on first display and again after each successful download.
     */
    private fun updateView() {
        item?.run {
            createWebView()

            requireView().findViewById<TextView>(R.id.name).text = name
            requireView().findViewById<TextView>(R.id.psc).text = address

            // The pager shows only when there is at least one image; with null or empty images it
            // is hidden, and no adapter or listeners are attached.
            if (images != null && images!!.size > 0) {
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.visibility = VISIBLE
                adapter = AdvancedGalleryPagerAdapter(this, childFragmentManager, null)
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.adapter = adapter
                requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator)
                    .setupWithViewPager(requireView().findViewById(R.id.gps_detail_gallery_pager), true)
                // The touch listener returns false, so the pager still handles the same events and
                // swiping keeps working while taps reach the gesture detector.
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)
                    .setOnTouchListener { _, event ->
                        tapGesture.onTouchEvent(event)

                        false
                    }
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)
                    .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        override fun onPageSelected(position: Int) {
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                        }
                    })
            } else {
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.visibility = GONE
            }
            requireView().findViewById<TextView>(R.id.address1).text = admLv2

            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).run {
                this.setImageResource(
                    if (item!!.statusFav == 1)
                        R.drawable.ic_save_hoover_blue
                    else
                        R.drawable.ic_save_shadow
                )
            }

            // The users' photos entry shows only when at least one tagged photo exists.
            if (taggedCount > 0)
                requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = VISIBLE
            else
                requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = GONE
        }
    }

    /**
     * Builds a new WebView each time and swaps it into main_content, so only one text is ever
     * shown. The text shown is the given text when there is one, otherwise the item's first text,
     * otherwise "".
     */
    private fun createWebView(text: String? = null) {
        val contentView: WebView = NoTouchableWebView(context)
        contentView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(contentView)

        contentView.settings.allowFileAccess = false
        contentView.settings.allowFileAccessFromFileURLs = false
        contentView.settings.allowUniversalAccessFromFileURLs = false

        // The assets base URL lets relative references in the HTML from DistrictHtml resolve
        // against the app's assets.
        contentView.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(text ?: item?.texts?.get(0) ?: ""), "text/html; charset=utf-8", "UTF-8", null)

        contentView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("gps://")) {
                    Log.d("gps", url.substring(6, url.length))
                    showDetailMap(url.substring(6, url.length))
                } else {
                    openUrl(url)
                }

                // Returning true means the WebView never loads a clicked link itself.
                return true
            }
        }
        contentView.webChromeClient = WebChromeClient()
    }

    /**
     * Hands the item and the companion's country string to the detail dialog through its shared
     * fields before showing it with the given coordinates. Without a fragment manager, nothing is
     * shown.
     */
    private fun showDetailMap(gps: String) {
        val fm = fragmentManager
        if (fm != null) {
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = country

            GpsDistrictDetailItemDialogFragment.newInstance(gps)
                .show(fm, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    /**
     * A missing app for the URL is only logged, so the click does nothing.
     */
    private fun openUrl(url: String) {
        try {
            ContextCompat.startActivity(
                requireContext(),
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                ), null
            )
        } catch (e: ActivityNotFoundException) {
            Log.e("openUrl", "no app for $url", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Kept while the activity is recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * Whether the WebView currently shows the translated text; the translate button switches on
     * this flag.
     */
    private var translated = false
    /**
     * On the first press it translates the item's first text into `language`; on the next press it
     * restores the original text. The flag and the button label change only after a translation
     * has been shown, so a failed attempt leaves both untouched.
     */
    protected fun dotranslate() {
        if (!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = VISIBLE
            // The translation service call is a blocking network request, so it runs off the main
            // thread.
            Thread {
              try {
                val translate = TranslateOptions.newBuilder()
                    .setApiKey("YOUR_TRANSLATE_API_KEY")!!.build()!!
                    .service!!;
                val text = item?.texts!!.get(0)

                val translation = translate.translate(
                    text,
                    Translate.TranslateOption.targetLanguage(language)
                )

                // The translated text comes back with HTML entities such as &amp;. They are turned
                // back into characters before the text is wrapped by DistrictHtml.
                val translatedText = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                // By the time the answer arrives, the fragment may be detached. These checks and
                // the view check inside the posted block keep the UI update from touching a view
                // that is gone.
                if (activity != null && context != null && requireView().findViewById<Button>(R.id.traslate) != null) {
                    activity!!.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = GONE
                        createWebView(translatedText)

                        translated = true
                        requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                    }
                }

                Log.d("translated", translation.translatedText)
              } catch (e: Exception) {
                Log.e("translated", "translation failed", e)
                // On any failure the spinner is hidden again, and the button keeps offering
                // translation.
                activity?.runOnUiThread {
                    view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = GONE
                }
              }
            }.start()
        } else {
            createWebView()

            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }


    /**
     * True selects sharing inside the app; onShareOutApp passes false for sharing to other apps.
     */
    override fun onShareInApp() {
        item?.run {
            ShareHelper.shareGps(this, requireContext(), true)
        }
    }

    override fun onShareOutApp() {
        item?.run {
            ShareHelper.shareGps(this, requireContext(), false)
        }
    }

    /**
     * Keeps this pager on the slide the full-screen gallery reached, without animating the jump.
     */
    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.setCurrentItem(currentPosition, false)
    }

    /**
     * Requests the full district detail for the shared item with the user's id and hash and the
     * item's section id. It needs an item, an attached callback and a context; a missing one skips
     * the request. Errors are ignored, so the sheet keeps the data it already has.
     */
    private fun download() {
        if (item != null && callback != null && context != null) {
            val task = DownloadTask(context!!)
            task
                .setParameters(Bundle().apply {
                    putString("lang", callback!!.language)
                    putLong("id_user", callback!!.loggedUser.id)
                    putLong("id", item!!.id)
                    putString("hash", callback!!.loggedUser.hash)
                    putString("id_category", item!!.section.id)
                    putLong(
                        "id_user_show",
                        callback!!.loggedUser.id
                    )
                })
                .setCallback(object : RestCallback<GpsItem> {
                    // The parameter shadows the shared item, so the shared one is named through
                    // the class. An answer whose id differs from the shown item is dropped, so a
                    // late reply cannot overwrite a district opened later.
                    override fun onSuccess(item: GpsItem) {
                        // A late answer for a district no longer shown is dropped.
                        if (GpsDistrictDetailPLDialogFragment.item?.id != item.id) return
                        GpsDistrictDetailPLDialogFragment.item = item
                        // The view is updated only while the fragment is still attached.
                        if (context != null) {
                            updateView()
                        }
                    }

                    override fun onError(errMsg: String) {
                    }
                }).execute(
                    GpsDetailEndpoint(
                        callback!!.languages,
                        GpsSection.STATE_DISTRICT,
                        "pl",
                        callback!!.countries
                    )
                )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is MainActivityCallback) {
            callback = context
        }
    }

    /**
     * Holds state shared with the code that opens this sheet; it lives for the process and not for
     * one fragment instance.
     */
    companion object {
        const val PARAM_LANGUAGE = "language"

        /**
         * The language is stored in the arguments, so it survives the fragment being recreated.
         */
        @JvmStatic
        fun newInstance(language: String) =
            GpsDistrictDetailPLDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_LANGUAGE, language)
                }
            }

        /**
         * The district to display. Callers set it before showing the sheet. It is cleared in
         * onDestroy unless the activity is only changing configuration, and download replaces it
         * with the fetched detail.
         */
        var item : GpsItem? = null
        /**
         * Country string handed to the map detail dialog; this class never assigns it.
         */
        var country : String = ""
    }
}
