/*
 * Shows a bottom-sheet detail for one district item held in the companion's shared item field. On
 * view creation it renders the item at once, then asks the server for a fresh copy and redraws
 * when that copy arrives. The item's first text is shown in a WebView whose links open either a
 * map detail dialog or an external app. Buttons toggle a translation, share, favourite, navigate,
 * open tagged user photos or close the sheet. Callers must set the shared item before showing the
 * sheet, and onDestroy clears it.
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
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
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

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Works as the share menu's listener and as the full gallery's position callback, so both child
 * dialogs report back here.
 */
class GpsDistrictDetailPTDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {
    /**
     * Target language for translation, read from the "language" argument in onCreate; it is ""
     * when no arguments were passed.
     */
    private lateinit var language: String
    /**
     * Set in onAttach only when the host activity implements MainActivityCallback; while it is
     * null, download() does nothing.
     */
    private var callback: MainActivityCallback? = null
    /**
     * True while the WebView shows translated text; it decides which branch of dotranslate() runs.
     */
    private var translated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = if (arguments != null) {
            arguments!!.getString("language", "") ?: ""
        } else {
            ""
        }
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Clears the window background so only the inflated layout's own drawing shows behind the
        // sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_detail_pt_dialog, container, false)
    }

    /**
     * Opens the full-screen gallery at the pager's current page, or at page 0 if the pager isn't
     * found. It then registers this fragment, so paging in the gallery moves the small pager too.
     */
    private fun onGalleryClick() {
        val dialog = AdvancedGalleryPagerDialog.newInstance(item,
                requireView().findViewById<ViewPager?>(R.id.gps_detail_gallery_pager)?.currentItem ?: 0)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)
    }

    /**
     * Single taps that the detector confirms open the gallery. Swipes are not single taps, so they
     * never trigger it.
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
        // Without an item nothing is drawn or downloaded, but the click listeners below are still
        // attached and each one checks for null itself.
        if (item != null) {
            download()
            updateView()
        }
        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener {
            if (item == null) {
                return@setOnClickListener
            }
            // Builds a navigation URI from the first marker, for example
            // "google.navigation:q=50.08,14.42".
            val gmmIntentUri: Uri = Uri.parse("google.navigation:q=" + item!!.gpsMarkers[0].latitude + "," + item!!.gpsMarkers[0].longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Limits the intent to the maps app; if that app is missing, the exception below is
            // only logged and nothing else happens.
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
            // Filters the user gallery by category "grounds_pt" and by the item id turned into a
            // string.
            val filter = Bundle()
            filter.putString("tag_item_category", "grounds_pt")
            filter.putString("tag_item_id", "" + item!!.id)
            val callback: MainActivityCallback?
            if (activity is MainActivityCallback) {
                callback = activity as MainActivityCallback?
                callback!!.replaceFragment(GalleryFilteredListFragment.newInstance(filter,
                        item!!.name), true, 0, 0, 0, 0)
            }
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener { dismiss() }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener { dotranslate() }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener {
            // Scales the icon from 1× to 1.5× around its centre for 200 ms as tap feedback.
            val anim: Animation = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
            anim.duration = 200
            requireView().findViewById<ImageView>(R.id.gallery_detail_share_img).startAnimation(anim)
            if (item != null) {
                // Replaces the item's country before the share menu opens; the share callbacks
                // later pass this same item to ShareHelper.
                item!!.country = Country(1, "", "pt", "", 0.0, 0.0, 0.0, 0.0, true, 0)
                ShareMenuDialogFragment.newInstance().show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener {
            if (item == null) {
                return@setOnClickListener
            }
            // Any value other than 1 becomes 1 and 1 becomes 0, so 0→1, 1→0 and 2→1.
            if (item!!.statusFav == 1) {
                item!!.statusFav = 0
            } else {
                item!!.statusFav = 1
            }
            val img = requireView().findViewById<View>(R.id.gallery_detail_fav_img) as ImageView
            img.setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            val anim: Animation = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
            anim.duration = 200
            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).startAnimation(anim)
            Log.d("parent", parentFragment?.toString() ?: "aa")
            // The new state is only sent on when the parent is a GPSFragment; otherwise the change
            // stays in the shared item.
            if (parentFragment is GPSFragment) (parentFragment as GPSFragment?)?.sendFav(item!!)
        }
    }

    private var adapter: AdvancedGalleryPagerAdapter? = null
    /**
     * Redraws everything from the current item. It is called on view creation and again when
     * download() gets a fresh copy, so each step overwrites what an earlier call set.
     */
    private fun updateView() {
        if (item != null) {
            createWebView()
            requireView().findViewById<TextView>(R.id.name).text = item!!.name
            requireView().findViewById<TextView>(R.id.psc).text = item!!.address
            // The pager and its dot indicator are set up only when there are images; otherwise the
            // pager is hidden.
            if (item!!.images != null && !item!!.images.isEmpty()) {
                requireView().findViewById<View>(R.id.gps_detail_gallery_pager).visibility = View.VISIBLE
                adapter = AdvancedGalleryPagerAdapter(item!!,
                        childFragmentManager, null)
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).adapter = adapter
                requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator).setupWithViewPager(requireView().findViewById(R.id.gps_detail_gallery_pager), true)
                // The touch listener returns false, so the pager still handles swipes while the
                // detector watches for taps.
                requireView().findViewById<View>(R.id.gps_detail_gallery_pager).setOnTouchListener { v, event ->
                    tapGesture.onTouchEvent(event)
                    false
                }
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {}

                    override fun onPageScrollStateChanged(state: Int) {}
                })
            } else {
                requireView().findViewById<View>(R.id.gps_detail_gallery_pager).visibility = View.GONE
            }
            // The favourite icon mirrors statusFav here as well, so a refreshed item shows the
            // server's state.
            val img = requireView().findViewById<View>(R.id.gallery_detail_fav_img) as ImageView
            img.setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            // The user-photos entry shows only when at least one tagged photo exists.
            if (item!!.taggedCount > 0) {
                requireView().findViewById<View>(R.id.users_photos).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.users_photos).visibility = View.GONE
            }
        }
    }

    /**
     * Builds a new WebView on each call. Passing text shows that text, while null shows the item's
     * first text, or "" when there is none.
     */
    private fun createWebView(text: String? = null) {
        val web = NoTouchableWebView(context)
        web.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Removes the previous WebView first, so switching between original and translated text
        // never stacks two views.
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(web)
        // File URLs may load, but pages loaded from file URLs can't read other files or other
        // origins.
        web.settings.allowFileAccess = true
        web.settings.allowFileAccessFromFileURLs = false
        web.settings.allowUniversalAccessFromFileURLs = false
        // The asset base URL makes relative references in the generated HTML resolve to the app's
        // bundled assets.
        web.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(text
                ?: item?.texts?.get(0)
                ?: ""), "text/html; charset=utf-8", "UTF-8", null)
        // Both overloads return true, so the WebView itself never navigates away from the district
        // text.
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // gps:// links open the map detail, everything else goes to an external viewer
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
        web.webChromeClient = WebChromeClient()
    }

    /**
     * The detail dialog reads its item and country from its own companion, so both are copied
     * there before it is created and shown.
     */
    private fun showDetailMap(gps: String) {
        val manager = fragmentManager
        if (manager != null) {
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = country
            val instance = GpsDistrictDetailItemDialogFragment.newInstance(gps)
            instance.show(manager, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Opens the link with whatever app handles it; if none does, the exception is logged and the
     * tap has no effect.
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", e.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the shared item across a configuration change so the recreated sheet can redraw
        // it; any other destruction clears it.
        if (activity?.isChangingConfigurations != true) {
            item = null
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The first call translates the item's first text and shows the result. A second call restores
     * the original and resets the label.
     */
    protected fun dotranslate() {
        if (!translated) {
            requireView().findViewById<View>(R.id.translate_loading).visibility = View.VISIBLE
            // The network call runs on a worker thread, and every view change is posted back to
            // the UI thread.
            Thread(Runnable {
                try {
                val options = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build()
                val service = options.service
                val translation = service.translate(item!!.texts[0] as String,
                        Translate.TranslateOption.targetLanguage(language))
                // The translated text can carry HTML entities such as &amp;, which are turned back
                // into characters before rendering.
                val unescapeHtml4 = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                // Skips the UI update if the fragment lost its activity, context or view while the
                // request was running.
                if (activity != null && context != null && view != null && view!!.findViewById<View>(R.id.traslate) != null) {
                    activity!!.runOnUiThread {
                        // The view is checked again because the fragment can be torn down between
                        // posting and running this block.
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<View>(R.id.translate_loading).visibility = View.GONE
                        createWebView(unescapeHtml4)
                        translated = true
                        (requireView().findViewById<View>(R.id.traslate) as Button).text = getString(R.string.show_original)
                    }
                }
                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    // On any failure the spinner is hidden and the original text stays, with
                    // translated still false.
                    Log.d("translated", e.toString())
                    activity?.runOnUiThread {
                        view?.findViewById<View>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }).start()
        } else {
            createWebView()
            (requireView().findViewById<View>(R.id.traslate) as Button).text = getString(R.string.translate)
            translated = false
        }
    }

    /**
     * Both share callbacks pass the current item to ShareHelper and differ only in the boolean
     * flag.
     */
    override fun onShareInApp() {
        item?.let {
            ShareHelper.shareGps(it, requireContext(), true)
        }
    }

    override fun onShareOutApp() {
        item?.let {
            ShareHelper.shareGps(it, requireContext(), false)
        }
    }

    /**
     * Jumps without animation so the small pager simply follows the gallery dialog.
     */
    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.setCurrentItem(currentPosition, false)
    }

    private fun download() {
        // callback is set in onAttach, so this is a no-op when the host activity doesn't implement
        // MainActivityCallback.
        if (item == null || callback == null || context == null) {
            return
        }
        // Request parameters come from the logged-in user and the current item; the user id is
        // sent both as id_user and as id_user_show.
        val bundle = Bundle()
        bundle.putString("lang", callback!!.language)
        bundle.putLong("id_user", callback!!.loggedUser.id)
        bundle.putLong("id", item!!.id)
        bundle.putString("hash", callback!!.loggedUser.hash)
        bundle.putString("id_category", item!!.section.id)
        bundle.putLong("id_user_show", callback!!.loggedUser.id)
        // The result arrives through RestCallback; onSuccess swaps in the new item only under the
        // rule stated in its comment.
        val task = DownloadTask(context).setParameters(bundle).setCallback(object : RestCallback<GpsItem> {
            override fun onSuccess(i: GpsItem) {
                // The fresh result replaces the shared item while it still holds the same
                // district, and the view is redrawn only while the fragment is still attached.
                if (item?.id != i.id) return
                item = i
                if (this@GpsDistrictDetailPTDialogFragment.context != null) {
                    this@GpsDistrictDetailPTDialogFragment.updateView()
                }
            }

            override fun onError(message: String?) {}
        })
        // The endpoint is built for the state-district section with the "pt" code and the
        // callback's language and country lists.
        task.execute(GpsDetailEndpoint(callback!!.languages, GpsSection.STATE_DISTRICT, "pt", callback!!.countries))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an activity that implements MainActivityCallback becomes the callback; any other
        // host leaves it null.
        if (context is MainActivityCallback) {
            callback = context
        }
    }

    companion object {
        /**
         * Shared by every instance and set before the sheet is shown; it is cleared in onDestroy
         * except during a configuration change.
         */
        var item: GpsItem? = null
        /**
         * Passed on unchanged to the map detail dialog by showDetailMap.
         */
        var country: String = ""

        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailPTDialogFragment {
            val fragment = GpsDistrictDetailPTDialogFragment()
            val args = Bundle()
            args.putString("language", language)
            fragment.arguments = args
            return fragment
        }
    }
}
