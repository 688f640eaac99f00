/*
 * Shows a bottom sheet for one district with four collapsible sections: main, association, rules
 * and permit. Each section renders one entry of item.texts in its own web view through
 * DistrictHtml.create, using index 0 for main, 3 for association, 1 for rules and 2 for permit.
 * The item and country come from companion fields shared by all instances, so a caller has to
 * assign them before the sheet is shown, while the target language arrives through the fragment
 * arguments. Tapping a section title opens that section and closes the rest, and the last three
 * web views are only built the first time their section opens. Each translate button sends its
 * section's text to the Cloud Translation client on a background thread, swaps in the translated
 * HTML on the UI thread, and a second press restores the original.
 */
package cz.pritanex.pritanex.dialog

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

import androidx.annotation.RequiresApi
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

/**
 * Holds the open or closed state of the sections in their views' visibility, and holds per-section
 * translation state in the four flags below.
 */
class GpsDistrictDeDialogFragment : BottomSheetDialogFragment() {

    /**
     * Each flag is true while its section shows translated text. It is set only on the UI thread
     * after a successful request and cleared when the original is restored, so a failed request
     * leaves it false and the next press tries again.
     */
    private var translatedRules: Boolean = false
    private var translatedAssociation: Boolean = false
    private var translatedPermit: Boolean = false
    private var translated: Boolean = false

    /**
     * Target language code passed to every translate request, read from the arguments in onCreate.
     */
    private lateinit var language: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when the fragment was built without arguments, because
        // newInstance is the only path here that fills in "language".
        language = arguments?.getString("language") ?: ""
        // The theme is applied in onCreate because the dialog is built from this style after this
        // point.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog window exists by then; clearing it lets only the
        // layout's own background draw around the sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is only inflated here, and every listener and web view is attached in
        // onViewCreated.
        return inflater.inflate(R.layout.gps_district_de_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        GlideApp.with(requireContext())
            .load(Uri.parse("file:///android_asset/flags/${country}.png"))
            .dontAnimate()
            .into(requireView().findViewById<CircleImageView>(R.id.flag))

        // Without an item there is no main web view and no map link. The other sections then open
        // empty.
        if (item != null) {
            // The main section's web view is built at once, unlike the other three, so showMain
            // never has to create it.
            createWebView()

            // The bundle is handed to MainActivity.createIntent together with START_POINT_GPS, and
            // the values in it are read by that activity.
            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {
                val bundle = Bundle()
                bundle.putInt("section", GpsSection.STATE_DISTRICT.numId)
                bundle.putString("country", country)
                bundle.putInt("trout", 3)
                bundle.putBoolean("district", true)

                // Started through the activity, so the result for MAIN_REQUEST_CODE goes to the
                // activity's onActivityResult, not to this fragment.
                requireActivity().startActivityForResult(
                    MainActivity.createIntent(
                        context,
                        MainActivity.START_POINT_GPS,
                        bundle,
                        true
                    ), MainActivity.MAIN_REQUEST_CODE
                )
            }
        }

        // Closing only dismisses the sheet; a translation thread still running finds the view gone
        // and skips its UI update.
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }

        // Accordion behaviour: tapping the title of the open section collapses it, and tapping any
        // other title opens that section and closes the other three, so at most one section is
        // open at a time.
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                showMain(false)
            } else {
                showMain(true)
                showAssociation(false)
                showRules(false)
                showPermit(false)
            }
        }

        // Opening this section through showAssociation builds its web view on first use.
        requireView().findViewById<LinearLayout>(R.id.association_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.association).visibility == View.VISIBLE) {
                showAssociation(false)
            } else {
                showAssociation(true)
                showRules(false)
                showMain(false)
                showPermit(false)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.rules_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.rules).visibility == View.VISIBLE) {
                showRules(false)
            } else {
                showRules(true)
                showAssociation(false)
                showMain(false)
                showPermit(false)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.permit_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.permit).visibility == View.VISIBLE) {
                showPermit(false)
            } else {
                showPermit(true)
                showAssociation(false)
                showRules(false)
                showMain(false)
            }
        }

        // Each button toggles only its own section between translated and original text and leaves
        // the other sections alone.
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }
        requireView().findViewById<Button>(R.id.association_traslate).setOnClickListener {
            dotranslateAssociation()
        }
        requireView().findViewById<Button>(R.id.rules_traslate).setOnClickListener {
            dotranslateRules()
        }
        requireView().findViewById<Button>(R.id.permit_traslate).setOnClickListener {
            dotranslatePermit()
        }
    }

    /**
     * Expanded sections turn their arrow to 180 degrees and collapsed ones back to 0; the other
     * three show methods keep the same pairing.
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
     * An empty association_content means the web view has not been built yet, so it is created on
     * the first expand. Later collapses only hide it, which keeps any translated text it is
     * showing.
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

    private fun showRules(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.rules).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.rules_arrow).rotation = 0f
        } else {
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
            if (requireView().findViewById<FrameLayout>(R.id.permit_content).childCount == 0) {
                createWebViewPermit()
            }

            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.permit_arrow).rotation = 180f
        }
    }

    /**
     * Every call clears main_content before adding a new web view, so the section always holds
     * exactly one. When translated is null the original item.texts[0] is rendered, which is what
     * the "show original" branch of dotranslate relies on.
     */
    private fun createWebView(translated: String? = null) {
        val webview = NoTouchableWebView(context)
        webview.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webview)
        webview.settings.allowFileAccess = true
        webview.settings.allowFileAccessFromFileURLs = true
        // The asset base URL lets relative references in the generated HTML resolve against the
        // app's assets. The HTML is wrapped by DistrictHtml.create before loading.
        webview.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(translated ?: item!!.texts[0]),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        // Every navigation the page starts is handed to openUrl and true is returned, so the web
        // view never leaves the loaded HTML and links open in another app.
        webview.webViewClient = object : WebViewClient() {
            // The request-based overload is the one used from Android N on, and it forwards to the
            // string overload so both paths behave the same.
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        // A plain WebChromeClient is attached on top of the default handling.
        webview.webChromeClient = WebChromeClient()
    }

    /**
     * Same construction as createWebView, but it renders item.texts[3] and falls back to an empty
     * body when there is no item, so opening the section without an item shows an empty page.
     */
    private fun createWebViewAssociation(translated: String? = null) {
        val webview = NoTouchableWebView(context)
        webview.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        requireView().findViewById<FrameLayout>(R.id.association_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.association_content).addView(webview)
        webview.settings.allowFileAccess = true
        webview.settings.allowFileAccessFromFileURLs = true
        webview.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(translated ?: item?.texts?.get(3) ?: ""),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        webview.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        webview.webChromeClient = WebChromeClient()
    }

    /**
     * Rules section web view, built from item.texts[1] with the same replace-and-load steps and
     * the same link handling as the other sections.
     */
    private fun createWebViewRules(translated: String? = null) {
        val webview = NoTouchableWebView(context)
        webview.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        requireView().findViewById<FrameLayout>(R.id.rules_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.rules_content).addView(webview)
        webview.settings.allowFileAccess = true
        webview.settings.allowFileAccessFromFileURLs = true
        webview.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(translated ?: item?.texts?.get(1) ?: ""),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        webview.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        webview.webChromeClient = WebChromeClient()
    }

    /**
     * Permit section web view, built from item.texts[2]; like the association and rules sections
     * it renders an empty body when item is null.
     */
    private fun createWebViewPermit(translated: String? = null) {
        val webview = NoTouchableWebView(context)
        webview.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        requireView().findViewById<FrameLayout>(R.id.permit_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.permit_content).addView(webview)
        webview.settings.allowFileAccess = true
        webview.settings.allowFileAccessFromFileURLs = true
        webview.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(translated ?: item?.texts?.get(2) ?: ""),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        webview.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        webview.webChromeClient = WebChromeClient()
    }

    /**
     * Uses ACTION_VIEW so the system picks an app for the URL. When no app can handle it, the
     * exception is logged and the tap does nothing.
     */
    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.w("openUrl", "No activity to open link", e)
        }
    }

    /**
     * Both fields are static and shared by every instance of this sheet. The caller must set item
     * before showing it, because the main section and all translate threads read it.
     */
    companion object {
        var item: GpsItem? = null
        var country: String = ""

        /**
         * Storing the language in the arguments lets a recreated fragment read it again in
         * onCreate.
         */
        @JvmStatic
        fun newInstance(language: String) = GpsDistrictDeDialogFragment().also {
            it.arguments = Bundle().also { it.putString("language", language) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing here means a later instance sees no item unless one is assigned again. It is
        // kept across a configuration change so the recreated sheet can still use it.
        if (activity?.isChangingConfigurations != true) {
            item = null
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Toggles the main section. When it is not translated, the text is sent to the translation
     * service off the main thread; when it is translated, the original web view is rebuilt at once
     * without any network call.
     */
    protected fun dotranslate() {
        if (!translated) {
            // The spinner is hidden inside runOnUiThread, on success and when the request fails.
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            // The network call runs on a plain thread because the translate client blocks, and it
            // must not block the main thread.
            Thread(Runnable {
                // A new service client is built on every press, with the key and options shown
                // here.
                val translate = TranslateOptions.newBuilder()
                    .setApiKey("YOUR_TRANSLATE_API_KEY")
                    .build().service
                // Any exception from the request ends the thread after the spinner is hidden,
                // leaving the flag and the button label unchanged.
                val translation = try {
                    translate.translate(
                        item!!.texts[0],
                        Translate.TranslateOption.targetLanguage(language)
                    )
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                    return@Runnable
                }
                // The service returns HTML-escaped text, so entities are decoded before rendering,
                // e.g. "&amp;" becomes "&".
                val translatedText =
                    StringEscapeUtils.unescapeHtml4(translation.translatedText)

                // The result is only posted while the fragment is still attached and has a view,
                // because the request may finish after the sheet is dismissed.
                if (activity != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        // Checked again on the UI thread, because the view can be destroyed
                        // between posting this block and running it.
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                        // Rebuilding the web view with the decoded text replaces the original in
                        // main_content. The flag and the button label change together so the next
                        // press restores the original.
                        createWebView(translatedText)
                        translated = true
                        requireView().findViewById<Button>(R.id.traslate).text =
                            getString(R.string.show_original)
                    }
                }

                // Logs the raw service text, before entity decoding.
                Log.d("translated", translation.translatedText)
            }).start()
        } else {
            // Restoring passes no text, so createWebView renders item.texts[0] again.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text =
                getString(R.string.translate)
            translated = false
        }
    }

    /**
     * Same flow as dotranslate for the association section, translating item.texts[3] and using
     * its own spinner, button and flag.
     */
    protected fun dotranslateAssociation() {
        if (!translatedAssociation) {
            requireView().findViewById<ProgressBar>(R.id.association_translate_loading).visibility = View.VISIBLE
            Thread(Runnable {
                val translate = TranslateOptions.newBuilder()
                    .setApiKey("YOUR_TRANSLATE_API_KEY")
                    .build().service
                val translation = try {
                    translate.translate(
                        item!!.texts[3],
                        Translate.TranslateOption.targetLanguage(language)
                    )
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.association_translate_loading)?.visibility = View.GONE
                    }
                    return@Runnable
                }
                val translatedText =
                    StringEscapeUtils.unescapeHtml4(translation.translatedText)

                // This attachment check looks up the main section's translate button rather than
                // the association one before posting the result.
                if (activity != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.association_translate_loading).visibility = View.GONE
                        createWebViewAssociation(translatedText)
                        translatedAssociation = true
                        requireView().findViewById<Button>(R.id.association_traslate).text =
                            getString(R.string.show_original)
                    }
                }

                Log.d("translated", translation.translatedText)
            }).start()
        } else {
            // Rebuilds the association web view from the original item.texts[3] and resets the
            // button label and flag.
            createWebViewAssociation()
            requireView().findViewById<Button>(R.id.association_traslate).text =
                getString(R.string.translate)
            translatedAssociation = false
        }
    }

    /**
     * Same flow as dotranslate for the rules section, translating item.texts[1] with its own
     * spinner, button and flag.
     */
    protected fun dotranslateRules() {
        if (!translatedRules) {
            requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.VISIBLE
            Thread(Runnable {
                val translate = TranslateOptions.newBuilder()
                    .setApiKey("YOUR_TRANSLATE_API_KEY")
                    .build().service
                val translation = try {
                    translate.translate(
                        item!!.texts[1],
                        Translate.TranslateOption.targetLanguage(language)
                    )
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.rules_translate_loading)?.visibility = View.GONE
                    }
                    return@Runnable
                }
                val translatedText =
                    StringEscapeUtils.unescapeHtml4(translation.translatedText)

                if (activity != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.GONE
                        // Replaces the rules web view with the translated HTML; rules_content
                        // keeps exactly one child because createWebViewRules clears it first.
                        createWebViewRules(translatedText)
                        translatedRules = true
                        requireView().findViewById<Button>(R.id.rules_traslate).text =
                            getString(R.string.show_original)
                    }
                }

                Log.d("translated", translation.translatedText)
            }).start()
        } else {
            // Rebuilds the rules web view from the original item.texts[1] and resets the button
            // label and flag.
            createWebViewRules()
            requireView().findViewById<Button>(R.id.rules_traslate).text =
                getString(R.string.translate)
            translatedRules = false
        }
    }

    /**
     * Same flow as dotranslate for the permit section, translating item.texts[2] with its own
     * spinner, button and flag.
     */
    protected fun dotranslatePermit() {
        if (!translatedPermit) {
            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.VISIBLE
            Thread(Runnable {
                val translate = TranslateOptions.newBuilder()
                    .setApiKey("YOUR_TRANSLATE_API_KEY")
                    .build().service
                val translation = try {
                    translate.translate(
                        item!!.texts[2],
                        Translate.TranslateOption.targetLanguage(language)
                    )
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.permit_translate_loading)?.visibility = View.GONE
                    }
                    return@Runnable
                }
                val translatedText =
                    StringEscapeUtils.unescapeHtml4(translation.translatedText)

                if (activity != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.GONE
                        // Replaces the permit web view with the translated HTML and marks the
                        // section as translated, so the next press restores the original.
                        createWebViewPermit(translatedText)
                        translatedPermit = true
                        requireView().findViewById<Button>(R.id.permit_traslate).text =
                            getString(R.string.show_original)
                    }
                }

                Log.d("translated", translation.translatedText)
            }).start()
        } else {
            // Rebuilds the permit web view from the original item.texts[2] and resets the button
            // label and flag.
            createWebViewPermit()
            requireView().findViewById<Button>(R.id.permit_traslate).text =
                getString(R.string.translate)
            translatedPermit = false
        }
    }
}
