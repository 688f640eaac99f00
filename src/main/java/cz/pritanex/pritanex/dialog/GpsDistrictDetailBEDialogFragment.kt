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
import android.view.View.OnTouchListener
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
 * A simple [Fragment] subclass.
 * Use the [GpsDistrictDetailBEDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GpsDistrictDetailBEDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {

    /**
     * Built in `updateView` only when the item has images; otherwise it stays null.
     */
    private var adapter: AdvancedGalleryPagerAdapter? = null
    /**
     * Target language for translation, read from the arguments in `onCreate`; it is an empty
     * string when the argument is absent.
     */
    private lateinit var language: String
    /**
     * Set only when the host context implements `MainActivityCallback`; `download` does nothing
     * while it is null.
     */
    private var callback: MainActivityCallback? = null
    /**
     * True while the web view shows translated text; `dotranslate` branches on it, and it is set
     * to true on the UI thread only after a translation arrives.
     */
    private var translated = false


    /**
     * Fed every touch by the gallery pager's touch listener; a confirmed single tap opens the
     * full-screen gallery.
     */
    private val tapGesture =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    onGalleryClick()
                    return false
                }
            })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        language = arguments?.getString("language","") ?: ""
        val theme = R.style.CustomBottomSheetDialogTheme
        // The style must be set before the dialog is built, which happens after `onCreate`.
        setStyle(STYLE_NORMAL, theme)
    }

    override fun onStart() {
        super.onStart()
        // Set in `onStart` because the dialog window exists by then; the transparent window lets
        // the layout's own background shape show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.gps_district_detail_be_dialog, container, false)
    }
    private fun onGalleryClick() {
        // Opens the full gallery at the pager's current page, or 0 if the pager is not found, and
        // registers this fragment so page changes there come back through
        // `onGalleryPagerPositionChange`.
        val dialog = AdvancedGalleryPagerDialog.newInstance(item!!,
                requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)?.currentItem
                        ?: 0)
        dialog.show(childFragmentManager, dialog.javaClass.simpleName)
        dialog.setPositionChangeListener(this)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))


        // Without an item set by the caller, nothing is loaded or filled in, but the click
        // listeners below are still attached.
        if(item!=null){
            download()
            updateView()
        }
        requireView().findViewById<LinearLayout>(R.id.navigate).setOnClickListener {
            // Only the first marker is used; with no markers the click does nothing.
            val marker = item?.gpsMarkers?.firstOrNull() ?: return@setOnClickListener
            // For example, a marker at 50.85, 4.35 gives "google.navigation:q=50.85,4.35".
            val gmmIntentUri = Uri.parse("google.navigation:q=${marker.latitude},${marker.longitude}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // The intent is pinned to one maps package; if it is not installed, the
            // ActivityNotFoundException below is caught and only logged.
            mapIntent.setPackage("com.google.android.apps.maps")
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.d("navigate", e.toString())
            }
        }
        requireView().findViewById<LinearLayout>(R.id.users_photos).setOnClickListener {

            item?:return@setOnClickListener

            val data = Bundle()
            // The filtered gallery receives the fixed category "grounds_be" and the item id
            // converted to a string.
            data.putString("tag_item_category", "grounds_be")
            data.putString("tag_item_id", "" + item!!.id)
            val activity = activity as? MainActivityCallback
            activity?.replaceFragment(GalleryFilteredListFragment.newInstance(data, item!!.name), true, 0, 0, 0, 0)

        }


        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_share).setOnClickListener {
            val anim = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
            anim.duration = 200
            view.findViewById<ImageView>(R.id.gallery_detail_share_img).startAnimation(anim)
            if (item != null) {
                // A country with code "be" is put on the item before the share menu opens; the
                // menu answers through `onShareInApp` or `onShareOutApp`.
                item!!.country = Country(1, "", "be", "", 0.0, 0.0, 0.0, 0.0, true, 0)
                ShareMenuDialogFragment.newInstance().show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.gallery_detail_fav).setOnClickListener {

            item?:return@setOnClickListener

            // Flips the favourite flag: 1 becomes 0 and any other value becomes 1, so 0 gives 1
            // and 2 gives 1.
            item?.let { item -> item.statusFav = if (item.statusFav == 1) 0 else 1 }
            val imageView = requireView().findViewById<ImageView>(R.id.gallery_detail_fav_img)
            imageView.setImageResource(if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

            val anim = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
            anim.duration = 200
            view.findViewById<ImageView>(R.id.gallery_detail_fav_img).startAnimation(anim)


            Log.d("parent", parentFragment?.toString() ?: "aa")

            // The new state is sent on only when this sheet is a child of `GPSFragment`; otherwise
            // the change stays on the shared item.
            if (parentFragment is GPSFragment)
                (parentFragment as GPSFragment).sendFav(item)
        }
    }
    /**
     * Does nothing when `item` is null; otherwise it rebuilds the web view from the original text
     * and refreshes the name, gallery, favourite icon and tagged-photos row.
     */
    private fun updateView(){
        item?.let{
            createWebView()

            requireView()!!.findViewById<TextView>(R.id.name)!!.setText(it.name)


        if(!it.images.isNullOrEmpty()){
            requireView()!!.findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.VISIBLE
            // The item itself serves as the gallery source through `GalleryProvider`.
            adapter = AdvancedGalleryPagerAdapter(item as GalleryProvider, childFragmentManager, null)
            requireView()!!.findViewById<ViewPager>(R.id.gps_detail_gallery_pager).adapter = adapter
            requireView()!!.findViewById<TabLayout>(R.id.gps_detail_page_indicator).setupWithViewPager(requireView()!!.findViewById<ViewPager>(R.id.gps_detail_gallery_pager), true)
            // Returning false lets the pager still handle its own swipes after the gesture
            // detector has seen the event.
            requireView()!!.findViewById<ViewPager>(R.id.gps_detail_gallery_pager).setOnTouchListener(OnTouchListener { view, motionEvent ->
                tapGesture.onTouchEvent(motionEvent)
                false
            })
            requireView()!!.findViewById<ViewPager>(R.id.gps_detail_gallery_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }else{
            // With no images the pager is removed from the layout.
            requireView()!!.findViewById<ViewPager>(R.id.gps_detail_gallery_pager).visibility = View.GONE
        }

            requireView()!!.findViewById<ImageView>(R.id.gallery_detail_fav_img)!!.setImageResource( if (item!!.statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

            // The users' photos row shows only when at least one tagged photo exists.
            if(it.taggedCount>0){
                requireView()!!.findViewById<LinearLayout>(R.id.users_photos).visibility = View.VISIBLE
            }else{
                requireView()!!.findViewById<LinearLayout>(R.id.users_photos).visibility = View.GONE
            }
        }
    }
    /**
     * With `text` null, the first entry of `item.texts` is shown, and an empty string if that is
     * null too. Each call clears `main_content`, so only one web view is ever in it.
     */
    private fun createWebView(text:String?=null) {
            val webview = NoTouchableWebView(context)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
            requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
            requireView().findViewById<FrameLayout>(R.id.main_content).addView(webview)

            webview.layoutParams = params
            // File access stays on for the asset base URL, while the next two settings stop file
            // pages from reading other files or other origins.
            webview.settings.allowFileAccess = true
            webview.settings.allowFileAccessFromFileURLs = false
            webview.settings.allowUniversalAccessFromFileURLs = false
            val textToDisplay = text?:item?.texts?.get(0)

            // The asset folder as base URL lets the HTML built by `DistrictHtml.create` refer to
            // bundled assets with relative paths.
            webview.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(textToDisplay
                    ?: ""), "text/html; charset=utf-8", "UTF-8", null)

            webview.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // The request-based overload forwards to the string overload, so both
                    // overloads handle links the same way.
                    return shouldOverrideUrlLoading(view, request.url.toString())
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                    if (url.startsWith("gps://")) {
                        Log.d("gps", url.substring(6))
                        showDetailMap(url.substring(6))
                        return true
                    } else {
                        // Returning true in both branches stops the web view from navigating by
                        // itself; every link leaves through an intent.
                        openUrl(url)
                        return true

                    }


                }
            }
            webview.webChromeClient = WebChromeClient()

    }

    private fun showDetailMap(gps: String) {
        // When the fragment is detached there is no manager and nothing is shown.
        val fm = fragmentManager

        if (fm != null) {
            // The nested dialog takes its data from its own companion fields, so these must be set
            // before it is created and shown.
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = country
            GpsDistrictDetailItemDialogFragment.newInstance(gps).show(fm, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unless the activity is changing configuration, this clears the shared companion item. A
        // later instance shows nothing until the caller sets it again.
        if (activity?.isChangingConfigurations != true) {
            item = null
        }
    }



    /**
     * Any link that no installed app can open is only logged.
     */
    private fun openUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), i, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", e.toString())
        }
    }

    override fun onStop() {
        super.onStop()

    }

    companion object {
        /**
         * Shared by all instances. The caller sets it before showing, `download` replaces it, and
         * `onDestroy` clears it.
         */
        var item: GpsItem? = null
        /**
         * Passed on to the nested item dialog; this class only reads it.
         */
        var country: String = ""

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment GpsDistrictDetailBEDialogFragment.
         */
        @JvmStatic
        fun newInstance(language:String)=
                GpsDistrictDetailBEDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString("language",language)
                    }
                }

    }

    /**
     * The first press translates `texts[0]` into `language` and the next press restores the
     * original. While a request is running, `translated` is still false, so another press starts
     * another request.
     */
    protected fun dotranslate() {
        if (!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility =
                View.VISIBLE
            // The translation call does network work, so it runs on a separate thread.
            val t = Thread {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().service
                val translation = translate.translate(item!!.texts[0], Translate.TranslateOption.targetLanguage(language))
                // The service returns HTML-escaped text, so entities such as "&amp;" are turned
                // back into "&".
                val translatedText = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                // Posts to the UI only while the fragment still has an activity, a context and a
                // view. The inner check covers a view that goes away between posting and running.
                if (activity != null && context != null && view?.findViewById<View>(R.id.traslate) != null) {
                    requireActivity().runOnUiThread {
                        if (view == null) return@runOnUiThread
                        run {
                            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility =
                                View.GONE
                            createWebView(translatedText)
                            translated = true
                            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                        }
                    }
                }
                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    // On any failure only the spinner is hidden; `translated` stays false, so a
                    // later press tries again.
                    Log.e("translated", e.toString())
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }
            t.start()
        } else {
            // Going back rebuilds from the original text, and the button label changes back to
            // "translate".
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }

    override fun onShareInApp() {
        if (item != null) {
            // The two share callbacks differ only in the boolean passed to `ShareHelper.shareGps`.
            ShareHelper.shareGps(item!!, requireContext(), true)
        }
    }

    override fun onShareOutApp() {
        if (item != null) {
            ShareHelper.shareGps(item!!, requireContext(), false)
        }
    }

    /**
     * Called by the full gallery dialog so the small pager follows it; the jump is not animated.
     */
    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        val pager = requireView().findViewById<ViewPager>(R.id.gps_detail_gallery_pager)
        pager?.setCurrentItem(currentPosition, false)
    }
    private fun download(){


        // Needs an item, an attached host callback and a context; otherwise no request is made.
        if (item==null||callback==null||context==null) {
            return
        }
        val data = Bundle()
        data.putString("lang", callback!!.getLanguage())
        // Both `id_user` and `id_user_show` carry the logged-in user's id.
        data.putLong("id_user", callback!!.loggedUser.id!!)
        data.putLong("id", item!!.id!!)
        data.putString("hash", callback!!.loggedUser.hash)
        data.putString("id_category", item!!.section.id)
        data.putLong("id_user_show", callback!!.loggedUser.id!!)
       val dt = DownloadTask(context!!).setParameters(data).setCallback(object : RestCallback<GpsItem> {
            override fun onSuccess(data: GpsItem) {
                // The response replaces the shared item only while it still holds the same
                // district; the view is refreshed only while the fragment is still attached.
                if (item?.id != data.id) return
                item = data
                if (context != null) {
                    updateView()
                }

            }

            // Errors are ignored, so the item and the view keep what they showed before.
            override fun onError(message: String?) {

            }
        })
       // The request asks for the district section with country code "be", using the host's
       // language and country lists.
       dt.execute(GpsDetailEndpoint(callback!!.getLanguages(),GpsSection.STATE_DISTRICT,"be",callback!!.getCountries()))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement `MainActivityCallback` leaves `callback` null, which
        // turns off `download`.
        if(context is MainActivityCallback){
            callback = context
        }
    }
}
