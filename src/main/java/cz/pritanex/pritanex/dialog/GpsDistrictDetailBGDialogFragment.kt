/*
 * Shows a district's details in a bottom sheet: its name, an HTML text in a web view, an optional
 * image pager, and buttons for navigation, tagged user photos, sharing, favourites and
 * translation. The district comes from the companion's static item, which a caller must set before
 * showing the sheet. onViewCreated draws that item at once and then asks for a fresh copy through
 * DownloadTask, whose success callback swaps the static item and redraws. The translate button
 * toggles the text between the original and a version fetched on a background thread and posted
 * back to the UI thread.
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

/**
 * Implements ShareMenuListener so the share menu it opens can call onShareInApp and onShareOutApp.
 * Implements AdvancedGalleryPagerPositionCallback so the full-screen gallery can move this sheet's
 * pager to the page it last showed.
 */
class GpsDistrictDetailBGDialogFragment : BottomSheetDialogFragment(),
    ShareMenuDialogFragment.ShareMenuListener  , AdvancedGalleryPagerPositionCallback {


    /**
     * Set only when the item has images, and replaced on each updateView run.
     */
    private var adapter: AdvancedGalleryPagerAdapter? = null
    /**
     * Target language for translation, read from the arguments in onCreate.
     */
    private lateinit var language: String
    /**
     * Set in onAttach only when the host activity implements MainActivityCallback; download does
     * nothing while it is null.
     */
    private var callback: MainActivityCallback? = null
    /**
     * True while the web view shows translated text; dotranslate reads it to choose between
     * fetching a translation and restoring the original.
     */
    private  var translated = false;

    /**
     * Detects single taps on the gallery pager; the pager's touch listener in updateView feeds it
     * every event.
     */
    private val tapGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
            onGalleryClick()
            return false
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or key gives an empty string rather than null, so the
        // lateinit field is set before dotranslate reads it.
        language = arguments?.getString("language", "")?: ""

        // The style must be set here, before the dialog is created, for the bottom sheet theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);


    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gps_district_detail_bg_dialog, container, false)
    }

    private fun onGalleryClick() {
        // Opens the full-screen gallery at the pager's current page, or page 0 when the pager is
        // missing. It then registers this fragment so page changes there come back through
        // onGalleryPagerPositionChange.
        val dialog = AdvancedGalleryPagerDialog.newInstance(item as GalleryProvider, requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.currentItem ?: 0)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent));
        // Without a static item nothing is downloaded or drawn and the layout keeps its defaults.
        // With one, the cached item is drawn at once and download replaces it later.
        if (item != null){
            download()
            updateView()
        }

        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener {
            // Does nothing without an item or a marker. Example: a first marker at 42.7, 23.3
            // gives "google.navigation:q=42.7,23.3".
            val latLng = item?.gpsMarkers?.firstOrNull() ?: return@setOnClickListener
            val gmmIntentUri = Uri.parse("google.navigation:q="+ latLng.latitude + "," + latLng.longitude)

            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

            // Limiting the intent to the Google Maps package makes startActivity throw
            // ActivityNotFoundException when that app is absent, and that case is only logged.
            mapIntent.setPackage("com.google.android.apps.maps");

            try {
                startActivity(mapIntent);
            } catch (e: ActivityNotFoundException) {
                Log.d("navigate", "No app for $gmmIntentUri")
            }
        }

        requireView().findViewById<LinearLayout>(R.id.users_photos).setOnClickListener {
            val item = item ?: return@setOnClickListener
            val arguments = Bundle()
            // Opens the gallery list filtered to this district's id under the grounds_bg category;
            // nothing happens without an item.
            arguments.putString("tag_item_category", "grounds_bg")
            arguments.putString("tag_item_id", item.id.toString())
            (activity as? MainActivityCallback)?.replaceFragment(GalleryFilteredListFragment.newInstance(arguments, item.name), true, 0, 0, 0, 0)
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener {
            // The same 200 ms pulse to 1.5x scale around the centre as the favourite button.
            // Without fillAfter, the icon returns to its normal size when the pulse ends.
            val anim: Animation = ScaleAnimation(
                1f, 1.5f,  // Start and end values for the X axis scaling
                1f, 1.5f,  // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f,  // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f
            ) // Pivot point of Y scaling
            anim.duration = 200L // animation duration in milliseconds
            requireView().findViewById<ImageView>(R.id.gallery_detail_share_img).startAnimation(anim)
            if(item != null) {
                // The item gets a Country with code "bg" before the share menu opens, so the item
                // later passed to ShareHelper carries it; without an item only the animation
                // plays.
                item!!.country = Country(1,"", "bg", "",0.0,0.0,0.0,0.0,true, 0)
                ShareMenuDialogFragment.newInstance()
                    .show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener {
            val item = item ?: return@setOnClickListener
            // Toggles locally first: 1 becomes 0 and any other value becomes 1, so 0 gives 1 and 2
            // also gives 1. The item is then sent only when the parent is a GPSFragment; under any
            // other parent the change stays local.
            item.statusFav = if (item.statusFav == 1) 0 else 1
            val favImg = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
            favImg.setImageResource(if (item.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            val anim: Animation = ScaleAnimation(
                1f, 1.5f,  // Start and end values for the X axis scaling
                1f, 1.5f,  // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f,  // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f
            ) // Pivot point of Y scaling
            anim.duration = 200L // animation duration in milliseconds
            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).startAnimation(anim)
            Log.d("parent", parentFragment?.toString() ?: "aa")
            if (parentFragment is GPSFragment){
                (parentFragment as GPSFragment).sendFav(item)
            }

        }
    }

    private fun updateView() {
        // Redraws every part from the static item and runs again after download. Each run builds a
        // new web view showing the original text.
        val item = item ?: return
        createWebView()
        requireView().findViewById<TextView>(R.id.name).text = item.name

        // The pager and its dot indicator are shown only when the item has at least one image;
        // otherwise the pager is hidden.
        if (item.images != null && item.images!!.isNotEmpty()) {
            val pager = requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)
            pager.visibility = View.VISIBLE
            adapter = AdvancedGalleryPagerAdapter(item, childFragmentManager, null)
            pager.adapter = adapter
            requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager), true)
            // Returning false passes every touch on to the pager, so swipes still page while
            // single taps also open the gallery.
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).setOnTouchListener { _, event ->
                tapGesture.onTouchEvent(event)
                false
            }
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
        else {
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.GONE
        }

        val favImg = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
        favImg.setImageResource(if (item.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
        // Elvis binds tighter than >, so a null count becomes 0 and hides the users' photos link;
        // a count of 1 or more shows it.
        if (item?.taggedCount?: 0 > 0){
            requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.VISIBLE

        }
        else{
            requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.GONE
        }
    }
    /**
     * Shows text, or the item's first text when text is null, inside the HTML from
     * DistrictHtml.create. An empty string is used when both are missing.
     */
    private fun createWebView(text: String? = null) {
        val originText = text ?: item?.texts?.get(0)

        val webView = NoTouchableWebView(context)
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )


        // Removing the old views first keeps exactly one web view in main_content across redraws
        // and translation toggles.
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)

        // The asset base URL lets the generated HTML load bundled files by relative path, while
        // the two FromFileURLs settings stay off.
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(originText ?: ""),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        webView.webViewClient = (object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // The request overload forwards to the string overload so both follow one rule.
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("gps://")) {
                    val name = url.substring(6)
                    Log.d("gps", name)

                    showDetailMap(url.substring(6))

                    return true
                }
                openUrl(url)
                return true
            }
        })

        webView.webChromeClient = (WebChromeClient())

    }
    /**
     * Passes the item and country through GpsDistrictDetailItemDialogFragment's static fields,
     * which must be set before newInstance. Nothing is shown when this fragment has no fragment
     * manager.
     */
    private fun showDetailMap(gps: String) {
        val fragmentManager = fragmentManager ?: return
        GpsDistrictDetailItemDialogFragment.item = item
        GpsDistrictDetailItemDialogFragment.country = country;
        GpsDistrictDetailItemDialogFragment.newInstance(
            gps
        ).show(fragmentManager, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
    }
    /**
     * Opens any URL in an external app; when no app can handle it, the failure is only logged.
     */
    private fun openUrl(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), browserIntent, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", "No app for $url")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared item, so a later instance must set it again. It is kept while the
        // activity is recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The first press shows the spinner and runs the blocking Cloud Translation call on a new
     * thread. On success the decoded text replaces the original and the button switches to show
     * original. The next press redraws the original with no network call.
     */
    protected fun dotranslate(){
        if(!translated){
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            Thread(Runnable {
                val translate = (TranslateOptions.newBuilder()
                    .setApiKey("YOUR_TRANSLATE_API_KEY")
                    .build()
                    .service);
                val translation = try {
                    // Translates the item's first text into language. Any exception hides the
                    // spinner and leaves translated false, so the next tap tries again.
                    translate.translate(item!!.texts.get(0) as String, Translate.TranslateOption.targetLanguage(language))
                } catch (e: Exception) {
                    Log.d("translated", "Translation failed", e)
                    getActivity()?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                    return@Runnable
                }
                // HTML entities in the result, such as &amp;, are decoded before the text goes
                // into the HTML template.
                val escaped = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                if (getActivity() != null && getContext() != null) {
                    getActivity()?.runOnUiThread(Runnable {
                        // The view may be gone by the time the result arrives; then nothing is
                        // updated and translated stays false.
                        val root = view ?: return@Runnable
                        root.findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                        createWebView(escaped)
                        translated = true;
                        root.findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)

                    })
                }
                Log.d("translated", translation.translatedText)
            }).start()
        }
        else{
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }

    companion object {
        /**
         * Only the language goes into the arguments. item and country live on the companion and
         * must be set separately before the sheet is shown.
         */
        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailBGDialogFragment {
            return GpsDistrictDetailBGDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("language", language)
                }
            }
        }

        /**
         * Shared static state: set by the caller, replaced by download, kept across configuration
         * changes and cleared in onDestroy otherwise.
         */
        var item: GpsItem? = null
        /**
         * Read only in showDetailMap and passed on to GpsDistrictDetailItemDialogFragment; nothing
         * in this class assigns it.
         */
        var country = ""
    }

    override fun onShareInApp() {
        // Both share callbacks do nothing once the item is gone; they differ only in the in-app
        // flag passed to ShareHelper.
        val item = item ?: return
        ShareHelper.shareGps(item, requireContext(), true)
    }

    override fun onShareOutApp() {
        val item = item ?: return
        ShareHelper.shareGps(item, requireContext(), false)
    }

    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        // Jumps without animation so the pager matches the page last shown in the full-screen
        // gallery.
        requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.setCurrentItem(currentPosition, false)
    }
    private fun download() {
        // Requests run only with an item, a host callback and a context. The !! on loggedUser also
        // requires a logged-in user, or building the parameters throws.
        if (item != null && callback != null && context != null) {
            val task = DownloadTask(context)
                .setParameters(Bundle().apply {
                    putString("lang", callback!!.language)
                    putLong("id_user", callback!!.loggedUser!!.id)
                    putLong("id", item!!.id)
                    putString("hash", callback!!.loggedUser!!.hash)
                    putString("id_category", item!!.section.id)
                    putLong("id_user_show", callback!!.loggedUser!!.id)
                })
                .setCallback(object : RestCallback<GpsItem> {
                    override fun onSuccess(item: GpsItem) {
                        // The fresh item replaces the shared static one only while it still holds
                        // the same district. The view is redrawn only while a context is still
                        // attached.
                        if (GpsDistrictDetailBGDialogFragment.item?.id != item.id) return
                        GpsDistrictDetailBGDialogFragment.item = item
                        if (context != null) {
                            updateView()
                        }
                    }

                    // Errors leave the already drawn item on screen.
                    override fun onError(status: String) {

                    }
                })
            // Fetches the district-state detail using the host's languages and countries and the
            // "bg" code.
            task.execute(GpsDetailEndpoint(callback!!.languages, GpsSection.STATE_DISTRICT, "bg", callback!!.countries))
        }
    }

    /**
     * Runs before onCreate, so callback is ready when onViewCreated calls download. With any other
     * host, callback stays null and nothing is downloaded.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback){
            callback = context
        }
    }

    }
