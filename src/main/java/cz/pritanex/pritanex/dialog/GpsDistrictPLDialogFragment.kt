/*
 * Shows one district item from the companion object in a bottom sheet with three collapsible
 * sections: main, rules and permit. Their HTML comes from item.texts at indices 0, 1 and 2, and
 * each section is rendered in its own WebView. Callers set the companion fields item and country
 * before showing a fragment from newInstance, which carries only the target language. Each
 * section's translate button runs the Google Cloud Translation client on a worker thread, then
 * rebuilds that section's WebView on the UI thread and sets a per-section flag. A second tap
 * reloads the original text.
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

class GpsDistrictPLDialogFragment: BottomSheetDialogFragment() {
    /**
     * Each flag decides whether its section's button translates or restores. A flag is set to true
     * only on the UI thread after a successful translation and reset when the original is
     * reloaded.
     */
    private var translated = false
    private var translatedPermit = false
    private var translatedRules = false
    /**
     * Read in onCreate, so any access before onCreate throws because the property is lateinit.
     */
    private lateinit var language: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "language" argument becomes an empty string, which is passed unchanged to
        // targetLanguage when translating.
        language = arguments?.getString("language", "") ?: ""
        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // and not in a later callback.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // The window exists from onStart on, so its background can be made transparent here to let
        // the sheet's own shape show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gps_district_pl_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        GlideApp.with(requireContext())
                .load(Uri.parse("file:///android_asset/flags/$country.png"))
                .dontAnimate()
                .into(requireView().findViewById<CircleImageView>(R.id.flag))
        // Without an item, the main section stays empty and the map link gets no listener. The
        // rules and permit sections still open, with empty text.
        if (item != null) {
            createWebView()
            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {
                // The keys and values are read by MainActivity.createIntent's target, and their
                // meaning is defined there.
                val dataBundle = Bundle()
                dataBundle.putInt("section", GpsSection.STATE_DISTRICT.numId)
                dataBundle.putString("country", country)
                dataBundle.putInt("trout", 3)
                dataBundle.putBoolean("district", true)
                // Launched from the activity, so MAIN_REQUEST_CODE is delivered to the activity's
                // onActivityResult rather than to this fragment.
                requireActivity().startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_GPS, dataBundle, true), MainActivity.MAIN_REQUEST_CODE)
            }
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        // Open state is not stored anywhere else; each title tap reads the section's current
        // visibility. Opening one section closes the other two, so after any title tap at most one
        // section is open.
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                showMain(false)
            } else {
                showMain(true)
                showRules(false)
                showPermit(false)
            }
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
     * An arrow rotation of 180 marks an open section and 0 a closed one. The main WebView is built
     * in onViewCreated, not here.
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

    private fun showRules(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 0f
        } else {
            // The rules WebView is built only the first time the section opens. The childCount
            // check keeps a translated version in place when the section is closed and reopened.
            if (requireView().findViewById<FrameLayout>(R.id.rules_content).childCount == 0) {
                createWebViewRules()
            }
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 180f
        }
    }

    private fun showPermit(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 0f
        } else {
            // Same lazy build as the rules section, using permit_content and texts[2].
            if (requireView().findViewById<FrameLayout>(R.id.permit_content).childCount == 0) {
                createWebViewPermit()
            }
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 180f
        }
    }

    /**
     * Replaces whatever is in main_content with a fresh WebView. With txt null it shows the
     * original texts[0], which requires item to be non-null and that entry to be a String.
     */
    private fun createWebView(txt: String? = null) {
        val webView = NoTouchableWebView(context)
        webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)

        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        val html: String = txt ?: item!!.texts[0] as String
        webView.loadDataWithBaseURL(
                "file:///android_asset/",
                DistrictHtml.create(html),
                "text/html; charset=utf-8",
                "UTF-8",
                null)
        // The request-based overload forwards to the string overload, so both API paths send every
        // link to openUrl. Returning true keeps the WebView from navigating itself.
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        })
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Same construction as createWebView for rules_content. It falls back to an empty string when
     * item is null or texts[1] is not a String.
     */
    private fun createWebViewRules(txt: String? = null) {
        val webView = NoTouchableWebView(context)
        webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.rules_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.rules_content).addView(webView)

        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        val html: String = txt ?: item?.texts?.get(1) as? String ?: ""
        webView.loadDataWithBaseURL(
                "file:///android_asset/",
                DistrictHtml.create(html),
                "text/html; charset=utf-8",
                "UTF-8",
                null)
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        })
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Same construction as createWebView for permit_content. It falls back to an empty string when
     * item is null or texts[2] is not a String.
     */
    private fun createWebViewPermit(txt: String? = null) {
        val webView = NoTouchableWebView(context)
        webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.permit_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.permit_content).addView(webView)

        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        val html: String = txt ?: item?.texts?.get(2) as? String ?: ""
        webView.loadDataWithBaseURL(
                "file:///android_asset/",
                DistrictHtml.create(html),
                "text/html; charset=utf-8",
                "UTF-8",
                null)
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        })
        webView.webChromeClient = WebChromeClient()
    }

    private fun openUrl(url: String) {
        // ACTION_VIEW is resolved by the system; a URL whose scheme no installed app handles is
        // ignored.
        val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            // Starting the activity from the fragment's context means this call requires the
            // fragment to be attached.
            ContextCompat.startActivity(requireContext(), myIntent, null)
        } catch (e: ActivityNotFoundException) {
            Log.w("openUrl", "No app can open $url", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Kept across a configuration change so the recreated sheet can still use it.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {
        /**
         * Shared by every instance, so only one item can be shown at a time. Callers assign it
         * before showing the sheet.
         */
        var item: GpsItem? = null
        /**
         * Set by callers and never cleared here, so it keeps the last country assigned.
         */
        var country: String = ""

        /**
         * Only the language goes into the arguments; item and country must be set on the companion
         * separately.
         */
        @JvmStatic
        fun newInstance(language: String): GpsDistrictPLDialogFragment {
            val gpsDistrictPLDialog = GpsDistrictPLDialogFragment()
            val args = Bundle()
            args.putString("language", language)
            gpsDistrictPLDialog.arguments = args
            return gpsDistrictPLDialog
        }
    }

    /**
     * Toggles the main section between translated and original. While the request is running the
     * flag is still false, so another tap starts a second thread.
     */
    protected fun dotranslate() {
        if (!translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            // The translation call does network I/O, which Android refuses on the main thread, so
            // it runs on a new thread for each tap.
            val thread = Thread {
                // A client is built on each tap and not reused.
                val translate = TranslateOptions.newBuilder()
                        .setApiKey("YOUR_API_KEY")
                        .build()
                        .getService()
                // A null item, or an entry that is not a String, gives null text, so no request is
                // made and translation stays null.
                val text = item?.texts?.get(0) as? String
                // Any exception from the request is turned into null, and the null case is handled
                // below.
                val translation = try {
                    text?.let {
                        translate.translate(
                                it,
                                Translate.TranslateOption.targetLanguage(language)
                        )
                    }
                } catch (e: Exception) {
                    null
                }
                // On failure only the spinner is hidden; the flag and the button label stay as
                // they were, so the next tap tries again.
                if (translation == null) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                    return@Thread
                }
                // The result comes back with HTML entities such as "&quot;"; unescaping turns them
                // back into characters before the text is loaded as markup.
                val html = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText())
                // This check runs on the worker thread to skip the UI update once the fragment is
                // detached or its view is gone.
                if (activity != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        // The view may be destroyed between posting and running, so it is checked
                        // again on the UI thread.
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                        createWebView(html)
                        translated = true
                        requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                    }
                }
                // Logged even when the UI was not updated.
                Log.d("translated", translation.getTranslatedText())
            }
            thread.start()
        } else {
            // Rebuilds the main WebView from texts[0] and resets the label and flag.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }

    /**
     * Toggles the rules section. Unlike dotranslate, the whole worker body sits in one try, so a
     * null item, a failed cast, a network error or requireView failing all end in the catch.
     */
    protected fun dotranslateRules() {
        if (!translatedRules) {
            requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.VISIBLE
            val thread = Thread {
                try {
                val translate = TranslateOptions.newBuilder()
                        .setApiKey("YOUR_API_KEY")
                        .build()
                        .getService()
                // Requires a non-null item whose texts[1] is a String; otherwise the exception
                // goes to the catch below.
                val text = item!!.texts[1] as String
                val translation = translate.translate(
                        text,
                        Translate.TranslateOption.targetLanguage(language)
                )
                val html = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText())
                // This probes the main section's traslate button as an attachment check. If the
                // view is already gone, requireView throws and the catch hides the spinner.
                if (activity != null && context != null && requireView().findViewById<Button>(R.id.traslate) != null) {
                    activity!!.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.GONE
                        createWebViewRules(html)
                        translatedRules = true
                        requireView().findViewById<Button>(R.id.rules_traslate).text = getString(R.string.show_original)
                    }
                }
                Log.d("translated", translation.getTranslatedText())
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.rules_translate_loading)?.visibility = View.GONE
                    }
                }
            }
            thread.start()
        } else {
            // Rebuilds the rules WebView from texts[1] and resets the label and flag.
            createWebViewRules()
            requireView().findViewById<Button>(R.id.rules_traslate).text = getString(R.string.translate)
            translatedRules = false
        }
    }

    /**
     * Mirrors dotranslateRules for the permit section, with texts[2], permit_translate_loading,
     * permit_traslate and translatedPermit.
     */
    protected fun dotranslatePermit() {
        if (!translatedPermit) {
            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.VISIBLE
            val thread = Thread {
                try {
                val translate = TranslateOptions.newBuilder()
                        .setApiKey("YOUR_API_KEY")
                        .build()
                        .getService()
                val text = item!!.texts[2] as String
                val translation = translate.translate(
                        text,
                        Translate.TranslateOption.targetLanguage(language)
                )
                val html = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText())
                // Uses the main section's traslate button as the attachment check, the same as in
                // the rules version.
                if (activity != null && context != null && requireView().findViewById<Button>(R.id.traslate) != null) {
                    activity!!.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.GONE
                        createWebViewPermit(html)
                        translatedPermit = true
                        requireView().findViewById<Button>(R.id.permit_traslate).text = getString(R.string.show_original)
                    }
                }
                Log.d("translated", translation.getTranslatedText())
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.permit_translate_loading)?.visibility = View.GONE
                    }
                }
            }
            thread.start()
        } else {
            // Rebuilds the permit WebView from texts[2] and resets the label and flag.
            createWebViewPermit()
            requireView().findViewById<Button>(R.id.permit_traslate).text = getString(R.string.translate)
            translatedPermit = false
        }
    }
}
