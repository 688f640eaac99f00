/*
 * Shows a transparent bottom-sheet dialog for the district held in the companion's shared item,
 * which must be set before the view is created, because nothing is loaded or drawn while it is
 * null. On view creation it starts a detail download and draws the current item at once. A
 * successful download replaces the shared item and redraws. The description is rendered into a
 * newly built web view, which the translate button rebuilds from translated or original text;
 * links in it open either a nested map dialog or an external app. Favourite, share, gallery and
 * user-photo buttons all read or change that same shared item, and onDestroy clears it.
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

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.cloud.translate.Translate
import com.google.cloud.translate.TranslateOptions

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.adapter.AdvancedGalleryPagerAdapter
import cz.pritanex.pritanex.fragment.BaseFragment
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

import kotlinx.android.synthetic.main.gps_district_detail_hr_dialog.*

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Serves as the listener for the share menu it opens and for page changes reported back by the
 * full-screen gallery dialog.
 */
class GpsDistrictDetailHRDialogFragment : BottomSheetDialogFragment(), ShareMenuDialogFragment.ShareMenuListener, AdvancedGalleryPagerPositionCallback {

    /**
     * Target language for translation, read from the arguments in onCreate; it is an empty string
     * when the argument is absent.
     */
    private lateinit var language : String
    companion object {
        /**
         * Shared by every instance and set from outside before the dialog is shown; download,
         * onDestroy and the nested map dialog all read or replace it, so only one district detail
         * can be shown consistently at a time.
         */
        var item: GpsItem? = null

        /**
         * Copied into the nested map dialog's companion in showDetailMap.
         */
        var country = ""

        /**
         *
         * Konstruktor triedy GpsDistrictDetailHRDialogFragment
         *
         * @param language
         * @return Trieda GpsDistrictDetailHRDialogFragment
         */
        @JvmStatic
        fun newInstance(language: String): GpsDistrictDetailHRDialogFragment {
            // The language travels in the arguments bundle, so it survives fragment recreation,
            // unlike the companion fields.
            val fragment = GpsDistrictDetailHRDialogFragment()
            val args = Bundle()
            args.putString("language", language)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language =  arguments?.getString("language", "") ?:""
        // setStyle has to run before the dialog is built, which is why it is called here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }


    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so its background is cleared here to leave only the
        // layout's own background visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.gps_district_detail_hr_dialog, container, false)
    }

    /**
     * Created in updateView only when the item has images.
     */
    private var adapter: AdvancedGalleryPagerAdapter? = null

    /**
     * Set in onAttach; download needs it for the language, the logged user and the endpoint lists,
     * and returns early while it is null.
     */
    private var callback: MainActivityCallback? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // priehľadné pozadie rodiča
       val bg: View? = view.parent as? View
        bg?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // download works asynchronously, so updateView first draws the summary data already in the
        // item and runs again when the detail arrives. With no item the view stays as inflated,
        // and each listener below guards against null itself.
        if (item != null) {
            download()
            updateView()
        }

            navigate.setOnClickListener {
                // Does nothing unless item is set and has at least one marker.
                val destination = item?.gpsMarkers?.firstOrNull() ?: return@setOnClickListener

                // Create a Uri from an intent string. Use the result to create an Intent.
                val gmmIntentUri = Uri.parse("google.navigation:q=${destination.latitude},${destination.longitude}")

                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // Make the Intent explicit by setting the Google Maps package


                mapIntent.setPackage("com.google.android.apps.maps")


                // When no activity handles the navigation intent, for example because the named
                // maps package is missing, startActivity throws; the exception is only logged, so
                // the tap does nothing.
                try {
                    startActivity(mapIntent)
                } catch (e: ActivityNotFoundException) {
                    Log.d("navigate", e.toString())
                }
            }

        users_photos.setOnClickListener {
            if (item == null) return@setOnClickListener
            val bundle = Bundle()
            bundle.putString("tag_item_category", "grounds_hr")
            // The id is turned into a string by concatenating it with an empty string, then passed
            // with the item's name to the gallery list fragment.
            bundle.putString("tag_item_id", "" + item!!.id)
            val activity  = activity
            (activity as? MainActivityCallback)?.replaceFragment(GalleryFilteredListFragment.newInstance(bundle,item!!.name) as BaseFragment, true, 0, 0, 0, 0)
        }
        close.setOnClickListener {
            dismiss()
        }
        // Toggles between translated and original text; see dotranslate.
        traslate.setOnClickListener {
            dotranslate()
        }


        // Share button
        gallery_detail_share.setOnClickListener {


            // Scales the icon from its centre to 1.5 times its size over 200 ms; no fill-after is
            // set, so it snaps back when the animation ends.
            val out = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            out.duration = 200

            gallery_detail_share_img.startAnimation(out)
            item?.apply {

                country = Country(1, "", "hr", "", 0.0, 0.0, 0.0, 0.0, true, 0)

                // Shown in the child fragment manager; this class implements the menu's listener
                // interface through onShareInApp and onShareOutApp.
                val dialogFragment = ShareMenuDialogFragment.newInstance()
                dialogFragment.show(childFragmentManager, ShareMenuDialogFragment::class.java.simpleName)
            }
        }

        gallery_detail_fav.setOnClickListener {
            if (item == null) return@setOnClickListener
            item!!.apply {
                // Flips 1 to 0 and any other value to 1, so 0 becomes 1, 1 becomes 0, and 2
                // becomes 1. The icon changes before the parent is told.
                statusFav = if (statusFav == 1)
                    0
                else
                    1

                gallery_detail_fav_img.setImageResource(if (statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)
            }
            val out = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            out.duration = 200


            gallery_detail_fav_img.startAnimation(out)
            val frag = parentFragment
            Log.d("parent", frag?.toString() ?:"aa")
            // Only a GPSFragment parent receives the change through sendFav; with any other parent
            // the toggle stays in the shared item alone.
            if (frag is GPSFragment) {

                frag.sendFav(item)
            }


        }

    }

    /**
     * Redraws the views from the shared item. It is called on view creation and again from the
     * download callback, so it usually runs twice for each view.
     */
    private fun updateView() {

        item?.apply {
            // texts

            createWebView()


            // names
            this@GpsDistrictDetailHRDialogFragment.name.text = item!!.name
            psc.text = item!!.address


            // ak sú obrázky, nahraj, ak nie, schovaj pager
            if (this.images != null && this.images.isNotEmpty()) {

            gps_detail_gallery_pager.visibility = View.VISIBLE


                // The adapter receives the item itself, since this inside apply is the item.
                adapter = AdvancedGalleryPagerAdapter(this, childFragmentManager, null)
                gps_detail_gallery_pager.adapter = adapter
                gps_detail_page_indicator.setupWithViewPager(gps_detail_gallery_pager, true)

                // Feeds only the tap detector and returns false, so the pager still receives the
                // event and swiping keeps working; a confirmed single tap opens the full-screen
                // gallery.
                gps_detail_gallery_pager.setOnTouchListener { view, motionEvent ->
                    tapGesture.onTouchEvent(motionEvent)

                    false
                }
                gps_detail_gallery_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                    }
                })

            } else {
                gps_detail_gallery_pager.visibility = View.GONE
            }
            gallery_detail_fav_img.setImageResource(if (statusFav == 1) R.drawable.ic_save_hoover_blue else R.drawable.ic_save_shadow)

            // The user-photos button appears only when at least one tagged photo exists; a
            // taggedCount of 0 hides it.
            if (taggedCount > 0){
                users_photos.visibility = View.VISIBLE
            } else {
                users_photos.visibility = View.GONE
            }
        }

    }

    /**
     * True while the web view shows translated text; dotranslate uses it to choose between
     * translating and restoring the original.
     */
    private var translated = false

    /**
     * Vytvor a nahraj html zobrazenie
     *
     * @param text
     */
    private fun createWebView(text : String? = null) {
        // Each call builds a new web view and replaces whatever main_content held, so the previous
        // page and its clients are dropped.
        val wv = NoTouchableWebView(context)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        wv.layoutParams = params
        main_content.removeAllViews()
        main_content.addView(wv)

        // vzhľad a html
        wv.settings.allowFileAccess = true
        // Pages loaded from file URLs may not read other files or cross-origin content.
        wv.settings.allowFileAccessFromFileURLs = false
        wv.settings.allowUniversalAccessFromFileURLs = false


        // Explicit text, such as a translation, takes priority; otherwise the item's first text is
        // used, and an absent text is passed to DistrictHtml as an empty string.
        var content = text
        if (content == null)
        content = item?.texts?.get(0)

        // The asset base URL makes relative references in the generated HTML resolve against the
        // app's assets folder.
        wv.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(content ?: ""), "text/html; charset=utf-8", "UTF-8", null)

        wv.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // The request-based overload forwards to the string overload, so both overloads
                // follow one rule.
                return shouldOverrideUrlLoading(
                        view,
                        request.url.toString()
                )
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("gps://")) {
                    Log.d("gps", url.substring(6))
                    showDetailMap(url.substring(6))
                    return true
                }
                // Any other URL is handed to an external app; returning true stops the web view
                // from loading it itself.
                openUrl(url)
                return true
            }
        }

        wv.webChromeClient = WebChromeClient()
    }

    private fun showDetailMap(gps : String) {
        val fm = fragmentManager
        if (fm != null) {
            // The nested dialog reads the item and country from its own companion fields, so they
            // are copied before it is created. Nothing happens when there is no fragment manager.
            GpsDistrictDetailItemDialogFragment.item = item
            GpsDistrictDetailItemDialogFragment.country = country
            val dialogFragment = GpsDistrictDetailItemDialogFragment.newInstance(gps)
            dialogFragment.show(fm, GpsDistrictDetailItemDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Open url in an external app
     *
     * @param url - url to open
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            // When no app handles the URL, the error is only logged.
            ContextCompat.startActivity(requireContext(), intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.d("openUrl", e.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the shared item so that a later instance does not show stale data. It is kept
        // while the activity is recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }


    // spracovanie gesta ťuknutia na galériu
    private val tapGesture: GestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // A single tap has to be confirmed, so a double tap does not open the gallery.
            onGalleryClick()
            return false
        }

    })

    /**
     * Click on gallery, open gallery pager dialog
     */
    private fun onGalleryClick() {
        var dialog: AdvancedGalleryPagerDialog? = null
        // Opens at the page currently shown in the small pager, or at 0 when the pager view is
        // gone.
        dialog = AdvancedGalleryPagerDialog
                .newInstance(item,
                        gps_detail_gallery_pager?.currentItem ?: 0)

        dialog!!.show(childFragmentManager, dialog.javaClass.simpleName)
        // The gallery reports its page changes back through onGalleryPagerPositionChange.
        dialog!!.setPositionChangeListener(this)


    }

    /**
     * Change position event from another fragment
     *
     * @param currentPosition - selected position
     */
    override fun onGalleryPagerPositionChange(currentPosition: Int) {
        // Jumps without animation so the small pager matches the page last shown full screen.
        gps_detail_gallery_pager?.setCurrentItem(currentPosition, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is kept only when the activity implements it; otherwise it stays null and
        // download does nothing.
        if (context is MainActivityCallback) {
            callback = context
        }
    }

    /**
     * The translation runs on a background thread because the client call blocks. Results touch
     * views only on the UI thread, and only while the view and the button still exist.
     */
    protected fun dotranslate() {

                if (!translated) {

                    // Both the success and the failure path below hide this loader again.
                    translate_loading.visibility = View.VISIBLE



                    Thread {
                        try {
                        val options  = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").build()
                        val translate = options.getService()
                        // Only the first text is translated, into the language from the arguments.
                        // The result arrives HTML-escaped, so it is unescaped before being placed
                        // into the page.
                        val translation = translate.translate(item!!.texts[0], Translate.TranslateOption.targetLanguage(language))
                        val translatedText = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                        // If the fragment has lost its activity or view in the meantime, the
                        // translation is dropped and the flag stays false.
                        if (activity!=null && context!=null && view?.findViewById<Button>(R.id.traslate)!=null) {
                            activity!!.runOnUiThread {
                                // The view can disappear between posting this block and running
                                // it, so it is checked again here.
                                if (view == null) return@runOnUiThread
                                translate_loading.visibility = View.GONE
                                createWebView(translatedText)

                                translated = true
                                traslate.text = getString(R.string.show_original)
                            }
                        }
                        Log.d("translated", translation.translatedText)
                        } catch (e: Exception) {
                            Log.d("translated", e.toString())
                            activity?.runOnUiThread {
                                if (view != null) translate_loading.visibility = View.GONE
                            }
                        }

                    }.start()
                } else {
                    // Restores the original text and the button label without a network call.
                    createWebView()
                    traslate.text = getString(R.string.translate)
                    translated = false
                }

            }


    /**
     * Download detail of the item
     */
    private fun download() {
        // Needs both the item and the activity callback; it is called from onViewCreated, after
        // onAttach has had the chance to set the callback.
        if (item == null || callback == null) return;
        if (context == null) return;
        val params = Bundle()
        params.putString("lang", callback!!.language)
        params.putLong("id_user", callback!!.loggedUser.id)
        params.putLong("id", item!!.id)
        params.putString("hash", callback!!.loggedUser.hash )
        // The item's section id is sent as the category.
        params.putString("id_category", item!!.section.id)
        params.putLong("id_user_show", callback!!.loggedUser.id)

        val task = DownloadTask(context)
                .setParameters(params)
                .setCallback(object : RestCallback<GpsItem> {
                    override fun onSuccess(aData: GpsItem) {
                        // Replaces the shared item with the full detail while it still holds the
                        // same district. The view is redrawn only while the fragment is attached.
                        if (item?.id != aData.id) return
                        item = aData
                        if (context != null)
                        updateView()
                    }

                    // Errors are ignored, and the summary item stays on screen.
                    override fun onError(aErrorMessage: String) {

                    }
                })

        // The endpoint is built from the callback's language and country lists, the district state
        // and the fixed "hr" code.
        task.execute(GpsDetailEndpoint(callback!!.languages, GpsSection.STATE_DISTRICT,"hr", callback!!.countries))


    }

    /**
     * Na kliknutie v menu
     */
    override fun onShareInApp() {
        item?.apply {
            // Both share handlers pass the same item and differ only in the flag: true here, false
            // in onShareOutApp.
            ShareHelper.shareGps(item!!, requireContext(), true)
        }
    }

    /**
     * Na kliknutie v menu
     */
    override fun onShareOutApp() {
        item?.apply {
            ShareHelper.shareGps(item!!, requireContext(), false)
        }
    }
}
