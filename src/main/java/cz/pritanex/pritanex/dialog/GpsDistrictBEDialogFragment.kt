/*
 * Shows one GpsItem in a bottom sheet with three collapsible sections (main, rules, permit), each
 * rendering one entry of item.texts (indices 0, 1 and 2) as HTML in a web view built at runtime.
 * The item and country come from companion fields the caller sets before showing the sheet, while
 * the translation target language comes from the fragment arguments. Opening a section through its
 * title collapses the other two, and the rules and permit web views are only built the first time
 * those sections open. Each translate button fetches a translation on a background thread, then
 * rebuilds that section's web view on the UI thread, and a second tap brings back the original
 * text. Links tapped inside any web view go to an external app through openUrl.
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

class GpsDistrictBEDialogFragment : BottomSheetDialogFragment() {
    /**
     * Per-section flags that decide whether the next tap on a translate button fetches a
     * translation or restores the original. Each is set to true only on the UI thread after a
     * translation has been shown, and cleared when the original is rebuilt.
     */
    private var translated = false
    private var translatedRules = false
    private var translatedPermit = false
    /**
     * Read once in onCreate and passed as the target language to every translation request. It is
     * never null, but it is empty when no language argument was given.
     */
    private lateinit var language:String

    companion object {
        /**
         * Read by every instance instead of being passed as arguments, so it must be set before
         * the sheet is shown and is not restored from the fragment's saved state. onDestroy resets
         * it to null unless the activity is only being recreated for a configuration change.
         */
        var item: GpsItem? = null
        /**
         * Used to build the asset path of the flag image and passed on to the map screen. Like
         * item, it lives in the companion, so it must be assigned before the sheet is shown.
         */
        var country = ""

        /**
         * Only the language goes into the arguments bundle, so it survives recreation, while item
         * and country have to be set on the companion separately.
         */
        @JvmStatic
        fun newInstance(language: String): GpsDistrictBEDialogFragment {
            val fragment = GpsDistrictBEDialogFragment()
            val args = Bundle()

            args.putString("language", language)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The default covers a missing key and the elvis covers a null arguments bundle, so
        // language always ends up as a non-null string.
        language = arguments?.getString("language","") ?: ""

        // setStyle takes effect only if called before the dialog is created, which is why it sits
        // in onCreate rather than in a later callback.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }


    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so this is where its default background can be
        // replaced with a transparent one.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gps_district_be_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as? View)?.setBackgroundColor(
            resources.getColor(android.R.color.transparent)
        )

        // The flag is loaded from the app assets by country name, for example "flags/be.png" for
        // country "be"; dontAnimate shows it without a transition.
        GlideApp
                .with(requireContext())
                .load(Uri.parse("file:///android_asset/flags/$country.png"))
                .dontAnimate()
                .into(requireView().findViewById<CircleImageView>(R.id.flag))

        // With a null item, no main content is built and the map link gets no listener. Opening
        // rules or permit then shows an empty section.
        item?.apply{
            // With no text argument this renders item.texts[0]; inside apply the item is non-null,
            // and createWebView reads the same companion field again.
            createWebView()

            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener{
                // The map screen receives the state-district section id, the current companion
                // country, a trout value of 0 and the district flag set to true.
                val arguments = Bundle()
                arguments.putInt("section", GpsSection.STATE_DISTRICT.numId)
                arguments.putString("country", GpsDistrictBEDialogFragment.country)
                arguments.putInt("trout", 0)
                arguments.putBoolean("district", true)

                // Started from the host activity with MAIN_REQUEST_CODE, so the result is delivered
                // to the activity, not to this fragment.
                requireActivity().startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_GPS, arguments, true), MainActivity.MAIN_REQUEST_CODE)
            }
        }

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }

        // Tapping the title collapses the section if it is open; otherwise it opens the section
        // and collapses the other two, and the rules and permit titles follow the same pattern.
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener {
            if(requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) showMain(false) else {
                showMain(true)
                showRules(false)
                showPermit(false)
            }
        }
        // The association value of the item is opened as a URL in an external app, and with a null
        // item the tap does nothing.
        requireView().findViewById<LinearLayout>(R.id.association_title).setOnClickListener {
            item?.apply{
                openUrl(association)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.rules_title).setOnClickListener {
            if(requireView().findViewById<LinearLayout>(R.id.rules).visibility == View.VISIBLE) showRules(false) else {
                showRules(true)
                showMain(false)
                showPermit(false)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.permit_title).setOnClickListener {
            if(requireView().findViewById<LinearLayout>(R.id.permit).visibility == View.VISIBLE) showPermit(false) else {
                showPermit(true)
                showRules(false)
                showMain(false)
            }
        }

        requireView().findViewById<Button>(R.id.traslate).setOnClickListener{
            dotranslate()
        }
        requireView().findViewById<Button>(R.id.rules_traslate).setOnClickListener{
            dotranslateRules()
        }
        requireView().findViewById<Button>(R.id.permit_traslate).setOnClickListener{
            dotranslatePermit()
        }
    }

    /**
     * The arrow is rotated 180 degrees while the section is expanded and back to 0 when it is
     * collapsed, so it always matches the section's visibility.
     */
    private fun showMain(show: Boolean){
        if(!show) {
            requireView().findViewById<LinearLayout>(R.id.main).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 0.toFloat()
        } else {
            requireView().findViewById<LinearLayout>(R.id.main).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 180.toFloat()
        }
    }

    private fun showRules(show: Boolean){
        if(!show) {
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 0.toFloat()
        } else {
            // An empty container means the rules web view has not been built yet. Once built, it
            // is kept, so reopening the section keeps any translated text instead of reloading the
            // original.
            if(requireView().findViewById<FrameLayout>(R.id.rules_content).childCount == 0) createWebViewRules()
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 180.toFloat()
        }
    }

    private fun showPermit(show: Boolean){
        if(!show) {
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 0.toFloat()
        } else {
            if(requireView().findViewById<FrameLayout>(R.id.permit_content).childCount == 0) createWebViewPermit()
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 180.toFloat()
        }
    }

    /**
     * Builds a new web view for the main section from the given text, or from item.texts[0] when
     * text is null. In that case item must be non-null, or the !! throws.
     */
    private fun createWebView(text: String? = null){

        val myWebView = NoTouchableWebView(context)
        myWebView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        // Clearing the container first keeps exactly one web view in it, which is what lets
        // translating and restoring swap the content in place.
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(myWebView)

        // Together with the asset base URL below, file access lets relative references in the
        // generated HTML resolve to files under the app's assets.
        myWebView.settings.allowFileAccess = true
        myWebView.settings.allowFileAccessFromFileURLs = true

        myWebView.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(text ?: item !!.texts[0]), "text/html; charset=utf-8", "UTF-8", null)
        myWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // The request-based overload forwards to the string overload, so links reach
                // openUrl on both old and new WebView versions, and returning true keeps the web
                // view itself from loading them.
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            // Don't open other pages in the app. Instead, open it in external browser.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        myWebView.webChromeClient = WebChromeClient()
    }

    private fun createWebViewRules(text: String? = null){

        val myWebView = NoTouchableWebView(context)
        myWebView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        requireView().findViewById<FrameLayout>(R.id.rules_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.rules_content).addView(myWebView)

        myWebView.settings.allowFileAccess = true
        myWebView.settings.allowFileAccessFromFileURLs = true

        // Unlike the main section, a null item does not throw here: the text falls back to an
        // empty string, so the section renders an empty page.
        myWebView.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(text ?: item?.texts?.get(1) ?: ""), "text/html; charset=utf-8", "UTF-8", null)
        myWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            // Don't open other pages in the app. Instead, open it in external browser.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        myWebView.webChromeClient = WebChromeClient()
    }

    private fun createWebViewPermit(text: String? = null){

        val myWebView = NoTouchableWebView(context)
        myWebView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        requireView().findViewById<FrameLayout>(R.id.permit_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.permit_content).addView(myWebView)

        myWebView.settings.allowFileAccess = true
        myWebView.settings.allowFileAccessFromFileURLs = true

        // The permit section renders item.texts[2], with the same empty-string fallback as the
        // rules section.
        myWebView.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(text ?: item?.texts?.get(2) ?: ""), "text/html; charset=utf-8", "UTF-8", null)
        myWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            // Don't open other pages in the app. Instead, open it in external browser.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        myWebView.webChromeClient = WebChromeClient()
    }

    /**
     * ACTION_VIEW lets the system pick any app registered for the URI, and when none exists the
     * ActivityNotFoundException is logged instead of crashing. requireContext still throws if the
     * fragment is detached.
     */
    private fun openUrl(url: String){
        val defaultBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), defaultBrowser, null)
        } catch (e: ActivityNotFoundException) {
            Log.w("openUrl", "No app can open $url", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the static item releases the item once the sheet is gone. It is kept across a
        // configuration change so the recreated sheet can use it. The next sheet needs item to be
        // set again before it is shown.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The first tap shows the spinner and starts a background request; the flag flips only when
     * the result has been applied. A tap while the main section shows translated text instead
     * rebuilds the original synchronously and resets the button label.
     */
    protected fun dotranslate(){
        if(!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE

            val thread = Thread(Runnable {
                try {
                // A new Translate client is built for every request, and the API key is passed to
                // the builder.
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").build().service
                val textToTranslate = item!!.texts[0]

                // This is a blocking network call, which Android does not allow on the main
                // thread, hence the separate Thread.
                val translation = translate.translate(textToTranslate, Translate.TranslateOption.targetLanguage(language))
                // The service returns text with HTML entities, so for example "l&#39;eau" is
                // unescaped to "l'eau" before being wrapped for display.
                val unescapedTranslate = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                // requireView throws if the view is already gone. The catch below then takes that
                // case and hides the spinner only if a view still exists.
                if (activity != null && context != null && requireView().findViewById<Button>(R.id.traslate) != null) {
                    activity!!.runOnUiThread(Runnable {
                        // The view can be destroyed between posting this Runnable and running it,
                        // so the UI update is skipped when it is null.
                        if (view == null) return@Runnable
                        requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE

                        createWebView(unescapedTranslate)
                        // The flag is set only after the translated view is in place, so a failed
                        // request leaves the button offering translation again.
                        translated = true
                        requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)

                    })
                }

                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    // Any failure, such as a network error, a null item or a detached view, ends
                    // here. Only the spinner is hidden, and the displayed text and the flag stay
                    // as they were.
                    Log.w("translated", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            })
            thread.start()
        } else {
            // Calling createWebView without text rebuilds the section from the untranslated item
            // text.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }

    /**
     * Same flow as dotranslate, but for item.texts[1], with the rules spinner, button, container
     * and translatedRules flag.
     */
    protected fun dotranslateRules(){
        if(!translatedRules) {
            requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.VISIBLE

            val thread = Thread(Runnable {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").build().service
                val textToTranslate = item!!.texts[1]

                val translation = translate.translate(textToTranslate, Translate.TranslateOption.targetLanguage(language))
                val unescapedTranslate = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                if (activity != null && context != null && requireView().findViewById<Button>(R.id.traslate) != null) {
                    activity!!.runOnUiThread(Runnable {
                        if (view == null) return@Runnable
                        requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.GONE

                        // Replacing the rules web view also leaves the container non-empty, so
                        // showRules will not rebuild it from the original text.
                        createWebViewRules(unescapedTranslate)
                        translatedRules = true
                        requireView().findViewById<Button>(R.id.rules_traslate).text = getString(R.string.show_original)

                    })
                }

                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    Log.w("translated", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.rules_translate_loading)?.visibility = View.GONE
                    }
                }
            })
            thread.start()
        } else {
            // Restores the original rules text by rebuilding the web view from item.texts[1].
            createWebViewRules()
            requireView().findViewById<Button>(R.id.rules_traslate).text = getString(R.string.translate)
            translatedRules = false
        }
    }

    /**
     * Same flow as dotranslate, but for item.texts[2], with the permit spinner, button, container
     * and translatedPermit flag.
     */
    protected fun dotranslatePermit(){
        if(!translatedPermit) {
            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.VISIBLE

            val thread = Thread(Runnable {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").build().service
                val textToTranslate = item!!.texts[2]

                val translation = translate.translate(textToTranslate, Translate.TranslateOption.targetLanguage(language))
                val unescapedTranslate = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                if (activity != null && context != null && requireView().findViewById<Button>(R.id.traslate) != null) {
                    activity!!.runOnUiThread(Runnable {
                        if (view == null) return@Runnable
                        requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.GONE

                        // As with rules, the translated permit view stays in its container until
                        // the original is restored or the view is destroyed.
                        createWebViewPermit(unescapedTranslate)
                        translatedPermit = true
                        requireView().findViewById<Button>(R.id.permit_traslate).text = getString(R.string.show_original)

                    })
                }

                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    Log.w("translated", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.permit_translate_loading)?.visibility = View.GONE
                    }
                }
            })
            thread.start()
        } else {
            // Restores the original permit text by rebuilding the web view from item.texts[2].
            createWebViewPermit()
            requireView().findViewById<Button>(R.id.permit_traslate).text = getString(R.string.translate)
            translatedPermit = false
        }
    }

}
