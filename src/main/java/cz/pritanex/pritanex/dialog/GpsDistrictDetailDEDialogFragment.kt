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

import kotlin.jvm.JvmStatic

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Implements the share-menu listener so the menu opened from the share row reports its choice
 * through onShareInApp or onShareOutApp. It implements the pager position callback so the
 * full-screen gallery can move this dialog's pager.
 */
class GpsDistrictDetailDEDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {
    /**
     * Set only in onAttach, and only when the host activity implements MainActivityCallback;
     * download does nothing while this is null.
     */
    private var callback: MainActivityCallback? = null
    private var adapter: AdvancedGalleryPagerAdapter? = null
    /**
     * Target language for the translation, read from the arguments in onCreate; it is an empty
     * string when no arguments were passed.
     */
    private lateinit var language: String
    /**
     * True while the web view shows translated text; dotranslate reads it to decide whether to
     * fetch a translation or restore the original.
     */
    private var translated = false
    // On a single tap on the gallery, open the full-screen gallery dialog
    private val tapGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onGalleryClick()
            return false
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        language = arguments?.getString("language", "") ?: ""
        setStyle(
            STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog window background transparent so that only the inflated layout draws a
        // background.
        val dialog = dialog
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.gps_district_detail_de_dialog, container, false)
    }

    /**
     * Opens the full-screen gallery at the pager's current page, or at page 0 when the pager is
     * missing. This fragment is registered as the position listener after show, so later page
     * changes there call onGalleryPagerPositionChange.
     */
    private fun onGalleryClick() {
        val dialog = AdvancedGalleryPagerDialog.newInstance(
            item,
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.currentItem ?: 0
        )
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bottom sheet places the view inside a container, and that container's background is
        // made transparent as well.
        val parent = view.parent
        if (parent is View) {
            parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // Drawing first shows the shared copy straight away; download may later replace it with
        // the server copy and redraw.
        if (item != null) {
            download()
            updateView()
        }
        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener {
            // Does nothing unless the item is set and has a marker. For example,
            // "google.navigation:q=50.1,14.4" starts navigation, and setPackage limits the intent
            // to the Google Maps app.
            val location = item?.gpsMarkers?.firstOrNull() ?: return@setOnClickListener
            val gmmIntentUri =
                Uri.parse("google.navigation:q=" + location.latitude + "," + location.longitude)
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
            // Filters the user gallery by category "grounds_de" and by the item id as a string;
            // for example, id 42 becomes "42".
            val arguments = Bundle()
            arguments.putString("tag_item_category", "grounds_de")
            arguments.putString("tag_item_id", "" + item!!.id)

            // Only a host implementing MainActivityCallback can swap in the filtered gallery;
            // otherwise the click does nothing.
            if (activity is MainActivityCallback) {
                (activity as MainActivityCallback).replaceFragment(
                    GalleryFilteredListFragment.newInstance(
                        arguments,
                        item!!.name
                    ), true, 0, 0, 0, 0
                )
            }
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener { dotranslate() }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share)
            .setOnClickListener {
                val anim =
                    ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
                anim.duration = 200
                requireView().findViewById<ImageView>(R.id.gallery_detail_share_img)
                    .startAnimation(anim)
                if (item == null) {
                    return@setOnClickListener
                }
                // Gives the item a country with code "de" before the share menu opens, since the
                // share handlers pass this same item to ShareHelper.
                item!!.setCountry(Country(1, "", "de", "", 0.0, 0.0, 0.0, 0.0, true, 0))
                ShareMenuDialogFragment.newInstance().show(childFragmentManager,
                    ShareMenuDialogFragment::class.java.simpleName)
            }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav)
            .setOnClickListener {
                if (item == null) {
                    return@setOnClickListener
                }
                // Toggles the favourite state: 1 becomes 0, and any other value becomes 1.
                if (item!!.statusFav == 1) {
                    item!!.statusFav = 0
                } else {
                    item!!.statusFav = 1
                }
                requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
                    .setImageResource(
                        if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow
                    )
                val anim =
                    ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
                anim.duration = 200
                requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
                    .startAnimation(anim)
                val fragment = parentFragment
                Log.d("parent", fragment?.toString() ?: "aa")
                // The new favourite state is sent on only when the parent is a GPSFragment;
                // otherwise the change stays on the local item.
                if (fragment is GPSFragment) {
                    val fragmentGps = fragment
                    fragmentGps.sendFav(item)
                }
            }
    }

    /**
     * Returns when the fragment is detached. Each call rebuilds the web view from the item's first
     * text and recreates the gallery adapter.
     */
    private fun updateView() {
        if (context == null) {
            return
        }
        if (item != null) {
            createWebView()
            requireView().findViewById<TextView>(R.id.name).text = item!!.name
            requireView().findViewById<TextView>(R.id.psc).text = item!!.address
            // A null or empty image list hides the pager entirely.
            if (item!!.images?.isNotEmpty() == true) {
                val viewPager = requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)
                viewPager.visibility = View.VISIBLE
                adapter = AdvancedGalleryPagerAdapter(item!!, childFragmentManager, null)
                viewPager.adapter = adapter
                requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator).setupWithViewPager(viewPager, true)
                // Every touch is fed to tapGesture to detect single taps, and the listener returns
                // false so the pager still handles swipes.
                viewPager.setOnTouchListener { _, event ->
                    tapGesture.onTouchEvent(event)
                    false
                }
                viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {}

                    override fun onPageScrollStateChanged(state: Int) {}
                })
            } else {
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.GONE
            }
            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).setImageResource(
                if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow
            )

            // The user-photos row is shown only when at least one tagged photo exists.
            if (item!!.taggedCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.GONE
            }
        }
    }

    /**
     * With no text given, the HTML is built from the item's first text, or from an empty string
     * when the item or its texts are null. Any previous web view in main_content is removed first,
     * so there is only ever one.
     */
    private fun createWebView(text: String? = null) {
        val webView = NoTouchableWebView(context)
        webView.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        // The asset base URL lets relative references in the generated HTML load from the app's
        // assets.
        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(text ?: item?.texts?.get(0) ?: ""),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        // Both override variants go through the string version, which always returns true, so the
        // web view itself never navigates away from the generated page.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Links with the gps:// scheme open the map detail of the district item
                if (url.startsWith("gps://")) {
                    val gps = url.substring(6)
                    Log.d("gps", gps)
                    showDetailMap(gps)
                } else {
                    openUrl(url)
                }
                return true
            }
        }
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Passes the item and country through the other dialog's companion fields before creating it;
     * nothing is shown when fragmentManager is null.
     */
    private fun showDetailMap(gps: String) {
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = country
            val newFragment = GpsDistrictDetailItemDialogFragment.newInstance(gps)
            newFragment.show(fragmentManager, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    /**
     * When no app can handle the link, the failure is only logged and the dialog stays as it is.
     */
    private fun openUrl(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), browserIntent, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", e.toString())
        }
    }

    /**
     * Clears the shared item unless the activity is being recreated for a configuration change, so
     * the recreated dialog can still find its item.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity?.isChangingConfigurations != true) {
            item = null
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * On the first press the loading bar is shown and translation runs on a new thread. On success
     * the UI thread rebuilds the web view with the translated text, sets translated and relabels
     * the button. A press while translated rebuilds from the original text and restores the label.
     */
    protected fun dotranslate() {
        if (!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            val thread = Thread {
                // Any failure hides the loading bar and ends the thread, leaving translated and
                // the web view unchanged.
                val translation = try {
                    val translate = TranslateOptions.newBuilder().setApiKey(KEY).build()
                        .service
                    translate.translate(
                        item!!.texts[0],
                        Translate.TranslateOption.targetLanguage(language)
                    )
                } catch (e: Exception) {
                    Log.d("translated", e.toString())
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                    return@Thread
                }
                // Decodes HTML entities in the returned text; for example, "&amp;" becomes "&".
                val text = StringEscapeUtils.unescapeHtml4(translation.translatedText.toString())
                // These checks run on the worker thread; the view is checked again inside the
                // runnable because the fragment may lose its view before the runnable runs.
                if (activity != null && context != null) {
                    if (view != null && view!!.findViewById<Button>(R.id.traslate) != null) {
                        activity!!.runOnUiThread {
                            if (view == null) return@runOnUiThread
                            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                            createWebView(text)
                            translated = true
                            requireView().findViewById<Button>(R.id.traslate)
                                .setText(R.string.show_original)
                        }
                    }
                }
                Log.d(
                    "translated",
                    translation.translatedText.toString()
                )
            }
            thread.start()
        } else {
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).setText(R.string.translate)
            translated = false
        }
    }

    /**
     * Shares within the app, passing true to ShareHelper; it does nothing when the item has been
     * cleared.
     */
    override fun onShareInApp() {
        if (item != null) {
            ShareHelper.shareGps(item!!, requireContext(), true)
        }
    }

    /**
     * Same as onShareInApp, but passes false to share outside the app.
     */
    override fun onShareOutApp() {
        if (item != null) {
            ShareHelper.shareGps(item!!, requireContext(), false)
        }
    }

    /**
     * Moves this pager to the page shown in the full-screen gallery, without a scroll animation.
     */
    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        requireView().findViewById<ViewPager?>(R.id.gps_detail_gallery_pager)
            ?.setCurrentItem(currentPosition, false)
    }

    /**
     * Does nothing unless the item, the activity callback and the context are all present. The
     * request carries the logged-in user's id and hash, the item id and its section id as the
     * category.
     */
    private fun download() {
        if (item == null || callback == null || context == null) {
            return
        }
        val args = Bundle()
        args.putString("lang", callback!!.language)
        args.putLong("id_user", callback!!.loggedUser.id)
        args.putLong("id", item!!.id)
        args.putString("hash", callback!!.loggedUser.hash)
        args.putString("id_category", item!!.section.id)
        args.putLong("id_user_show", callback!!.loggedUser.id)
        DownloadTask(context!!)
            .setParameters(args)
            .setCallback(object : RestCallback<GpsItem> {
                public override fun onSuccess(result: GpsItem) {
                    // Replaces the shared item while it still holds the same district, then
                    // redraws only if the fragment is still attached.
                    if (item?.id != result.id) return
                    item = result
                    if (context != null) {
                        updateView()
                    }
                }

                // Errors are ignored, so the dialog keeps showing the item it already has.
                public override fun onError(error: String?) {}
            })
            .execute(
                GpsDetailEndpoint(
                    callback!!.languages,
                    GpsSection.STATE_DISTRICT,
                    "de",
                    callback!!.countries
                )
            )
    }

    /**
     * Keeps the host as the callback only if it implements MainActivityCallback; this is what
     * download and the language and user data depend on.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivityCallback) {
            callback = context
        }
    }

    companion object {
        /**
         * API key passed to the translation client built in dotranslate.
         */
        private const val KEY = "YOUR_TRANSLATE_API_KEY"
        /**
         * Shared by every instance of this dialog. Callers set it before showing, download
         * replaces it with the server copy, and onDestroy clears it.
         */
        var item: GpsItem? = null
        /**
         * Not read here except in showDetailMap, which forwards it to the item detail dialog.
         */
        var country: String = ""

        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailDEDialogFragment {
            val fragment = GpsDistrictDetailDEDialogFragment()
            val args = Bundle()
            args.putString("language", language)
            fragment.arguments = args
            return fragment
        }
    }
}
