/*
 * Shows a bottom sheet with one district's details, taken from a GpsItem held in the companion
 * object. The sheet shows a country flag, two time ranges, up to three link buttons, two map links
 * and an HTML text in a web view that can be swapped for a machine translation. The country-keyed
 * factory writes item and country into the chosen fragment class's shared fields before creating
 * it, so those fields must be set before onViewCreated runs. Every link, from cards, buttons or
 * the web view, goes through openUrl. The translate button toggles between a worker-thread
 * translation and the item's first text.
 */
package cz.pritanex.pritanex.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.cloud.translate.Translate
import com.google.cloud.translate.TranslateOptions

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.util.DistrictHtml
import cz.pritanex.pritanex.util.GlideApp
import cz.pritanex.pritanex.view.NoTouchableWebView

import de.hdodenhof.circleimageview.CircleImageView

import org.apache.commons.lang3.StringEscapeUtils

class GpsDistrictDialogFragment : BottomSheetDialogFragment() {
    
    /**
     * True only while the web view shows the translation. It becomes true after a translation
     * succeeds on the UI thread and false again on the toggle's other branch.
     */
    private var translated: Boolean = false
    
    /**
     * Target language passed to the Translate call. It is read from the "language" argument in
     * onCreate.
     */
    private lateinit var language: String
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments may be null if the fragment was created without newInstance. Either that or a
        // missing key yields an empty string, so this lateinit field is always set before
        // dotranslate reads it.
        this.language = arguments?.getString("language", "") ?: ""
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }
   
    override fun onStart() {
        super.onStart()
        // Clears the window background so that only the layout's own drawables are painted behind
        // the sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_dialog, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        (view.parent as? View)?.setBackgroundColor(this.resources.getColor(android.R.color.transparent))
        
        // The asset name uses the shared country exactly as stored. For example, "cz" loads
        // flags/cz.png. The factory lowercases only its match key, not the stored value.
        GlideApp.with(requireContext()).load(Uri.parse("file:///android_asset/flags/" + country + ".png"))
            .dontAnimate()
            .into(requireView().findViewById<CircleImageView>(R.id.flag))
        
        // With no item (for example, after onDestroy cleared it), the web view, times, link
        // buttons and map links are left as the layout defines them. Only close, collapse and
        // translate get listeners.
        item?.let {
            createWebView()
            
            // Each time row joins two item fields with " - ", so "6:00" and "20:00" would show as
            // "6:00 - 20:00".
            requireView().findViewById<TextView>(R.id.time1).text = "${it.tWaterFrom} - ${it.tWaterTo}"
            requireView().findViewById<TextView>(R.id.time2).text = "${it.nWaterFrom} - ${it.nWaterTo}"
            
            // Each of the three buttons is hidden when its URL is null or empty and shown
            // otherwise. Visibility is set in both branches rather than relying on the layout
            // default.
            if (it.regulations.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.btn1).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.btn1).visibility = View.VISIBLE
            }
            if (it.allowances.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.btn2).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.btn2).visibility = View.VISIBLE
            }
            if (it.association.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.btn3).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.btn3).visibility = View.VISIBLE
            }
            
            // A card gets a click listener only when its URL is non-empty. Otherwise, tapping it
            // does nothing.
            if (it.tWaterUrl.length > 0) { requireView().findViewById<ConstraintLayout>(R.id.card1Content).setOnClickListener { _ -> openUrl(it.tWaterUrl) } }
            if (it.nWaterUrl.length > 0) { requireView().findViewById<ConstraintLayout>(R.id.card2Content).setOnClickListener { _ -> openUrl(it.nWaterUrl) } }
            // These listeners are attached unconditionally, but a button hidden above cannot be
            // tapped, so an empty URL never reaches openUrl from here.
            requireView().findViewById<LinearLayout>(R.id.btn1).setOnClickListener { _ -> openUrl(it.regulations) }
            requireView().findViewById<LinearLayout>(R.id.btn2).setOnClickListener { _ -> openUrl(it.allowances) }
            requireView().findViewById<LinearLayout>(R.id.btn3).setOnClickListener { _ -> openUrl(it.association) }
    
            // The two map links differ only in "trout", 1 here and 0 below. Both start
            // MainActivity through the host activity, so MAIN_REQUEST_CODE reports back to the
            // activity, not to this fragment.
            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {
                val information = Bundle()
                information.putInt("section", GpsSection.STATE_DISTRICT.getNumId())
                information.putString("country", country)
                information.putInt("trout", 1)
                information.putBoolean("district", true)
                requireActivity().startActivityForResult(
                    MainActivity.createIntent(
                        context,
                        MainActivity.START_POINT_GPS,
                        information, true
                    ), MainActivity.MAIN_REQUEST_CODE
                )
            }
            
            requireView().findViewById<TextView>(R.id.gotomap2).setOnClickListener {
                val information = Bundle()
                information.putInt("section", GpsSection.STATE_DISTRICT.getNumId())
                information.putString("country", country)
                information.putInt("trout", 0)
                information.putBoolean("district", true)
                requireActivity().startActivityForResult(
                    MainActivity.createIntent(
                        context,
                        MainActivity.START_POINT_GPS,
                        information, true
                    ), MainActivity.MAIN_REQUEST_CODE
                )
            }
            
        }

        // Closes the sheet; onDestroy then clears the shared item.
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }

        // Collapses or expands the main section
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener {
            // The arrow is turned 180 degrees while the section is visible and 0 degrees while it
            // is gone. The starting state comes from the layout.
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.main).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 0.0f
            } else {
                requireView().findViewById<LinearLayout>(R.id.main).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 180.0f
            }
        }
        
        // The button id is spelled "traslate" in the layout and is used that way throughout.
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }
        
    }

    // Shows the given text, or the item's first text when none is given, in a fresh web view
    private fun createWebView(testToShow: String? = null) {
        // A new web view is built on each call, so switching between original and translation
        // never reuses the previous page.
        val mWebView = NoTouchableWebView(context)
        mWebView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Children are collected before removeAllViews, because afterwards childCount is 0. Each
        // old WebView is destroyed only once it is detached.
        val oldViews = requireView().findViewById<FrameLayout>(R.id.main_content).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        oldViews.forEach { (it as? WebView)?.destroy() }
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(mWebView)
        // File access is allowed so the page can load from the asset base URL. Scripts from file
        // URLs are kept from reading other file or cross-origin content.
        mWebView.getSettings().setAllowFileAccess(true)
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false)
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false)
        // The base URL makes relative references in the generated HTML resolve under assets. When
        // no text is given, the item must be non-null and hold at least one text.
        mWebView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(testToShow ?: item!!.texts[0]),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        // Every link the page tries to follow is handed to openUrl, and the method returns true,
        // so the web view itself never navigates away from the district text.
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // The request-based overload delegates to the string overload, so older and newer
                // platform versions route links the same way.
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                this@GpsDistrictDialogFragment.openUrl(url)
                return true
            }
        }
        mWebView.webChromeClient = WebChromeClient()
    }

    /**
     * If no installed app handles the URL, the link is ignored.
     */
    private fun openUrl(url: String) {
        // Any URL is wrapped in an ACTION_VIEW intent, and the system chooses the handling app. A
        // URL with no handler only logs a warning.
        try {
            ContextCompat.startActivity(
                requireContext(),
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                ),
                null
            )
        } catch (e: ActivityNotFoundException) {
            Log.w("openUrl", "No app can open $url", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared item, except across a configuration change, means a view recreated
        // without a fresh factory call skips the whole item section at the item?.let check.
        if (activity?.isChangingConfigurations != true) item = null
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onStop() {
        super.onStop()
    }
    
    // Toggles between the original text and its translation into the user's language
    protected fun dotranslate(){
        // The progress bar shown here is hidden again on both the success path and the exception
        // path.
        if(!translated){
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            
            // The Translate call is a blocking network request, so it runs on a plain thread. All
            // view changes are posted back with runOnUiThread.
            Thread(Runnable {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().service;
    
                // Only the item's first text is translated, and it is translated as a single
                // string into the language argument.
                val translation = translate.translate(item!!.texts[0], Translate.TranslateOption.targetLanguage(language));
    
                // The returned text comes back HTML-escaped, for example "&amp;" for "&". It is
                // unescaped before being wrapped by DistrictHtml.
                val text = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                // If the fragment is no longer attached, activity is null and the result is
                // dropped.
                activity?.run {
                    // Inside run, context and requireView resolve to the fragment's members,
                    // because the activity has neither. This check runs on the worker thread.
                    if(context == null || requireView().findViewById<Button>(R.id.traslate) == null)
                        return@run
    
                    runOnUiThread{
                        // The fragment's view may be destroyed between posting and running, so it
                        // is checked again here on the UI thread.
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
    
                        createWebView(text)
                        // The flag is set only after the translated view is in place. A failed
                        // attempt leaves it false, so the next press retries.
                        translated = true
                        requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                    }
                }
    
                // This logs on the worker thread, possibly before the posted UI update has run.
                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    // Any failure only hides the progress bar. Safe calls are used because the
                    // view may already be gone, and the button text and the translated flag stay
                    // unchanged.
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }).start()
        } else {
            // Rebuilding without a text argument reloads the item's first text, which discards the
            // translated page.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
        
    }
    
    companion object {
        
        /**
         * Sets only the language argument. The caller must assign item and country in the
         * companion beforehand, as the country-keyed overload does.
         */
        @JvmStatic
        fun newInstance(language: String) =
            GpsDistrictDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("language", language)
                }
            }

        // Picks the district dialog matching the country code
        fun newInstance(country: String, item: GpsItem, language: String): BottomSheetDialogFragment? {
            // The code is lowercased only for matching, so "CZ" and "cz" pick the same dialog. Any
            // code not listed returns null, which the caller must handle.
            when (country.lowercase()) {
                "at" -> {
                    // The codes "at", "be", "ro" and "rs" all lead to GpsDistrictBEDialogFragment,
                    // with its item and country set the same way.
                    GpsDistrictBEDialogFragment.item = item
                    GpsDistrictBEDialogFragment.country = country
                    return GpsDistrictBEDialogFragment.newInstance(language)
                }
                "be" -> {
                    GpsDistrictBEDialogFragment.item = item
                    GpsDistrictBEDialogFragment.country = country
                    return GpsDistrictBEDialogFragment.newInstance(language)
                }
                "bg" -> {
                    GpsDistrictBGDialogFragment.item = item
                    GpsDistrictBGDialogFragment.country = country
                    return GpsDistrictBGDialogFragment.newInstance(language)
                }
                "cz" -> {
                    // Only "cz" creates this class. The branch fills the shared fields read by
                    // onViewCreated, createWebView and dotranslate.
                    GpsDistrictDialogFragment.item = item
                    GpsDistrictDialogFragment.country = country
                    return GpsDistrictDialogFragment.newInstance(language)
                }
                "de" -> {
                    GpsDistrictDeDialogFragment.item = item
                    GpsDistrictDeDialogFragment.country = country
                    return GpsDistrictDeDialogFragment.newInstance(language)
                }
                "es" -> {
                    GpsDistrictESDialogFragment.item = item
                    GpsDistrictESDialogFragment.country = country
                    return GpsDistrictESDialogFragment.newInstance(language)
                }
                "fr" -> {
                    GpsDistrictFRDialogFragment.item = item
                    GpsDistrictFRDialogFragment.country = country
                    return GpsDistrictFRDialogFragment.newInstance(language)
                }
                "hr" -> {
                    GpsDistrictHRDialogFragment.item = item
                    GpsDistrictHRDialogFragment.country = country
                    return GpsDistrictHRDialogFragment.newInstance(language)
                }
                "hu" -> {
                    GpsDistrictHUDialogFragment.item = item
                    GpsDistrictHUDialogFragment.country = country
                    return GpsDistrictHUDialogFragment.newInstance(language)
                }
                "it" -> {
                    GpsDistrictITDialogFragment.item = item
                    GpsDistrictITDialogFragment.country = country
                    return GpsDistrictITDialogFragment.newInstance(language)
                }
                "pl" -> {
                    GpsDistrictPLDialogFragment.item = item
                    GpsDistrictPLDialogFragment.country = country
                    return GpsDistrictPLDialogFragment.newInstance(language)
                }
                "pt" -> {
                    GpsDistrictPTDialogFragment.item = item
                    GpsDistrictPTDialogFragment.country = country
                    return GpsDistrictPTDialogFragment.newInstance(language)
                }
                "ro" -> {
                    GpsDistrictBEDialogFragment.item = item
                    GpsDistrictBEDialogFragment.country = country
                    return GpsDistrictBEDialogFragment.newInstance(language)
                }
                "rs" -> {
                    GpsDistrictBEDialogFragment.item = item
                    GpsDistrictBEDialogFragment.country = country
                    return GpsDistrictBEDialogFragment.newInstance(language)
                }
                "sk" -> {
                    GpsDistrictSKDialogFragment.item = item
                    GpsDistrictSKDialogFragment.country = country
                    return GpsDistrictSKDialogFragment.newInstance(language)
                }
            }
            return null
        }
        
        /**
         * This field is shared by every instance of this class, so only one item can be shown at a
         * time. The factory sets it, and onDestroy clears it unless the activity is changing
         * configuration.
         */
        var item: GpsItem? = null
        /**
         * The country code exactly as passed to the factory. It is used for the flag asset name
         * and for both map-link bundles.
         */
        var country = ""
    }

}
