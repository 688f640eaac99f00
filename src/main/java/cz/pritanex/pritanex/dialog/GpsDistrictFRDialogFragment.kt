/*
 * A bottom sheet shows the district text of the companion's item in a WebView built by
 * createWebView, with a flag for country and link buttons that open external apps or start
 * MainActivity on the GPS district map. The companion fields item and country are set by the
 * caller before showing and are read in onViewCreated; only the language travels through the
 * arguments written by newInstance. The translate button switches between the first text
 * translated on a worker thread and the original, and the translated flag records which one is
 * shown, since each switch rebuilds the WebView.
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

/**
 * Bottom sheet showing a district's text and links, with optional translation.
 */
class GpsDistrictFRDialogFragment : BottomSheetDialogFragment() {
    /**
     * True while the WebView holds translated text; it picks the dotranslate branch and matches
     * the button label. It is not saved, so a recreated sheet starts false and shows the original
     * again.
     */
    private var translated = false;
    private lateinit var language: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or null argument becomes an empty string, which is still passed on as the
        // translation target.
        language = arguments?.getString("language","") ?: ""

        // setStyle must run before the dialog is created, which is why it sits in onCreate rather
        // than later callbacks.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Clears the window background so only the inflated layout's own background is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gps_district_fr_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.parent as? View)?.apply {
            // The safe cast makes this a no-op when the parent is not a View; otherwise the sheet
            // container behind the layout is made transparent too.
            setBackgroundColor(resources.getColor(android.R.color.transparent))
        }

        GlideApp.with(requireContext())
                .load(Uri.parse("file:///android_asset/flags/${country}.png"))
                .dontAnimate()
                .into(requireView().findViewById<CircleImageView>(R.id.flag));

        // Content and link buttons are set up only when item is non-null; otherwise main_content
        // stays empty and the three buttons and map link have no listeners.
        item?.let {

            createWebView()


            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener { v ->

                val bundle = Bundle()
                // These values reach MainActivity through createIntent as extras for the GPS start
                // point.
                bundle.putInt("section",GpsSection.STATE_DISTRICT.getNumId())
                bundle.putString("country",country)
                bundle.putInt("trout",3)

                bundle.putBoolean("district",true)

                // Started from the activity, so MAIN_REQUEST_CODE returns to the activity's
                // onActivityResult.
                requireActivity().startActivityForResult(
                        MainActivity.createIntent(
                                context,
                                MainActivity.START_POINT_GPS,
                                bundle,
                                true
                        ),
                        MainActivity.MAIN_REQUEST_CODE
                )

            }




            // it is the item captured at wiring time, so replacing the companion item later does
            // not change where these buttons lead.
            requireView().findViewById<LinearLayout>(R.id.btn1).setOnClickListener { v ->
                openUrl(it.regulations)
            }




            requireView().findViewById<LinearLayout>(R.id.btn2).setOnClickListener { v ->
                openUrl(it.allowances)
            }




            requireView().findViewById<LinearLayout>(R.id.btn3).setOnClickListener { v ->
                openUrl(it.association)
            }
        }

        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener { v ->
            dismiss()
        }
        // The toggle reads the current visibility of main, so the view itself is the only record
        // of the expanded state.
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener { v ->
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                showMain(false)
            }
            else {
                showMain(true)

            }
        }
        requireView().findViewById<Button>(R.id.traslate).setOnClickListener { v ->
            dotranslate();
        }
    }

    /**
     * The arrow is rotated 180 degrees when expanded and 0 when collapsed, keeping it in step with
     * the section.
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

    /**
     * Each call creates a new WebView and replaces whatever main_content held, so translated and
     * original content never stack.
     */
    private fun createWebView(str: String? = null) {
        val webView = NoTouchableWebView(context);
        webView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)



        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews();
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(webView);

        // File access stays on so the asset base URL can serve referenced files, while scripts
        // from file URLs may not read other files or origins.
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        // With no str the first entry of item's texts is shown, so item must be set and texts must
        // hold at least one element.
        val content = str ?: item!!.texts[0]
        // DistrictHtml.create wraps the text into a page; the asset base URL lets relative
        // references resolve inside the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", DistrictHtml.create(content), "text/html; charset=utf-8", "UTF-8", null);
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // The request-based overload forwards to the string overload so both Android
                // callback paths behave the same.
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            // Opens every link in an external app instead of the WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        webView.webChromeClient = WebChromeClient()
    }

    private fun openUrl(url: String) {
        // ACTION_VIEW lets the system pick an app by the URL's scheme; when none exists the
        // failure is only logged.
        val defaultBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), defaultBrowser, null)
        } catch (e: ActivityNotFoundException) {
            Log.w("openUrl", "No app can open $url", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared item when the sheet is destroyed, except across a configuration
        // change, so the recreated sheet still shows it. A later instance then shows no district
        // content until item is set again, because onViewCreated skips that block when item is
        // null.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()

    }

    protected fun dotranslate() {
        if (!translated) {
            // Without an item there is nothing to translate, so the call does nothing and the
            // spinner stays hidden.
            val source = item ?: return
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            // The network call runs off the main thread, where Android would reject it.
            Thread(Runnable {
                try {
                    val translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").build().service
                    val translation: Translation = translate.translate(
                        source.texts[0] as String,
                        Translate.TranslateOption.targetLanguage(language),
                    );

                    // The translated text arrives HTML-escaped, for example "&amp;" becomes "&", and
                    // it is re-wrapped by DistrictHtml.
                    val str = StringEscapeUtils.unescapeHtml4(translation.translatedText)
                    // The sheet may be dismissed while the request is pending, so the view is
                    // checked here and again inside the UI runnable before use.
                    if (activity != null && context != null && view?.findViewById<Button>(R.id.traslate) != null) {
                        activity?.runOnUiThread {
                            val root = view ?: return@runOnUiThread
                            root.findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                            createWebView(str)
                            // The flag is set only after a successful update, so a failed attempt
                            // leaves it false and the next tap retries.
                            translated = true
                            root.findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                        }
                    }
                    Log.d("translated", translation.translatedText)
                } catch (e: Exception) {
                    // Any failure, network errors included, only hides the spinner; view?. skips
                    // that when the view is already gone.
                    Log.e("translated", "Translation failed", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }).start()
        } else {
            // Rebuilds from the original first text and restores the button label.
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }
    companion object {

        /**
         * Companion fields are shared by every instance and outlive a single fragment, so they
         * persist across configuration changes; onDestroy clears only item.
         */
        var item: GpsItem? = null
        var country: String = "";
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment GpsDistrictFRDialogFragment.
         */
        @JvmStatic
        fun newInstance(language: String) =
            GpsDistrictFRDialogFragment().apply {
                // Only the language is stored in arguments, which the framework restores when it
                // recreates the fragment.
                arguments = Bundle().apply {
                    putString("language", language)
                }
            }
    }
}
