/*
 * Shows a bottom sheet with a country flag and a district's HTML text in a WebView, which is
 * rebuilt each time the shown text changes. The content comes from the companion fields item and
 * country, which the caller sets before showing the sheet. The language passed to newInstance is
 * the target of the translate button. That button runs a Cloud Translation request on a background
 * thread, then swaps the translated text in on the UI thread; a second tap restores the original.
 * Link taps inside the page and the association, permit and rules headers all go through openUrl,
 * which hands the address to another app.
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

import org.apache.commons.lang3.StringEscapeUtils

class GpsDistrictHUDialogFragment : BottomSheetDialogFragment() {

    /**
     * Target language for translation, read from the fragment arguments in onCreate.
     */
    private lateinit var language: String
    /**
     * Chooses what dotranslate does next and which label the button shows; it is changed only on
     * the UI thread.
     */
    private var translated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the getString default and the elvis give an empty string, so language is never
        // null, even without newInstance.
        language = arguments?.getString("language", "") ?: ""
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // A colour value of 0 is fully transparent, so only the inflated layout's own background
        // shows.
        window?.setBackgroundDrawable(ColorDrawable(0))
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.gps_district_hu_dialog,
            container, false
        )

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parent = view.parent as? View
        // The inflated view's parent is cleared as well, so no backdrop appears behind the sheet
        // layout.
        parent?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // The flag file is named after the country field, e.g. country "cz" loads flags/cz.png
        // from the app assets.
        GlideApp.with(requireContext())
            .load(Uri.parse("file:///android_asset/flags/$country.png"))
            .dontAnimate()
            .into(requireView().findViewById<CircleImageView>(R.id.flag))

        // The WebView and the map link are set up only when item is present; otherwise the content
        // area stays empty.
        if (item != null) {
            createWebView()
            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {
                val extras = Bundle()
                // These extras open MainActivity on the district GPS section for this country; the
                // result is delivered to the activity, not to this fragment.
                extras.putInt("section", GpsSection.STATE_DISTRICT.numId)
                extras.putString("country", country)
                extras.putInt("trout", 0)
                extras.putBoolean("district", true)
                val intent = MainActivity.createIntent(
                    context, MainActivity.START_POINT_GPS,
                    extras, true
                )
                requireActivity().startActivityForResult(intent, MainActivity.MAIN_REQUEST_CODE)
            }
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                showMain(false)
            } else {
                showMain(true)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.association_title).setOnClickListener {
            // Each header handler reads item when tapped, so after item is cleared the tap does
            // nothing.
            item?.let {
                openUrl(it.association)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.permit_title).setOnClickListener {
            item?.let {
                openUrl(it.allowances)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.rules_title).setOnClickListener {
            item?.let {
                openUrl(it.regulations)
            }
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener {
            dotranslate()
        }
    }

    /**
     * The arrow points down (0°) while the section is collapsed and is turned 180° while it is
     * open.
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
     * Each call creates a new WebView and replaces everything in main_content, so switching
     * between original and translated text never stacks views. Null means the original, the first
     * entry of item.texts.
     */
    private fun createWebView(translated_content: String? = null) {
        val webView = context?.let {
            NoTouchableWebView(it)
        }
        // The !! throws when the fragment has no context, that is, when it is detached.
        webView!!.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView)
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        // Throws if item is null or its texts list is empty.
        var content = translated_content ?: item!!.texts.get(0)
        webView.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(content), "text/html; charset=utf-8", "UTF-8", null
        )
        // All navigation is intercepted. The request-based overload forwards to the URL-string
        // one, which opens the link externally and returns true, so the WebView stays on the
        // loaded page.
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
     * When no installed app handles ACTION_VIEW for the address, the tap is only logged.
     */
    private fun openUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), i, null)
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
         * Both are set by the caller before the sheet is shown. item is cleared in onDestroy
         * (except across a configuration change), so every new sheet needs it assigned again.
         */
        var item: GpsItem? = null
        /**
         * Used for the flag path and the map extras; unlike item, onDestroy does not clear it.
         */
        var country: String = ""

        @JvmStatic
        fun newInstance(
            language: String
        ): GpsDistrictHUDialogFragment {

            // The language travels in the arguments Bundle, so onCreate reads it again after the
            // fragment is recreated.
            val fragment = GpsDistrictHUDialogFragment()
            val extras = Bundle()
            extras.putString("language", language)
            fragment.arguments = extras
            return fragment
        }
    }

    /**
     * The first tap translates the first text into language; the next tap shows the original
     * again.
     */
    protected fun dotranslate() {

        if (!translated) {
            // The current item is captured before the thread starts, so clearing the companion
            // field in onDestroy does not affect a running request.
            val current = item ?: return
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility =
                View.VISIBLE
            Thread(Runnable {
                try {
                val translate: Translate =
                    TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY")
                        .build().service
                val content: String = current.texts.get(0)
                val translation: Translation =
                    translate.translate(content, Translate.TranslateOption.targetLanguage(language))

                // Turns HTML entities in the returned text, such as &amp;, back into characters
                // before DistrictHtml wraps the text again.
                var translated_content: String =
                    StringEscapeUtils.unescapeHtml4(translation.translatedText)

                activity?.let {
                    // The background thread checks that the fragment still has a context and its
                    // button view before posting to the UI thread.
                    if (context != null && view?.findViewById<Button>(R.id.traslate) != null)    //ensures that the fragment is still alive
                        it.runOnUiThread {
                            // The view is checked again on the UI thread, because it may be
                            // destroyed between posting and running.
                            val v = view ?: return@runOnUiThread
                            v.findViewById<ProgressBar>(R.id.translate_loading).visibility =
                                View.GONE
                            createWebView(translated_content)
                            translated = true
                            v.findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)

                        }
                }

                Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    // On any failure the spinner is hidden and the original text stays; translated
                    // remains false, so the next tap tries again.
                    Log.e("translated", "translation failed", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }).start()
        } else {
            // Rebuilding without an argument loads item's first text again.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }

    }
}
