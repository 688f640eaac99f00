/*
 * Shows one district's details in a bottom sheet: a country flag and three collapsible sections
 * (main, rules, permit), each rendered as HTML in a NoTouchableWebView built from item.texts at
 * index 0, 1 and 2. The district comes from the companion's shared item and country, which the
 * caller sets before the view is created, while the target language travels in the arguments
 * Bundle. Tapping a section title opens it and closes the other two, and the rules and permit web
 * views are built only when first opened. Each translate button fetches a translation on a
 * background thread, re-renders that section with it, and a second press restores the original.
 * Links tapped in any web view are handed to an external app through openUrl.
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

class GpsDistrictITDialogFragment : BottomSheetDialogFragment() {
    /**
     * Target language code read from the arguments in onCreate and passed to the translation
     * service as the target language; empty when the argument is absent.
     */
    private lateinit var language: String
    /**
     * True while a section shows translated text. Each flag picks whether the next press
     * translates or restores, and is set to true only on the UI thread after a successful render.
     * None of them is saved in savedInstanceState, so a recreated sheet starts with original text.
     */
    private var translated = false
    private var translatedRules = false
    private var translatedPermit = false
    companion object {
        /**
         * Shared by every instance through the companion. onViewCreated reads it to decide whether
         * to build the main web view and the map link, so it must be set before the sheet is
         * shown.
         */
        var item: GpsItem? = null
        /**
         * Names the flag asset under flags/ and is forwarded to the map screen.
         */
        var country: String = ""
        /**
         * Only the language goes into the arguments; item and country have to be assigned on the
         * companion separately.
         */
        @JvmStatic
        fun newInstance(language: String) =
            GpsDistrictITDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("language", language)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = arguments?.getString("language", "") ?: ""
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Clears the window background so only the inflated layout draws behind the sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gps_district_it_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        val glide = GlideApp.with(requireContext())
        glide.load(Uri.parse("file:///android_asset/flags/$country.png"))
                .dontAnimate()
                .into(requireView().findViewById<CircleImageView>(R.id.flag))
        // Without an item neither the main web view nor the map link is set up, yet the title and
        // button listeners below are still attached.
        if (item != null) {
            createWebView()
            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {
                val bundle = Bundle()
                // Opens the map at the state-district section for this country, with the district
                // flag set.
                bundle.putInt("section", GpsSection.STATE_DISTRICT.numId)
                bundle.putString("country", country)
                bundle.putInt("trout", 0)
                bundle.putBoolean("district", true)

                // The activity starts this with MAIN_REQUEST_CODE, so the result is delivered to
                // the activity, not to this fragment.
                requireActivity().startActivityForResult(MainActivity.createIntent(context, MainActivity.START_POINT_GPS, bundle, true), MainActivity.MAIN_REQUEST_CODE)
            }
        }
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        // Tapping an open section's title closes it; tapping a closed one opens it and closes the
        // other two.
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
            // Opens the district's association address in an external app; does nothing when item
            // is null.
            item?.let { it1 -> openUrl(it1.association) }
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
     * Open sections point their arrow at 180 degrees and closed ones at 0. The main web view is
     * built in onViewCreated, so unlike rules and permit nothing is created here.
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
            // The web view is created only while the container is empty, so later opens reuse it
            // and a translated text stays shown.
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
     * Replaces whatever main_content holds with a fresh web view. A non-null text (a translation)
     * is shown instead of item.texts[0]; null restores the original.
     */
    private fun createWebView(text: String? = null) {
        val myWebView = NoTouchableWebView(context)

        myWebView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(myWebView)
        // File access is on so the HTML can load bundled assets through the asset base URL, while
        // the two flags below keep file-URL scripts from reading other files or other origins.
        myWebView.settings.allowFileAccess = true
        myWebView.settings.allowFileAccessFromFileURLs = false
        myWebView.settings.allowUniversalAccessFromFileURLs = false
        val html = DistrictHtml.create(text ?: item?.texts?.get(0) as String)
        // The base URL makes relative references in the HTML resolve into the app's assets.
        myWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null)
        // Both overloads end in openUrl and return true, so any link opens outside and the web
        // view keeps showing the district HTML. The request overload just forwards the URL to the
        // string one.
        myWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        myWebView.webChromeClient = WebChromeClient()
    }

  /**
   * Same as createWebView for the rules text at index 1. The empty web view is already in the
   * container when the early return fires, so childCount is 1 and showRules does not try again.
   */
  private fun createWebViewRules(text: String? = null) {
      val myWebView = NoTouchableWebView(context)

      myWebView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      requireView().findViewById<FrameLayout>(R.id.rules_content).removeAllViews()
      requireView().findViewById<FrameLayout>(R.id.rules_content).addView(myWebView)
      myWebView.settings.allowFileAccess = true
      myWebView.settings.allowFileAccessFromFileURLs = false
      myWebView.settings.allowUniversalAccessFromFileURLs = false
      // Reads as text ?: (texts[1] as? String) ?: return, so a missing or non-string rules text
      // leaves the web view without content.
      val html = DistrictHtml.create(text ?: item?.texts?.get(1) as? String ?: return)
      myWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null)
      myWebView.webViewClient = object : WebViewClient() {
          override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
              return shouldOverrideUrlLoading(view, request.url.toString())
          }

          override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
              openUrl(url)
              return true
          }
      }
      myWebView.webChromeClient = WebChromeClient()
    }

    /**
     * Same as createWebViewRules for the permit text at index 2, with the same early return
     * leaving an empty web view in permit_content.
     */
    private fun createWebViewPermit(text: String? = null) {
        val myWebView = NoTouchableWebView(context)

        myWebView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.permit_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.permit_content).addView(myWebView)
        myWebView.settings.allowFileAccess = true
        myWebView.settings.allowFileAccessFromFileURLs = false
        myWebView.settings.allowUniversalAccessFromFileURLs = false
        val html = DistrictHtml.create(text ?: item?.texts?.get(2) as? String ?: return)
        myWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null)
        myWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openUrl(url)
                return true
            }
        }
        myWebView.webChromeClient = WebChromeClient()
    }

    private fun openUrl(url: String) {
        // ACTION_VIEW is used for any scheme the link carries. When no app handles it, a warning
        // is logged and the user sees nothing.
        val httpIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), httpIntent, null)
        } catch (e: ActivityNotFoundException) {
            Log.w("openUrl", "No app can open $url")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared item stops a later instance from showing this district's texts. The
        // next caller must set it again. It is kept across a configuration change so the recreated
        // sheet can still use it.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The first press starts a translation of item.texts[0]. The next press rebuilds the web view
     * from the original and resets the button label.
     */
    protected fun dotranslate() {
        if (!translated) {
            // The flag is still false while a request runs, so pressing again starts another
            // thread, and whichever finishes last decides the shown text.
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE
            // Translation is a network call, so it runs off the UI thread
            Thread(Runnable {
                try {
                // A new service client is built on every press; the translate call below blocks
                // this background thread until the service answers.
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").build().service
                val text = item?.texts?.get(0) as String
                val trans = translate.translate(text, Translate.TranslateOption.targetLanguage(language))
                // The service returns HTML-escaped text, for example "&amp;" for "&". Unescaping
                // restores the characters before DistrictHtml wraps them again.
                val t = StringEscapeUtils.unescapeHtml4(trans.translatedText)


                // The result is applied only if the fragment is still attached and has a view. The
                // runnable checks view again because the sheet may be closed before the UI thread
                // runs it.
                if (activity != null && context != null) {
                    if (view?.findViewById<Button>(R.id.traslate) != null) {
                        activity!!.runOnUiThread {
                            if (view == null) return@runOnUiThread
                            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                            createWebView(t)
                            // Set only after the render, so a failed call leaves the flag false
                            // and the next press tries again.
                            translated = true
                            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)
                        }

                    }
                }
                Log.d("translated", trans.translatedText)
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }).start()

        } else {
            createWebView()
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }

    /**
     * Translates the rules text (index 1) the same way, using the rules spinner, web view and
     * button. The new web view is built even if the rules section is closed at that moment.
     */
    protected fun dotranslateRules() {
        if (!translatedRules) {
            requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.VISIBLE
            Thread(Runnable {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").build().service
                val text = item?.texts?.get(1) as String
                val trans = translate.translate(text, Translate.TranslateOption.targetLanguage(language))
                val t = StringEscapeUtils.unescapeHtml4(trans.translatedText)


                if (activity != null && context != null) {
                    if (view?.findViewById<Button>(R.id.traslate) != null) {
                        activity!!.runOnUiThread {
                            if (view == null) return@runOnUiThread
                            requireView().findViewById<ProgressBar>(R.id.rules_translate_loading).visibility = View.GONE
                            createWebViewRules(t)
                            translatedRules = true
                            requireView().findViewById<Button>(R.id.rules_traslate).text = getString(R.string.show_original)
                        }

                    }
                }
                // Logs the raw, still HTML-escaped service output.
                Log.d("translated", trans.translatedText)
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.rules_translate_loading)?.visibility = View.GONE
                    }
                }
            }).start()

        } else {
            // Rebuilding with no text renders the original rules text from item.texts[1].
            createWebViewRules()
            requireView().findViewById<Button>(R.id.rules_traslate).text = getString(R.string.translate)
            translatedRules = false
        }
    }

    /**
     * Translates the permit text (index 2) the same way, using the permit spinner, web view and
     * button.
     */
    protected fun dotranslatePermit() {
        if (!translatedPermit) {
            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.VISIBLE
            Thread(Runnable {
                try {
                val translate = TranslateOptions.newBuilder().setApiKey("YOUR_API_KEY").build().service
                val text = item?.texts?.get(2) as String
                val trans = translate.translate(text, Translate.TranslateOption.targetLanguage(language))
                val t = StringEscapeUtils.unescapeHtml4(trans.translatedText)


                if (activity != null && context != null) {
                    if (view?.findViewById<Button>(R.id.traslate) != null) {
                        activity!!.runOnUiThread {
                            if (view == null) return@runOnUiThread
                            requireView().findViewById<ProgressBar>(R.id.permit_translate_loading).visibility = View.GONE
                            createWebViewPermit(t)
                            translatedPermit = true
                            requireView().findViewById<Button>(R.id.permit_traslate).text = getString(R.string.show_original)
                        }

                    }
                }
                Log.d("translated", trans.translatedText)
                } catch (e: Exception) {
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.permit_translate_loading)?.visibility = View.GONE
                    }
                }
            }).start()

        } else {
            // Rebuilding with no text renders the original permit text from item.texts[2].
            createWebViewPermit()
            requireView().findViewById<Button>(R.id.permit_traslate).text = getString(R.string.translate)
            translatedPermit = false
        }
    }

}
