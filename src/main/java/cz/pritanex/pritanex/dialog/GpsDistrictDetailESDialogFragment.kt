/*
 * Shows a bottom-sheet detail for the district held in the companion's static `item`, which
 * callers must set before showing the dialog. When the view is created, it renders that cached
 * item and starts a server request whose result replaces `item` and re-renders the sheet. The
 * rendered sheet holds the name and address, an image pager, the favourite icon and the first text
 * as HTML in a WebView. Buttons navigate, open tagged user photos, share, toggle the favourite and
 * translate. Translation runs on a background thread and posts back to the UI thread, while
 * `translated` switches between the original and translated text.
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
 * Listens to the share menu it opens and to the full-screen gallery it opens, so both can report
 * back into this sheet.
 */
class GpsDistrictDetailESDialogFragment : BottomSheetDialogFragment(),
        ShareMenuDialogFragment.ShareMenuListener,
        AdvancedGalleryPagerPositionCallback {
    private var adapter: AdvancedGalleryPagerAdapter? = null
    private var callback: MainActivityCallback? = null
    /**
     * Target language for translation, read from the arguments in onCreate; empty when none was
     * passed.
     */
    private var language:String = ""
    /**
     * True while the WebView shows translated text; it decides whether the next translate press
     * fetches a translation or restores the original.
     */
    private var translated:Boolean = false


    companion object {

        /**
         * Shared across instances: set by the caller before showing, replaced by the download
         * result, and cleared in onDestroy.
         */
        @JvmStatic
        var item: GpsItem? = null

        /**
         * Only passed on to the map detail dialog in showDetailMap.
         */
        @JvmStatic
        var country = ""

        /**
         * The language goes into the arguments bundle under "language", so onCreate can read it
         * back after the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(language:String): GpsDistrictDetailESDialogFragment {
            val fragment = GpsDistrictDetailESDialogFragment()
            val args = Bundle()
            args.putString("language", language)

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A confirmed single tap, not a swipe or double tap, opens the full gallery; returning false
     * consumes nothing.
     */
    private val tapGesture: GestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onGalleryClick()
            return false
        }
    })


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.language = arguments?.getString("language","")?:""
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

    }

    override fun onStart() {
        super.onStart()

        // The window background is cleared so only the inflated layout's own background shows
        // around the sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_detail_es_dialog, container, false)
    }

    /**
     * Needs a non-null `item`, which is cast to GalleryProvider. The full gallery starts at the
     * pager's current page, or 0 without a pager. It reports page changes back through
     * onGalleryPagerPositionChange, so the small pager follows it.
     */
    private fun onGalleryClick() {
        val provider = item as GalleryProvider

        val pager = view!!.findViewById<ViewPager?>(R.id.gps_detail_gallery_pager)

        val dialog = AdvancedGalleryPagerDialog.newInstance(provider, pager?.currentItem ?: 0)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent of the inflated view is the sheet container, made transparent as well.
        val bottomSheet: View? = view.getParent() as? View
        bottomSheet?.setBackgroundColor(resources.getColor(android.R.color.transparent))


        // download is asynchronous, so updateView first renders the cached item and onSuccess
        // renders again with the fuller one.
        if(item!=null){
            download()
            updateView()
        }


        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener {
            // Only the first marker is used; with no marker the click does nothing. Coordinates
            // 40.4 and -3.7 give "google.navigation:q=40.4,-3.7".
            val marker = item?.gpsMarkers?.firstOrNull() ?: return@setOnClickListener
            val gmmIntentUri = Uri.parse("google.navigation:q="+ marker.latitude+","+marker.longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // The intent is restricted to the maps app; without it installed, startActivity throws
            // and the error is only logged.
            mapIntent.setPackage("com.google.android.apps.maps")
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.e("navigate", "no maps app", e)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.users_photos).setOnClickListener {
            item ?: return@setOnClickListener

            val bundle = Bundle()
            // The gallery list is filtered by category "grounds_es" and the item id as a string,
            // with the item name passed alongside.
            bundle.putString("tag_item_category", "grounds_es")
            bundle.putString("tag_item_id", "" + item!!.id)



            (activity as? MainActivityCallback)?.replaceFragment(GalleryFilteredListFragment.newInstance(bundle,item!!.name), true, 0, 0, 0, 0)
        }

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }


        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()

        }

        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener {
            val anim = ScaleAnimation(
                    1f, 1.5f, 1f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)

            anim.setDuration(200)

            requireView().findViewById<ImageView>(R.id.gallery_detail_share_img).startAnimation(anim)

            if (item != null) {
                // The item gets a fixed country record with code "es" before the share menu opens,
                // so the item handed to ShareHelper by the share callbacks carries it.
                item!!.country = Country(1, "", "es", "", 0.0, 0.0, 0.0, 0.0,true, 0)
                ShareMenuDialogFragment.newInstance().show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener {
            if(item==null){
                return@setOnClickListener
            }

            // Toggles between 1 and 0; any value other than 1 becomes 1.
            item!!.let {
                if (it.statusFav == 1) {
                    it.statusFav = 0
                } else {
                    it.statusFav = 1

                }
            }
            // The icon updates at once, but the change is sent on only when the parent fragment is
            // a GPSFragment; otherwise it stays in the shared item alone.
            view.findViewById<ImageView>(R.id.gallery_detail_fav_img).setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)


            val anim = ScaleAnimation(
                    1f, 1.5f, 1f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)

            anim.setDuration(200)

            requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img).startAnimation(anim)

            Log.d("parent", parentFragment?.toString() ?: "aa")
            if (parentFragment is GPSFragment) {
                val gps = parentFragment as GPSFragment
                gps.sendFav(item)

            }
        }
    }

    /**
     * Safe to call repeatedly: the WebView is rebuilt and the pager gets a new adapter each time,
     * so the cached render is fully replaced by the downloaded one.
     */
    private fun updateView() {
        if (item == null) {
            return
        }


        createWebView()


        requireView().findViewById<TextView>(R.id.name).text = item!!.name
        // For address "Calle Mayor 1" and area "Madrid" this shows "Calle Mayor 1, Madrid".
        requireView().findViewById<TextView>(R.id.psc).text = item!!.address + ", " + item!!.area


        if (item!!.images == null || item!!.images.isEmpty()) {
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.GONE
        } else {
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.VISIBLE

            adapter = AdvancedGalleryPagerAdapter(item as GalleryProvider, childFragmentManager, null)
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).adapter = adapter
            requireView().findViewById<TabLayout>(R.id.gps_detail_page_indicator).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager), true)
            // Touches are fed to the tap detector, and returning false lets the pager still handle
            // swipes.
            requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager).setOnTouchListener { v, event ->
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

        view!!.findViewById<ImageView>(R.id.gallery_detail_fav_img).setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

        // The tagged photos button shows only when at least one photo is tagged.
        if(item!!.taggedCount!!>0){
            requireView().findViewById<LinearLayout>(R.id.users_photos).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.users_photos).visibility  = View.GONE
        }
    }

    /**
     * Builds a new WebView on each call and swaps it into main_content in place of the previous
     * one. A null translatedText means the item's first text is shown, and a null text renders as
     * an empty string.
     */
    private fun createWebView(translatedText:String?=null) {
        val webView = NoTouchableWebView(context)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        webView.layoutParams = FrameLayout.LayoutParams(-1, -2)



        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)


        // File access stays on so paths in the generated HTML resolve against the asset base URL,
        // while file URLs may not reach other files or origins.
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false

        val text = translatedText ?: (item?.texts?.get(0))
        webView.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(text
                ?: ""), "text/html; charset=utf-8", "UTF-8", null)

        webView.webViewClient = (object : WebViewClient() {



            // The request-based overload delegates to the string one, so both paths share the
            // handling below.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("gps://")) {
                    Log.d("gps", url.substring(6))
                    showDetailMap(url.substring(6))
                } else {
                    openUrl(url)
                }
                return true
            }
        })

        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Hands `item` and `country` to the other dialog through its companion fields, then shows it
     * with the gps string. It uses the fragment manager this sheet belongs to, not its child
     * manager.
     */
    private fun showDetailMap(gps:String) {
        val fragmentManager = fragmentManager


        if (fragmentManager != null) {
            GpsDistrictDetailItemDialogFragment.Companion.item = item
            GpsDistrictDetailItemDialogFragment.Companion.country = country

            GpsDistrictDetailItemDialogFragment.Companion.newInstance(gps).also {
                it.show(fragmentManager, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
            }
        }

    }

    private fun openUrl(url: String) {

        // With no app able to view the URL, the error is only logged.
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        try {
            ContextCompat.startActivity(requireContext(), i, null)
        } catch (e: ActivityNotFoundException) {
            Log.e("openUrl", "no app for $url", e)
        }

    }

    /**
     * Once `item` is cleared, a later instance renders nothing unless the caller sets `item` again
     * before its view is created.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Kept while the activity is recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) item = null

    }

    override fun onStop() {
        super.onStop()



    }

    /**
     * The first press shows the spinner and translates the first text on a new thread. On success
     * it rebuilds the WebView with the result and relabels the button to show_original. On failure
     * it hides the spinner and leaves `translated` false, so the next press tries again. A press
     * while `translated` is true restores the original without any network call.
     */
    protected fun dotranslate(){
        if(!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE

                val thread = Thread {
                  try {

                    // Instantiates a client
                    val translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").build().service
                    val translation = translate.translate(item!!.texts[0], Translate.TranslateOption.targetLanguage(language))
                    // translatedText can carry HTML entities such as &amp; or &#39;, which are
                    // decoded to plain characters before the text is wrapped by DistrictHtml.
                    val translatedText = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                    // The UI is touched only if the fragment is still attached and its view still
                    // holds the button when the result arrives.
                    if (activity != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) requireActivity().runOnUiThread {
                        // Checked again inside, because the view can be destroyed between posting
                        // and running.
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE

                        createWebView(translatedText)

                        translated = true
                        requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                    }


                    Log.d("translated", translation.translatedText)
                  } catch (e: Exception) {
                    Log.e("translated", "translation failed", e)
                    // Posts only when still attached, and the safe calls skip the spinner if the
                    // view is gone.
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                  }
                }

                thread.start()




        }else{
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false

        }


    }

    override fun onShareInApp() {
        // true marks sharing inside the app, false sharing to outside apps.
        item?.let { ShareHelper.shareGps(it, requireContext(),true) }
    }

    override fun onShareOutApp() {
        item?.let { ShareHelper.shareGps(it, requireContext(),false) }
    }

    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        // Moves the small pager to the full gallery's position without animation.
        view?.findViewById<ViewPager?>(R.id.gps_detail_gallery_pager)?.setCurrentItem(currentPosition, false)
    }


    /**
     * Does nothing without an item, without a callback (set only when the attaching context is a
     * MainActivityCallback), or without a context. Both id_user and id_user_show carry the logged
     * user's id, and the endpoint asks for a district in the "es" state.
     */
    private fun download() {

        if (item == null || callback == null || context == null) {
            return
        }

        val bundle = Bundle()
        bundle.putString("lang", callback!!.getLanguage())

        bundle.putLong("id_user", callback!!.loggedUser.id)


        bundle.putLong("id", item!!.id)


        bundle.putString("hash", callback!!.loggedUser.hash)
        bundle.putString("id_category", item!!.section.id)

        bundle.putLong("id_user_show", callback!!.loggedUser.id)
        DownloadTask(context!!).setParameters(bundle).setCallback(object : RestCallback<GpsItem> {
            override fun onSuccess(i: GpsItem) {
                // A late answer for a district no longer shown is dropped.
                if (item?.id != i.id) return
                item = i
                // If the fragment has been detached, `item` is still replaced but the view is not
                // touched.
                if (context != null) updateView()

            }

            // Errors are ignored, so the cached item stays on screen.
            override fun onError(message: String) {


            }


        }).execute(GpsDetailEndpoint(callback!!.getLanguages(), GpsSection.STATE_DISTRICT, "es", callback!!.getCountries()))
    }


    /**
     * The callback stays null when the host does not implement MainActivityCallback, and then
     * download never runs.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is MainActivityCallback){
            callback = context
        }
    }

}
