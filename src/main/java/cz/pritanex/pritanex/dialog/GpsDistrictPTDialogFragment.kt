/*
 * Shows a bottom sheet with four collapsible sections of district text for a GPS item: main,
 * rules, permit and association. Each section is rendered as HTML in a WebView and can be
 * machine-translated into the language passed to newInstance. The item and country come from
 * companion fields that the caller sets, while the arguments Bundle carries only the language.
 * onViewCreated wires each header to the show* methods, which form an accordion and build a
 * section's WebView lazily through its createWebView* method. Each dotranslate* method either
 * fetches a translation on a background thread and rebuilds that section's WebView on the UI
 * thread, or restores the original text. Links tapped inside any WebView are handed to an external
 * app through openUrl.
 */
package cz.pritanex.pritanex.dialog

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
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

import kotlin.jvm.JvmStatic

import org.apache.commons.lang3.StringEscapeUtils

/**
 * Sections map to fixed indices of item.texts: main 0, rules 1, permit 2, association 3. texts
 * must hold the main entry, plus the entry at a section's index whenever that section is opened or
 * translated.
 */
class GpsDistrictPTDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * When this is null, onViewCreated skips building the main WebView and the map link
         * listener, so the main section stays empty.
         */
        var item: GpsItem? = null
        /**
         * Selects the flag asset loaded in onViewCreated and is passed on to the map screen.
         * onDestroy does not reset it, so the last value stays until a caller overwrites it.
         */
        var country: String = ""

        /**
         * Only the language goes into the arguments Bundle, so only the language is restored when
         * the fragment is recreated from its arguments.
         */
        @JvmStatic
        fun newInstance(language: String): GpsDistrictPTDialogFragment {
            val f = GpsDistrictPTDialogFragment()
            val args = Bundle()
            args.putString("language", language)
            f.arguments = args
            return f
        }
    }

    /**
     * Target language code for every translation request, read once in onCreate; it falls back to
     * an empty string when the arguments or the key are missing.
     */
    private lateinit var language: String;
    /**
     * Each of these flags records whether its section currently shows translated text, and decides
     * whether the matching dotranslate* call fetches a translation or restores the original. A
     * flag turns true only on the UI thread, after the translated WebView is in place.
     */
    private var translated: Boolean = false
    private var translatedPermit: Boolean = false
    private var translatedAssociation: Boolean = false
    private var translatedRules: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "") ?: ""

        // setStyle takes effect only if called before the dialog is created, which is why it runs
        // in onCreate and not later.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so its background can be made transparent here,
        // leaving only the sheet layout's own background visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gps_district_pt_dialog, container, false)
    }

    /**
     * Static state shared by all instances: callers must set item and country before the sheet is
     * shown. item is cleared in onDestroy (except across a configuration change), so it has to be
     * set again for each new sheet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Loads the flag for the current country from the app's assets, with dontAnimate turning
        // off Glide's transition.
        GlideApp.with(requireContext())
            .load(Uri.parse("file:///android_asset/flags/$country.png"))
            .dontAnimate()
            .into(requireView().findViewById<CircleImageView>(R.id.flag))

        // Only the main section is built eagerly. The rules, permit and association WebViews are
        // created the first time their sections are opened.
        if (item != null) {
            createWebView()

            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {
                val bundle = Bundle()
                // The bundle asks MainActivity to start at the GPS start point on the state
                // district section for this country, with district true and trout 0.
                bundle.putInt("section", GpsSection.STATE_DISTRICT.numId)
                bundle.putString("country", country)
                bundle.putInt("trout", 0)
                bundle.putBoolean("district", true)
                // startActivityForResult is called on the activity, so MAIN_REQUEST_CODE is
                // delivered to the hosting activity's onActivityResult, not to this fragment.
                requireActivity().startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_GPS, bundle, true), MainActivity.MAIN_REQUEST_CODE)
            }

        }

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }

        // The headers form an accordion. Tapping the open section's header collapses it, and
        // tapping a closed one opens it and collapses the other three, so after an opening tap
        // only that section is visible.
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                showMain(false)
            } else {
                showMain(true)
                showRules(false)
                showPermit(false)
                showAssociation(false)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.association_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.association).visibility == View.VISIBLE) {
                showAssociation(false)
            } else
            {
                showAssociation(true)
                showMain(false)
                showPermit(false)
                showRules(false)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.rules_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.rules).visibility == View.VISIBLE) {
                showRules(false)
            } else {
                showRules(true)
                showMain(false)
                showPermit(false)
                showAssociation(false)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.permit_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.permit).visibility == View.VISIBLE) {
                showPermit(false)
            } else {
                showPermit(true)
                showRules(false)
                showMain(false)
                showAssociation(false)
            }
        }

        // Each translate button switches its own section between original and translated text; the
        // four sections keep separate flags and spinners.
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }

        requireView().findViewById<Button>(R.id.rules_traslate).setOnClickListener {
            dotranslateRules()
        }

        requireView().findViewById<Button>(R.id.permit_traslate).setOnClickListener {
            dotranslatePermit()
        }

        requireView().findViewById<Button>(R.id.association_traslate).setOnClickListener {
            dotranslateAssociation()
        }
    }

    /**
     * Unlike the other show* methods, this one never creates a WebView, since the main content is
     * built in onViewCreated. The arrow is turned 180 degrees when open and back to 0 when closed.
     */
    private fun showMain(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.main).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 0f
        } else {
            requireView().findViewById<LinearLayout>(R.id.main).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 180f
        }
    }

    /**
     * Collapsing only hides the section and leaves its WebView in place, so reopening shows the
     * same content.
     */
    private fun showRules(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 0f
        } else {
            // A WebView is created only when rules_content is empty. A translated view already put
            // there by dotranslateRules is therefore kept, not replaced by the original text.
            if (requireView().findViewById<FrameLayout>(R.id.rules_content).childCount == 0) {
                createWebViewRules()
            }
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 180f
        }
    }

    /**
     * Same lazy creation as showRules, for the permit section at texts index 2.
     */
    private fun showPermit(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 0f
        } else {
            if (requireView().findViewById<FrameLayout>(R.id.permit_content).childCount == 0) {
                createWebViewPermit()
            }
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 180f
        }
    }

    /**
     * Same lazy creation as showRules, for the association section at texts index 3.
     */
    private fun showAssociation(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.association).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.association_arrow).rotation = 0f
        } else {
            if (requireView().findViewById<FrameLayout>(R.id.association_content).childCount == 0) {
                createWebViewAssociation()
            }
            requireView().findViewById<LinearLayout>(R.id.association).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.association_arrow).rotation = 180f
        }
    }

    /**
     * Clears main_content and adds a fresh WebView, so a second call swaps the shown text instead
     * of stacking views. With text null it falls back to item.texts[0], so item must be set. The
     * chosen text goes through DistrictHtml.create before loading.
     */
    private fun createWebView(text: String? = null) {
        val webView: WebView = NoTouchableWebView(context)
        // WRAP_CONTENT height lets the view grow to its content within the sheet's layout.
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)

        // File access is allowed so the page, loaded with an asset base URL, can reference files
        // under android_asset. JavaScript running from a file URL is denied access to other file
        // URLs and to content from any origin.
        webView.settings.setAllowFileAccess(true)
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)

        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(text ?: item!!.texts[0]),
            "text/html; charset=utf-8",
            "UTF-8", null
        );

        // Every navigation from the page returns true, which cancels it inside the WebView and
        // hands the URL to openUrl. The view keeps showing the district text while links open in
        // another app.
        webView.setWebViewClient(object : WebViewClient() {

            // On API 24 and above the request-based callback is used; it forwards the URL string
            // to the older overload so both paths share one handler.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true;
            }

        })
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Same as createWebView, but for rules_content. With no text and no item it loads an empty
     * string instead of failing; when item is set, texts must have an entry at index 1.
     */
    private fun createWebViewRules(text: String? = null) {
        val webView: WebView = NoTouchableWebView(context)
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<FrameLayout>(R.id.rules_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.rules_content).addView(webView)

        webView.settings.setAllowFileAccess(true)
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)

        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(text ?: item?.texts?.get(1) ?: ""),
            "text/html; charset=utf-8",
            "UTF-8", null
        );

        webView.setWebViewClient(object : WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true;
            }

        })
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Same as createWebViewRules, for permit_content and texts index 2.
     */
    private fun createWebViewPermit(text: String? = null) {
        val webView: WebView = NoTouchableWebView(context)
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<FrameLayout>(R.id.permit_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.permit_content).addView(webView)

        webView.settings.setAllowFileAccess(true)
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)

        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(text ?: item?.texts?.get(2) ?: ""),
            "text/html; charset=utf-8",
            "UTF-8", null
        );

        webView.setWebViewClient(object : WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true;
            }

        })
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Same as createWebViewRules, for association_content and texts index 3.
     */
    private fun createWebViewAssociation(text: String? = null) {
        val webView: WebView = NoTouchableWebView(context)
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<FrameLayout>(R.id.association_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.association_content).addView(webView)

        webView.settings.setAllowFileAccess(true)
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)

        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(text ?: item?.texts?.get(3) ?: ""),
            "text/html; charset=utf-8",
            "UTF-8", null
        );

        webView.setWebViewClient(object : WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true;
            }

        })
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Opens the URL with ACTION_VIEW. When no installed app handles it, the
     * ActivityNotFoundException is logged and the tap has no other effect.
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(
                requireContext(),
                intent,
                null
            )
        } catch (e: ActivityNotFoundException) {
            Log.e("openUrl", "No app can open $url", e)
        }
    }

    /**
     * isChangingConfigurations != true is also true when activity is null, so item is cleared in
     * that case as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Kept across a configuration change so the recreated sheet can still use it.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * When the main section is untranslated, shows the spinner and starts a thread. The thread
     * sends texts[0] to the translator and, on success, rebuilds the main WebView with the result
     * and flips the button to show the original. When it is already translated, the original is
     * restored at once, with no request.
     */
    protected fun dotranslate() {
        if (!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            // The translate call is a blocking network request, so it runs on a plain background
            // thread and returns results through runOnUiThread.
            val thread = Thread {
                val translator =
                    TranslateOptions.newBuilder().setApiKey("YOUR_GOOGLE_TRANSLATE_API_KEY")
                        .build().service
                // Any exception is caught, including one from item!! when item is null. It is
                // logged, the spinner is hidden and the thread ends, leaving the flag and the
                // content unchanged.
                val translation = try {
                    translator.translate(item!!.texts[0], Translate.TranslateOption.targetLanguage(language))
                } catch (e: Exception) {
                    Log.e("translated", "Translation failed", e)
                    // The view is read with null-safe calls because the fragment may have lost it
                    // by the time the request fails.
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                    return@Thread
                }

                // Translated text can come back with HTML entities such as &amp;. They are decoded
                // before the text is wrapped by DistrictHtml.
                var text = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                // This check on the background thread skips posting when the fragment has no
                // activity, context or view. The view is checked again inside the posted block,
                // because it can be destroyed between posting and running.
                if (activity != null && context != null
                    && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                        createWebView(text)
                        // Set only after the translated WebView is in place, so a failed or
                        // dropped request leaves the section showing the original.
                        translated = true
                        requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                    }
                }
                // Logs the translated text before entity decoding; this runs even when the UI
                // update was skipped.
                Log.d("translated", translation.translatedText)
            }
            thread.start()
        } else {
            // Passing no text makes createWebView reload item.texts[0], which restores the
            // original.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }

    }

    /**
     * Same flow as dotranslate, for the rules section, with texts[1], the rules spinner and
     * rules_traslate. The result is built by createWebViewRules in rules_content, so a later
     * showRules finds a child there and keeps the translation.
     */
    protected fun dotranslateRules() {
        if (!translatedRules) {
            requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.VISIBLE
            val thread = Thread {
                val translator =
                    TranslateOptions.newBuilder().setApiKey("YOUR_GOOGLE_TRANSLATE_API_KEY")
                        .build().service
                val translation = try {
                    translator.translate(item!!.texts[1], Translate.TranslateOption.targetLanguage(language))
                } catch (e: Exception) {
                    Log.e("translated", "Translation failed", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.rules_translate_loading)?.visibility = View.GONE
                    }
                    return@Thread
                }

                var text = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                // Posting depends on the activity, the context and the presence of R.id.traslate
                // in the view; the posted block checks the view again before touching it.
                if (activity != null && context != null
                    && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.GONE
                        createWebViewRules(text)
                        translatedRules = true
                        requireView().findViewById<Button>(R.id.rules_traslate).text = getString(R.string.show_original)
                    }
                }
                Log.d("translated", translation.translatedText)
            }
            thread.start()
        } else {
            // Rebuilds from texts[1], or shows an empty page when item is null, and resets the
            // button label and the flag.
            createWebViewRules()
            requireView().findViewById<Button>(R.id.rules_traslate).text = getString(R.string.translate)
            translatedRules = false
        }

    }

    /**
     * Same flow as dotranslateRules, for the permit section, with texts[2],
     * permit_translate_loading and permit_traslate.
     */
    protected fun dotranslatePermit() {
        if (!translatedPermit) {
            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.VISIBLE
            val thread = Thread {
                val translator =
                    TranslateOptions.newBuilder().setApiKey("YOUR_GOOGLE_TRANSLATE_API_KEY")
                        .build().service
                val translation = try {
                    translator.translate(item!!.texts[2], Translate.TranslateOption.targetLanguage(language))
                } catch (e: Exception) {
                    Log.e("translated", "Translation failed", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.permit_translate_loading)?.visibility = View.GONE
                    }
                    return@Thread
                }

                var text = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                if (activity != null && context != null
                    && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.GONE
                        createWebViewPermit(text)
                        translatedPermit = true
                        requireView().findViewById<Button>(R.id.permit_traslate).text = getString(R.string.show_original)
                    }
                }
                Log.d("translated", translation.translatedText)
            }
            thread.start()
        } else {
            // Restores the permit original from texts[2], or an empty page when item is null.
            createWebViewPermit()
            requireView().findViewById<Button>(R.id.permit_traslate).text = getString(R.string.translate)
            translatedPermit = false
        }

    }

    /**
     * Same flow as dotranslateRules, for the association section, with texts[3],
     * association_translate_loading and association_traslate.
     */
    protected fun dotranslateAssociation() {
        if (!translatedAssociation) {
            requireView().findViewById<ProgressBar>(R.id.association_translate_loading).visibility = View.VISIBLE
            val thread = Thread {
                val translator =
                    TranslateOptions.newBuilder().setApiKey("YOUR_GOOGLE_TRANSLATE_API_KEY")
                        .build().service
                val translation = try {
                    translator.translate(item!!.texts[3], Translate.TranslateOption.targetLanguage(language))
                } catch (e: Exception) {
                    Log.e("translated", "Translation failed", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.association_translate_loading)?.visibility = View.GONE
                    }
                    return@Thread
                }

                var text = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                if (activity != null && context != null
                    && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.association_translate_loading).visibility = View.GONE
                        createWebViewAssociation(text)
                        translatedAssociation = true
                        requireView().findViewById<Button>(R.id.association_traslate).text = getString(R.string.show_original)
                    }
                }
                Log.d("translated", translation.translatedText)
            }
            thread.start()
        } else {
            // Restores the association original from texts[3], or an empty page when item is null.
            createWebViewAssociation()
            requireView().findViewById<Button>(R.id.association_traslate).text = getString(R.string.translate)
            translatedAssociation = false
        }

    }
}
