/*
 * Shows a bottom sheet with a country flag and three collapsible sections (main, rules and
 * permit), each showing one of the shared item's texts as HTML in a WebView. Callers set the
 * companion `item` and `country` before showing the sheet, and pass the target language through
 * `newInstance`. Opening a section closes the other two. The rules and permit WebViews are built
 * only when their section is first opened. Each translate button sends its section's text to
 * Google Cloud Translate on a worker thread, rebuilds that section's WebView with the result, and
 * on a second press restores the original text.
 */
package cz.pritanex.pritanex.dialog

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
import android.content.ActivityNotFoundException
import android.content.Intent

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

import kotlin.jvm.JvmStatic

import org.apache.commons.lang3.StringEscapeUtils

class GpsDistrictBGDialogFragment : BottomSheetDialogFragment() {
    /**
     * Each flag records whether its section currently shows translated text, which decides whether
     * its button translates or restores the original; the flag is set to true only on the UI
     * thread, after the translated WebView is in place.
     */
    private var translated = false
    private var translatedRules = false
    private var translatedPermit = false
    /**
     * Target language passed as is to the translate call; set in onCreate from the arguments, and
     * empty when no argument was given.
     */
    private lateinit var language: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "") ?: ""
        // setStyle has to run here, before the dialog is created, or the bottom sheet theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // The window background can only be cleared once the dialog exists, which is why this runs
        // in onStart; with it cleared, only the inflated layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.gps_district_bg_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parent = view.parent as? View
        // The bottom sheet container that wraps the inflated layout is also made transparent, so
        // no default sheet background shows behind the layout.
        parent?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // The flag image is looked up in the assets by the shared country value; for example,
        // country "cz" loads flags/cz.png.
        GlideApp.with(requireContext()).load(Uri.parse("file:///android_asset/flags/$country.png")).dontAnimate()
            .into(requireView().findViewById<CircleImageView>(R.id.flag))
        // Without an item, neither the main text nor the map link is set up, but the section
        // toggles and translate buttons below are still wired.
        if (item != null) {
            createWebView()
            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {
                // These extras tell MainActivity which section and country to open for the GPS
                // start point, with the district flag set and "trout" fixed at 0.
                val data = Bundle()
                data.putInt("section", GpsSection.STATE_DISTRICT.numId)
                data.putString("country", country)
                data.putInt("trout", 0)
                data.putBoolean("district", true)
                // Started from the activity, so MAIN_REQUEST_CODE returns its result to the
                // activity, not to this fragment.
                requireActivity().startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_GPS, data, true), MainActivity.MAIN_REQUEST_CODE)
            }
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        // Tapping the title of an open section closes it. Tapping a closed one opens it and closes
        // the other two, so after opening only that section is visible.
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                showMain(false)
            } else {
                showMain(true)
                showRules(false)
                showPermit(false)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.association_title).setOnClickListener {
            // Opens the item's association link in an external app; nothing happens while item is
            // null.
            item?.let { openUrl(it.association) }
        }

        requireView().findViewById<LinearLayout>(R.id.rules_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.rules).visibility == View.VISIBLE) {
                showRules(false)
            } else {
                showRules(true)
                showMain(false)
                showPermit(false)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.permit_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.permit).visibility == View.VISIBLE) {
                showPermit(false)
            } else {
                showPermit(true)
                showRules(false)
                showMain(false)
            }
        }
        // Each of the three buttons toggles translation for its own section only.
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
     * The arrow is turned 180 degrees while the section is open and 0 degrees while it is closed.
     * The main WebView is already built in onViewCreated, so it is not created here.
     */
    private fun showMain(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.main).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 0.0f
        } else {
            requireView().findViewById<LinearLayout>(R.id.main).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 180.0f
        }
    }

    private fun showRules(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 0.0f
        } else {
            // The rules WebView is built the first time the section opens. Later openings keep the
            // existing one, so a translated text stays in place after the section is collapsed and
            // reopened.
            if (requireView().findViewById<FrameLayout>(R.id.rules_content).childCount == 0) {
                createWebViewRules()
            }
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 180.0f
        }
    }

    private fun showPermit(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 0.0f
        } else {
            // Built lazily in the same way as rules, so a translated permit text also survives
            // collapsing the section.
            if (requireView().findViewById<FrameLayout>(R.id.permit_content).childCount == 0) {
                createWebViewPermit()
            }
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 180.0f
        }
    }

    /**
     * item and country are static, so every instance shares them. They are not kept in the
     * arguments, so they must be set before the sheet is shown.
     */
    companion object {
        var item: GpsItem? = null
        var country = ""

        /**
         * Only the language goes into the arguments.
         */
        @JvmStatic
        fun newInstance(language: String) =
            GpsDistrictBGDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("language", language)
                }
            }
    }

    /**
     * Swaps whatever is in main_content for a fresh WebView. With no text it shows item's first
     * text (the original); with a text it shows that text, which is how a translation is
     * displayed.
     */
    private fun createWebView(text: String? = null) {
        val web = NoTouchableWebView(context)
        web.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(web)
        // The assets base URL lets the HTML use relative paths to bundled assets. File access is
        // allowed for that base, but pages loaded from file URLs cannot reach other files or
        // origins.
        web.settings.allowFileAccess = true
        web.settings.allowFileAccessFromFileURLs = false
        web.settings.allowUniversalAccessFromFileURLs = false
        // With no text given, item must be non-null here, which holds for the call in
        // onViewCreated because it runs only after the item check.
        val html = DistrictHtml.create(text ?: item!!.texts[0])
        web.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null)
        // Every link tap is handed to openUrl. Returning true keeps the WebView from navigating,
        // so it keeps showing the district HTML. The request overload simply defers to the String
        // one, so older and newer WebView versions behave the same.
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        web.webChromeClient = WebChromeClient()
    }

    /**
     * Builds the rules section's WebView in the same way as createWebView, from the second text.
     * When item is null it falls back to an empty string and shows an empty page instead of
     * failing.
     */
    private fun createWebViewRules(text: String? = null) {
        val web = NoTouchableWebView(context)
        web.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.rules_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.rules_content).addView(web)
        web.settings.allowFileAccess = true
        web.settings.allowFileAccessFromFileURLs = false
        web.settings.allowUniversalAccessFromFileURLs = false
        val html = DistrictHtml.create(text ?: item?.texts?.get(1) ?: "")
        web.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null)
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        web.webChromeClient = WebChromeClient()
    }

    /**
     * Builds the permit section's WebView in the same way as createWebView, from the third text,
     * with the same empty-string fallback when item is null.
     */
    private fun createWebViewPermit(text: String? = null) {
        val web = NoTouchableWebView(context)
        web.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.permit_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.permit_content).addView(web)
        web.settings.allowFileAccess = true
        web.settings.allowFileAccessFromFileURLs = false
        web.settings.allowUniversalAccessFromFileURLs = false
        val html = DistrictHtml.create(text ?: item?.texts?.get(2) ?: "")
        web.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null)
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        web.webChromeClient = WebChromeClient()
    }

    private fun openUrl(url: String) {
        // Hands the link to whatever app handles ACTION_VIEW; with no such app the link is
        // ignored.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), browserIntent, null)
        } catch (e: ActivityNotFoundException) {
            Log.w("openUrl", "No app to open link", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared when the fragment is destroyed for good (not for a configuration change), so the
        // next sheet shown needs item set again.
        if (activity?.isChangingConfigurations != true) {
            item = null
        }
    }

    override fun onStop() {
        super.onStop()
    }

    //Translation
    protected fun dotranslate() {
        // While the original is shown, this starts a translation. Otherwise the else branch
        // rebuilds the WebView from the original text on the spot and resets the button label.
        if (!translated) {
            // The spinner is shown before the worker starts; every ending of the worker, success
            // or exception, hides it again, except when the view is gone.
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            // The translate client makes a blocking network call, so it runs on its own thread and
            // returns its results to the UI through runOnUiThread. Each press builds a new client.
            Thread {
                try {
                    val translate = TranslateOptions.newBuilder()
                            .setApiKey("YOUR_TRANSLATE_API_KEY")
                            .build()
                            .service
                    // The text is read from the shared item on the worker thread when the
                    // translation starts.
                    val text = item!!.texts[0]
                    val translation = translate.translate(text, Translate.TranslateOption.targetLanguage(language))
                    // The translated text can carry HTML entities such as &quot;. They are turned back
                    // into characters before DistrictHtml wraps the text.
                    val theText = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                    // Touches the UI only while the fragment still has an activity, a context and a view.
                    val act = activity
                    if (act != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                        act.runOnUiThread {
                            // The view is read again inside the posted block because it may have
                            // been destroyed by the time the block runs. In that case nothing is
                            // touched and the flag stays false.
                            val v = view ?: return@runOnUiThread
                            v.findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                            createWebView(theText)
                            // The flag flips only after the translated WebView is built, so the
                            // next press restores the original.
                            translated = true
                            v.findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                        }
                    }
                    Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    Log.e("translated", "Translation failed", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }.start()

        } else {
            // Calling without text rebuilds the WebView from item's first text, which drops the
            // translation.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }

    }

    protected fun dotranslateRules() {
        // Mirrors dotranslate for the rules section, using the second text, the rules spinner and
        // the rules button.
        if (!translatedRules) {
            requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.VISIBLE
            Thread {
                try {
                    val translate = TranslateOptions.newBuilder()
                            .setApiKey("YOUR_TRANSLATE_API_KEY")
                            .build()
                            .service
                    val text = item!!.texts[1]
                    val translation = translate.translate(text, Translate.TranslateOption.targetLanguage(language))
                    val theText = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                    val act = activity
                    if (act != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                        act.runOnUiThread {
                            val v = view ?: return@runOnUiThread
                            v.findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.GONE
                            // The translated text replaces the rules WebView, and because
                            // showRules only builds a WebView when the container is empty, it
                            // stays until the button is pressed again.
                            createWebViewRules(theText)
                            translatedRules = true
                            v.findViewById<Button>(R.id.rules_traslate).text = getString(R.string.show_original)
                        }
                    }
                    Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    Log.e("translated", "Translation failed", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.rules_translate_loading)?.visibility = View.GONE
                    }
                }
            }.start()

        } else {
            // Rebuilds the rules WebView from the original text and marks the section as
            // untranslated.
            createWebViewRules()
            requireView().findViewById<Button>(R.id.rules_traslate).text = getString(R.string.translate)
            translatedRules = false
        }

    }

    protected fun dotranslatePermit() {
        // Mirrors dotranslate for the permit section, using the third text, the permit spinner and
        // the permit button.
        if (!translatedPermit) {
            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.VISIBLE
            Thread {
                try {
                    val translate = TranslateOptions.newBuilder()
                            .setApiKey("YOUR_TRANSLATE_API_KEY")
                            .build()
                            .service
                    val text = item!!.texts[2]
                    val translation = translate.translate(text, Translate.TranslateOption.targetLanguage(language))
                    val theText = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                    val act = activity
                    if (act != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                        act.runOnUiThread {
                            val v = view ?: return@runOnUiThread
                            v.findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.GONE
                            // As with rules, the translated permit WebView stays in place across
                            // collapsing and reopening, because showPermit keeps a WebView that is
                            // already there.
                            createWebViewPermit(theText)
                            translatedPermit = true
                            v.findViewById<Button>(R.id.permit_traslate).text = getString(R.string.show_original)
                        }
                    }
                    Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    Log.e("translated", "Translation failed", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.permit_translate_loading)?.visibility = View.GONE
                    }
                }
            }.start()

        } else {
            // Rebuilds the permit WebView from the original text and marks the section as
            // untranslated.
            createWebViewPermit()
            requireView().findViewById<Button>(R.id.permit_traslate).text = getString(R.string.translate)
            translatedPermit = false
        }

    }
}
