/*
 * Shows a bottom sheet with three collapsible HTML sections (main, rules, permit) built from the
 * texts of the shared `item` in the companion object, plus the country flag and a button that
 * opens the map screen in MainActivity. Each section draws its text in a new NoTouchableWebView
 * through DistrictHtml.create, and any link tapped inside is sent to openUrl instead of loading in
 * place. Each section's translate button switches between the original text and a copy translated
 * by the Google Cloud Translation client on a background thread, with the result posted back to
 * the UI thread. Callers set `item` and `country` before showing the sheet made by newInstance,
 * and onDestroy clears `item`.
 */
package cz.pritanex.pritanex.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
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
import com.google.cloud.translate.Translation

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.util.DistrictHtml
import cz.pritanex.pritanex.util.GlideApp
import cz.pritanex.pritanex.view.NoTouchableWebView

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.jvm.JvmStatic

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Holds one flag per section telling whether that section shows translated text, plus the target
 * language; all other data comes from the companion object.
 */
public class GpsDistrictESDialogFragment : BottomSheetDialogFragment() {

    /**
     * False means the original text is shown; dotranslate reads it to choose between starting a
     * translation and restoring the original, and sets it only after the translated view is built.
     */
    private var translated: Boolean = false
    private var translatedPermit: Boolean = false
    private var translatedRules: Boolean = false
    /**
     * Target language code for the translation call; lateinit, so it must be filled in onCreate
     * before any translate button can be tapped.
     */
    private lateinit var language: String

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString returns "" when the key is absent, and the elvis covers a missing arguments
        // bundle.
        language = arguments?.getString("language", "") ?:""
        // setStyle only takes effect before the dialog is created, which is why it runs here and
        // not in onViewCreated.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    public override fun onStart() {
        super.onStart()
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout's own
        // background is visible around the sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_es_dialog, container, false)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // The flag image is read from the app assets by the companion `country` value.
        GlideApp.with(requireContext()).load(Uri.parse("file:///android_asset/flags/$country.png")).dontAnimate().into(requireView().findViewById<CircleImageView>(R.id.flag))

        // The main WebView and the map button are set up only when item is set; rules and permit
        // still open without it, falling back to empty HTML.
        item?.let {
            createWebView()

            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {

                val data: Bundle = Bundle()
                // The bundle asks the map screen for the state-district section of the country
                // shown in this sheet.
                data.putInt("section", GpsSection.STATE_DISTRICT.getNumId())
                data.putString("country", country)
                data.putInt("trout", 0)
                data.putBoolean("district", true)
                // MAIN_REQUEST_CODE is started from the activity, so the result is delivered to the
                // activity rather than to this fragment.
                requireActivity().startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_GPS, data, true), MainActivity.MAIN_REQUEST_CODE)

            }

        }

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener {


            // Accordion behavior: tapping an open header closes it, and tapping a closed one opens
            // it and closes the other two, so at most one section is open after any header tap.
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                showMain(false)
            }else{
                showMain(true)
                showRules(false)
                showPermit(false)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.association_title).setOnClickListener {

            // The association header does not expand anything; it opens the item's association
            // link in another app.
            item?.let { it1 -> openUrl(it1.association) }

        }
        requireView().findViewById<LinearLayout>(R.id.rules_title).setOnClickListener {


            if (requireView().findViewById<LinearLayout>(R.id.rules).visibility == View.VISIBLE) {
                showRules(false)
            }
            else{
                showRules(true)
                showMain(false)
                showPermit(false)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.permit_title).setOnClickListener {


            if (requireView().findViewById<LinearLayout>(R.id.permit).visibility == View.VISIBLE) {
                showPermit(false)
            }
            else{
                showPermit(true)
                showRules(false)
                showMain(false)
            }
        }

        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {

            dotranslate()
        }

        requireView().findViewById<Button>(R.id.rules_traslate).setOnClickListener {

            dotranslateRules()
        }

        requireView().findViewById<Button>(R.id.permit_traslate).setOnClickListener {

            dotranslatePermit()
        }
    }

    /**
     * Collapsed means GONE with the arrow at 0 degrees; expanded means VISIBLE with the arrow
     * turned 180 degrees to point the other way.
     */
    private fun showMain(show: Boolean){
            if (!show) {
                requireView().findViewById<LinearLayout>(R.id.main).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 0.0f
            }
            else{
                requireView().findViewById<LinearLayout>(R.id.main).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 180.0f
            }
    }

    private fun showRules(show: Boolean){
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 0.0f
        }
        else{
            // The rules WebView is built lazily on the first open; a child count of 0 means it was
            // never built, and later opens reuse the existing view, including a translated one.
            if(requireView().findViewById<FrameLayout>(R.id.rules_content).childCount == 0) {
                createWebViewRules()
            }
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 180.0f
        }
    }

    private fun showPermit(show: Boolean){
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 0.0f
        }
        else{
            // Same lazy build as rules, for the permit section.
            if(requireView().findViewById<FrameLayout>(R.id.permit_content).childCount == 0) {
                createWebViewPermit()
            }
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 180.0f
        }
    }

    /**
     * Builds a new web view on every call and replaces whatever main_content held; a null content
     * means the original text at index 0 of item's texts, otherwise the given translated text is
     * shown, so both translate and restore refresh the section through this method.
     */
    private fun createWebView(content: String? = null){

        val webView = NoTouchableWebView(context)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        webView.layoutParams = layoutParams
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false

        // The asset base URL makes relative references in the generated HTML resolve to the app
        // assets; item!! throws if item is null at this point.
        webView.loadDataWithBaseURL("file:///android_asset/",
            DistrictHtml.create(content ?: item!!.getTexts()[0]), "text/html; charset=utf-8", "UTF-8", null)

        // Every navigation is routed to openUrl, and returning true keeps the WebView on the
        // district page; the request overload simply delegates to the string overload.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        webView.webChromeClient = WebChromeClient()

    }

    private fun createWebViewRules(content: String? = null){

        val webView = NoTouchableWebView(context)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        webView.layoutParams = layoutParams
        requireView().findViewById<FrameLayout>(R.id.rules_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.rules_content).addView(webView)
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false

        webView.loadDataWithBaseURL("file:///android_asset/",
            DistrictHtml.create(content ?: item?.getTexts()?.get(1) ?: ""), "text/html; charset=utf-8", "UTF-8", null)

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        webView.webChromeClient = WebChromeClient()

    }

    private fun createWebViewPermit(content: String? = null){

        val webView = NoTouchableWebView(context)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        webView.layoutParams = layoutParams
        requireView().findViewById<FrameLayout>(R.id.permit_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.permit_content).addView(webView)
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false

        webView.loadDataWithBaseURL("file:///android_asset/",
            DistrictHtml.create(content ?: item?.getTexts()?.get(2) ?: ""), "text/html; charset=utf-8", "UTF-8", null)

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        webView.webChromeClient = WebChromeClient()

    }


    /**
     * Opens the URL with ACTION_VIEW in whatever app handles it; if none does, the failure is only
     * logged and the sheet stays as it is.
     */
    private fun openUrl(url: String) {
        val i: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), i, null)
        } catch (e: ActivityNotFoundException) {
            Log.e("openUrl", "No app can open the link", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared item so a destroyed sheet does not keep it alive, unless the sheet is
        // only being recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) item = null
    }

    public override fun onStop() {
        super.onStop()
    }

    /**
     * Toggles the main section: the first branch shows the spinner and translates on a new thread
     * because the Translate client makes a network call, which must not run on the main thread;
     * the second branch restores the original locally.
     */
    protected fun dotranslate() {
        if (!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).setVisibility(View.VISIBLE)
            Thread({
              try {
                // A new Translate service is built on each call, and translate() sends the main
                // text with the sheet's target language.
                val translate: Translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService()
                val translation: Translation = translate.translate(item!!.getTexts()[0], Translate.TranslateOption.targetLanguage(language))

                // The translated text comes back HTML-escaped and is unescaped before wrapping, so
                // "&amp;" becomes "&".
                val content = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText())
                // The UI update is posted only while the fragment is attached and its view exists;
                // the runnable checks getView again because the view can be destroyed between
                // posting and running.
                if (getActivity() != null && getContext() != null
                    && getView()?.findViewById<Button>(R.id.traslate) != null) getActivity()?.runOnUiThread(
                    Runnable {
                        if (getView() == null) return@Runnable
                        requireView().findViewById<ProgressBar>(R.id.translate_loading).setVisibility(View.GONE)
                        createWebView(content)

                        // The flag flips only after a successful translation, so after a failure
                        // the next tap tries again.
                        translated = true
                        requireView().findViewById<Button>(R.id.traslate)
                            .setText(getString(R.string.show_original))
                    })
                Log.d("translated", translation.getTranslatedText())
              } catch (e: Exception) {
                Log.e("translated", "Translation failed", e)
                getActivity()?.runOnUiThread {
                    getView()?.findViewById<ProgressBar>(R.id.translate_loading)?.setVisibility(View.GONE)
                }
              }
            }).start()

        } else {
            // Restoring rebuilds the view from the original text without any network call.
            createWebView()

            requireView().findViewById<Button>(R.id.traslate).setText(getString(R.string.translate))
            translated = false
        }

    }

    /**
     * Same flow as dotranslate, applied to text index 1, the rules_content web view, the rules
     * spinner and the translatedRules flag.
     */
    protected fun dotranslateRules() {
        if (!translatedRules) {

            requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).setVisibility(View.VISIBLE)
            Thread({
              try {
                val translate: Translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService()
                val translation: Translation = translate.translate(item!!.getTexts()[1], Translate.TranslateOption.targetLanguage(language))

                val content = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText())
                if (getActivity() != null && getContext() != null
                    && getView()?.findViewById<Button>(R.id.traslate) != null) getActivity()?.runOnUiThread(
                    Runnable {
                        if (getView() == null) return@Runnable
                        requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).setVisibility(View.GONE)
                        createWebViewRules(content)

                        translatedRules = true
                        requireView().findViewById<Button>(R.id.rules_traslate)
                            .setText(getString(R.string.show_original))
                    })
                Log.d("translated", translation.getTranslatedText())
              } catch (e: Exception) {
                Log.e("translated", "Translation failed", e)
                getActivity()?.runOnUiThread {
                    getView()?.findViewById<ProgressBar>(R.id.rules_translate_loading)?.setVisibility(View.GONE)
                }
              }
            }).start()

        } else {
            createWebViewRules()

            requireView().findViewById<Button>(R.id.rules_traslate).setText(getString(R.string.translate))
            translatedRules = false
        }

    }

    /**
     * Same flow as dotranslate, applied to text index 2, the permit_content web view, the permit
     * spinner and the translatedPermit flag.
     */
    protected fun dotranslatePermit() {
        if (!translatedPermit) {

            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).setVisibility(View.VISIBLE)
            Thread({
              try {
                val translate: Translate = TranslateOptions.newBuilder().setApiKey("YOUR_TRANSLATE_API_KEY").build().getService()
                val translation: Translation = translate.translate(item!!.getTexts()[2], Translate.TranslateOption.targetLanguage(language))

                val content = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText())
                if (getActivity() != null && getContext() != null
                    && getView()?.findViewById<Button>(R.id.traslate) != null) getActivity()?.runOnUiThread(
                    Runnable {
                        if (getView() == null) return@Runnable
                        requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).setVisibility(View.GONE)
                        createWebViewPermit(content)

                        translatedPermit = true
                        requireView().findViewById<Button>(R.id.permit_traslate)
                            .setText(getString(R.string.show_original))
                    })
                Log.d("translated", translation.getTranslatedText())
              } catch (e: Exception) {
                Log.e("translated", "Translation failed", e)
                getActivity()?.runOnUiThread {
                    getView()?.findViewById<ProgressBar>(R.id.permit_translate_loading)?.setVisibility(View.GONE)
                }
              }
            }).start()

        } else {
            createWebViewPermit()

            requireView().findViewById<Button>(R.id.permit_traslate).setText(getString(R.string.translate))
            translatedPermit = false
        }

    }

    companion object{

        /**
         * Shared by all instances and set by the caller before showing the sheet; being static it
         * survives recreation, which is why onDestroy keeps it during configuration changes.
         */
        var item: GpsItem? = null

        /**
         * Used both as the asset name of the flag image and as the country passed to the map
         * screen.
         */
        var country: String = ""

        /**
         * Only the language goes into the arguments, so it alone is restored from the bundle after
         * recreation; item and country are read from the companion.
         */
        @JvmStatic
        fun newInstance(language: String) : GpsDistrictESDialogFragment{
            val instance = GpsDistrictESDialogFragment()
            val bundle = Bundle()
            bundle.putString("language", language)
            instance.setArguments(bundle)
            return instance
        }

    }


}
