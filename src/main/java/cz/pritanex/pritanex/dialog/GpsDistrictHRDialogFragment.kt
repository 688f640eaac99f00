/*
 * Shows a bottom sheet for one district: a country flag, two collapsible HTML sections (main text
 * from texts[0] and permit text from texts[2]), link buttons and a button that opens the map in
 * MainActivity. Data comes in through shared companion state: callers set item and country before
 * the sheet's view is created, and the target language travels in the arguments from newInstance.
 * Each section is drawn in a fresh web view that replaces the one before it, so switching between
 * original and translated text just rebuilds that section. Translations are fetched on a worker
 * thread and handed back to the UI thread, and a per-section flag decides whether the next press
 * translates or restores the original.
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
import androidx.fragment.app.DialogFragment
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

class GpsDistrictHRDialogFragment : BottomSheetDialogFragment() {
    private lateinit var language: String
    /**
     * True while the main section shows translated text; it decides whether the next press of the
     * translate button fetches a translation or restores the original.
     */
    private var translated: Boolean = false
    /**
     * Same role as translated, but for the permit section and its own button.
     */
    private var translatedPermit: Boolean = false

    companion object {
        /**
         * Shared with every instance; set by the caller before the sheet is shown and read by
         * onViewCreated, the web view builders and the translation threads. onDestroy clears it
         * unless the activity is only changing configuration.
         */
        var item: GpsItem? = null
        /**
         * Used as the flag asset's file name and passed to the map screen; onDestroy does not
         * reset it, so it keeps its last value.
         */
        var country: String = ""

        @JvmStatic
        fun newInstance(language: String): GpsDistrictHRDialogFragment {
            val dialog = GpsDistrictHRDialogFragment()
            val bundle = Bundle()
            bundle.putString("language", language)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "") ?: ""
        // setStyle takes effect only before the dialog is built, which is why it is called here
        // and not in a later callback.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Together with the transparent parent in onViewCreated, this means no default background
        // is drawn behind the inflated layout.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.gps_district_hr_dialog, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        GlideApp.with(requireContext())
            .load(Uri.parse("file:///android_asset/flags/$country.png"))
            .dontAnimate()
            .into(requireView().findViewById<CircleImageView>(R.id.flag))

        // A local val lets the compiler treat the item as non-null, and the click listeners keep
        // the item that existed when the view was created.
        val _item = item
        if (_item != null) {
            createWebView()
            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {
                val bundle = Bundle()
                bundle.putInt("section", GpsSection.STATE_DISTRICT.numId)
                bundle.putString("country", country)
                bundle.putInt("trout", 0)
                bundle.putBoolean("district", true)
                // Started from the host activity, so the result for MAIN_REQUEST_CODE goes to that
                // activity, not to this fragment.
                requireActivity().startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_GPS, bundle, true), MainActivity.MAIN_REQUEST_CODE)
            }
            requireView().findViewById<LinearLayout>(R.id.btn1).setOnClickListener{
                // openUrl hands the link to any app that can view it; if none can, the click is
                // only logged.
                openUrl(_item.regulations)
            }

            requireView().findViewById<LinearLayout>(R.id.btn3).setOnClickListener{
                openUrl(_item.association)
            }
        }

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }

        // The two headers act as an accordion: opening one section closes the other, and tapping
        // an open header closes it, leaving both closed.
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                showMain(false)
            } else {
                showMain(true)
                showPermit(false)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.permit_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.permit).visibility == View.VISIBLE) {
                showPermit(false)
            } else {
                showPermit(true)
                showMain(false)
            }
        }

        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }

        requireView().findViewById<Button>(R.id.permit_traslate).setOnClickListener {
            dotranslatePermit()
        }
    }

    /**
     * Expanded state is shown twice, by the content's visibility and by rotating the arrow 180
     * degrees; collapsing returns the arrow to 0.
     */
    private fun showMain(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.main).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.main_arrow).setRotation(0f)
        } else {
            requireView().findViewById<LinearLayout>(R.id.main).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.main_arrow).setRotation(180f)
        }
    }

    private fun showPermit(show: Boolean) {
        if (!show) {
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.permit_arrow).setRotation(0f)
        } else {
            // The permit web view is built lazily on first expansion; a non-zero child count means
            // it already exists (possibly translated), so it is not rebuilt and keeps its text.
            if (item != null && requireView().findViewById<FrameLayout>(R.id.permit_content).childCount == 0) {
                createWebViewPermit()
            }
            requireView().findViewById<LinearLayout>(R.id.permit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.permit_arrow).setRotation(180f)
        }
    }

    /**
     * With no argument it renders the original texts[0]; dotranslate passes translated text
     * instead. It needs item to be non-null when text is null, which onViewCreated checks before
     * its first call.
     */
    private fun createWebView(text: String? = null) {
        var webView = NoTouchableWebView(this.context)
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Clearing the container first makes each call replace the section's web view instead of
        // stacking a second one below it.
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)
        // File access plus the asset base URL below let relative references in the generated HTML
        // load from the app's assets.
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(text ?: item!!.texts[0]),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        // Every link the page tries to follow is sent to openUrl, and returning true stops the web
        // view from navigating itself. The request-based overload is used on newer Android
        // versions and the string overload on older ones, so both are overridden.
        webView.setWebViewClient(object : WebViewClient() {
                                     override fun shouldOverrideUrlLoading(
                                         view: WebView,
                                         url: WebResourceRequest
                                     ): Boolean {
                                         // Forwards to the string overload so that both paths
                                         // handle links the same way.
                                         return shouldOverrideUrlLoading(
                                             view,
                                             url.url.toString()
                                         )
                                     }

                                     override fun shouldOverrideUrlLoading(
                                         view: WebView,
                                         url: String
                                     ): Boolean {
                                         openUrl(url)
                                         return true
                                     }
                                 }
        )
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Same construction as createWebView, but for the permit container, with texts[2] as the
     * default text.
     */
    private fun createWebViewPermit(text: String? = null) {
        var webView = NoTouchableWebView(this.context)
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<FrameLayout>(R.id.permit_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.permit_content).addView(webView)
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(text ?: item!!.texts[2]),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: WebResourceRequest
            ): Boolean {
                return shouldOverrideUrlLoading(
                    view,
                    url.url.toString()
                )
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                openUrl(url)
                return true
            }
        }
        )
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Used both for the item's regulation and association links and for links clicked inside the
     * HTML sections; any string is parsed as a URI.
     */
    private fun openUrl(url: String) {
        // If no installed activity can handle the parsed URI, the link is ignored.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), browserIntent, null)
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

    /**
     * When not yet translated, it shows a spinner and fetches a translation of texts[0] into
     * language on a worker thread. Otherwise it rebuilds the section from the original and resets
     * the button label. Repeated presses while a request is still running each start another
     * request, because translated changes only when one succeeds.
     */
    protected fun dotranslate() {
        if (!this.translated) {
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE

            val fragment = this@GpsDistrictHRDialogFragment
            // The item is captured before the thread starts, so the request uses this reference
            // even if the companion field is cleared in onDestroy meanwhile.
            val source = item
            // Translation runs off the main thread; the result is shown on the UI thread
            Thread {
                try {
                    // A new client is built on every press; the call below blocks until the
                    // service answers.
                    val options =
                        TranslateOptions
                            .newBuilder()
                            .setApiKey("YOUR_GOOGLE_TRANSLATE_API_KEY")
                            .build()
                    val translate = options.service
                    val translation = translate.translate(
                        source!!.texts[0], Translate.TranslateOption
                            .targetLanguage(fragment.language)
                    )
                    // Converts HTML entities in the returned text back to plain characters before
                    // the text is put into the generated HTML again.
                    val text = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                    // Posting is skipped if the fragment has lost its activity, context or view
                    // while the request ran; the view is checked again on the UI thread because it
                    // can be destroyed between posting and running.
                    if (fragment.activity != null && fragment.context != null && fragment.view
                            ?.findViewById<Button>(R.id.traslate) != null
                    ) {
                        fragment.activity?.runOnUiThread {
                            if (fragment.view == null) return@runOnUiThread
                            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                            fragment.createWebView(text)
                            // The flag and the button label change only on success and only on the
                            // UI thread, so after a failure the button still offers to translate.
                            fragment.translated = true
                            fragment.requireView().findViewById<Button>(R.id.traslate).text =
                                fragment.getString(R.string.show_original)
                        }
                    }
                    Log.d(
                        "translated",
                        translation.translatedText
                    )
                } catch (e: Exception) {
                    // Any failure, including a null item or a network error, is logged and only
                    // the spinner is hidden; the view is read null-safely because the sheet may
                    // already be gone.
                    Log.e("translated", e.toString())
                    fragment.activity?.runOnUiThread {
                        fragment.view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }.start()
        } else {
            // Calling with no text rebuilds the section from the original texts[0].
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text =
                getString(R.string.translate)
            translated = false
        }
    }

    /**
     * Mirrors dotranslate for the permit section, with texts[2], translatedPermit and the permit
     * spinner and button.
     */
    protected fun dotranslatePermit() {
        if (!this.translatedPermit) {
            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.VISIBLE

            val fragment = this@GpsDistrictHRDialogFragment
            val source = item
            Thread {
                try {
                    val options =
                        TranslateOptions
                            .newBuilder()
                            .setApiKey("YOUR_GOOGLE_TRANSLATE_API_KEY")
                            .build()
                    val translate = options.service
                    val translation = translate.translate(
                        source!!.texts[2], Translate.TranslateOption
                            .targetLanguage(fragment.language)
                    )
                    val text = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                    if (fragment.activity != null && fragment.context != null && fragment.view
                            ?.findViewById<Button>(R.id.traslate) != null
                    ) {
                        fragment.activity?.runOnUiThread {
                            if (fragment.view == null) return@runOnUiThread
                            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.GONE
                            fragment.createWebViewPermit(text)
                            fragment.translatedPermit = true
                            fragment.requireView().findViewById<Button>(R.id.permit_traslate).text =
                                fragment.getString(R.string.show_original)
                        }
                    }
                    Log.d(
                        "translated",
                        translation.translatedText
                    )
                } catch (e: Exception) {
                    Log.e("translated", e.toString())
                    fragment.activity?.runOnUiThread {
                        fragment.view?.findViewById<ProgressBar>(R.id.permit_translate_loading)?.visibility = View.GONE
                    }
                }
            }.start()
        } else {
            // Restores the original permit text by rebuilding that web view without translated
            // text.
            createWebViewPermit()
            requireView().findViewById<Button>(R.id.permit_traslate).text =
                getString(R.string.translate)
            translatedPermit = false
        }
    }
}
