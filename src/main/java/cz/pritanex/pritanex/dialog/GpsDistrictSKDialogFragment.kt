/*
 * Shows a bottom sheet for the district item held in the companion's shared fields: a flag for the
 * shared country, an HTML body in a non-touchable WebView, link buttons that appear only when
 * their URL is present, and three map shortcuts. Links tapped in the page or on a button all go
 * through openUrl, which passes them to whatever app handles ACTION_VIEW. The translate button
 * fetches a translation on a background thread and rebuilds the WebView with it; the next tap
 * restores the original, and the translated flag records which text is showing. Only the target
 * language travels in arguments, so item and country must be assigned before the sheet is shown.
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

import androidx.constraintlayout.widget.ConstraintLayout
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

class GpsDistrictSKDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Shared by every instance and never stored in arguments. It must be assigned before the
         * dialog is shown, and onDestroy resets it to null (except across a configuration change).
         */
        var item: GpsItem? = null
        /**
         * Shared like item and read at two different moments: once when the view is created, to
         * build the flag asset path, and again each time a map shortcut is tapped. If it changes
         * in between, the bundle can name a different country than the flag.
         */
        var country: String = ""

        @JvmStatic
        fun newInstance(language: String): GpsDistrictSKDialogFragment {
            val f = GpsDistrictSKDialogFragment()

            val args = Bundle()
            args.putString("language", language)
            f.arguments = args

            return f
        }
    }


    /**
     * True while the WebView shows translated text; dotranslate reads it to choose between
     * fetching a translation and restoring the original. It is not saved, so a recreated sheet
     * starts on the original.
     */
    private var translated = false

    /**
     * Set in onCreate from the arguments, before any view exists; dotranslate uses it as the
     * target language.
     */
    private lateinit var language:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        language = arguments?.getString("language","")?:""
        // setStyle has to run in onCreate, before the dialog is created, or the theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so its background can be cleared here and only the
        // layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gps_district_sk_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.parent as? View)?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        GlideApp.with(requireContext())
            .load(Uri.parse("file:///android_asset/flags/$country.png"))
            .dontAnimate()
            .into(requireView().findViewById<CircleImageView>(R.id.flag))

        // Copied into a local val so the null check smart-casts and the click lambdas keep this
        // item even if onDestroy later clears the shared field.
        val item = item
        if (item != null) {

            // createWebView reads the shared item with !!, so it is called only inside this null
            // check.
            createWebView()

            // Each optional link button is hidden when its URL is null or empty, so the listeners
            // set below can only fire on a visible button with a non-empty URL.
            if (item.regulations.isNullOrEmpty()) requireView().findViewById<LinearLayout>(R.id.btn1).visibility = View.GONE
            else requireView().findViewById<LinearLayout>(R.id.btn1).visibility = View.VISIBLE

            if (item.allowances.isNullOrEmpty()) requireView().findViewById<LinearLayout>(R.id.btn2).visibility = View.GONE
            else requireView().findViewById<LinearLayout>(R.id.btn2).visibility = View.VISIBLE

            if (item.association.isNullOrEmpty()) requireView().findViewById<LinearLayout>(R.id.btn3).visibility = View.GONE
            else requireView().findViewById<LinearLayout>(R.id.btn3).visibility = View.VISIBLE


            // The two water cards get a listener only when their URL is non-empty; with an empty
            // URL this code leaves the card unclickable.
            if (item.tWaterUrl.isNotEmpty()){
                requireView().findViewById<ConstraintLayout>(R.id.card1Content).setOnClickListener{
                    openUrl(item.tWaterUrl)
                }
            }
            if (item.nWaterUrl.isNotEmpty()){
                requireView().findViewById<ConstraintLayout>(R.id.card2Content).setOnClickListener{
                    openUrl(item.nWaterUrl)
                }
            }
            requireView().findViewById<LinearLayout>(R.id.btn1).setOnClickListener{
                openUrl(item.regulations)
            }
            requireView().findViewById<LinearLayout>(R.id.btn2).setOnClickListener{
                openUrl(item.allowances)
            }
            requireView().findViewById<LinearLayout>(R.id.btn3).setOnClickListener{
                openUrl(item.association)
            }


            // All three map shortcuts build the same bundle, with the district section, the shared
            // country, trout 0 and district true, and differ only in their water_nature value.
            requireView().findViewById<TextView>(R.id.gotomap1).setOnClickListener {
                val b = Bundle()
                b.putInt("section", GpsSection.STATE_DISTRICT.numId)
                b.putString("country", country)
                b.putInt("trout", 0)
                b.putString("water_nature", "kapr")
                b.putBoolean("district", true)


                // The request is started from the activity, so MAIN_REQUEST_CODE goes to the
                // activity's onActivityResult and not to this fragment.
                requireActivity().startActivityForResult(
                    MainActivity.createIntent(
                        context,
                        MainActivity.START_POINT_GPS,
                        b,
                        true
                    ), MainActivity.MAIN_REQUEST_CODE)
            }
            // Same request as the first shortcut, with a different water_nature.
            requireView().findViewById<TextView>(R.id.gotomap2).setOnClickListener {
                val b = Bundle()
                b.putInt("section", GpsSection.STATE_DISTRICT.numId)
                b.putString("country", country)
                b.putInt("trout", 0)
                b.putString("water_nature", "pstruh")
                b.putBoolean("district", true)


                requireActivity().startActivityForResult(
                    MainActivity.createIntent(
                        context,
                        MainActivity.START_POINT_GPS,
                        b,
                        true
                    ), MainActivity.MAIN_REQUEST_CODE)
            }
            // Same request again, with the third water_nature value.
            requireView().findViewById<TextView>(R.id.gotomap3).setOnClickListener {
                val b = Bundle()
                b.putInt("section", GpsSection.STATE_DISTRICT.numId)
                b.putString("country", country)
                b.putInt("trout", 0)
                b.putString("water_nature", "lipan")
                b.putBoolean("district", true)


                requireActivity().startActivityForResult(
                    MainActivity.createIntent(
                        context,
                        MainActivity.START_POINT_GPS,
                        b,
                        true
                    ), MainActivity.MAIN_REQUEST_CODE)
            }


        }
        // Close and the section toggle are wired even when item is null, so an empty sheet can
        // still be collapsed and dismissed.
        requireView().findViewById<ImageButton>(R.id.close).setOnClickListener{
            dismiss()
        }

        // Collapses or expands the main section, and the arrow follows: 180 degrees while
        // expanded, 0 while collapsed.
        requireView().findViewById<LinearLayout>(R.id.main_title).setOnClickListener{
            if (requireView().findViewById<LinearLayout>(R.id.main).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.main).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 0f
            } else{
                requireView().findViewById<LinearLayout>(R.id.main).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.main_arrow).rotation = 180f
            }
        }
        // Translate is wired only when there is an item, because dotranslate and createWebView
        // dereference it with !!.
        if (item != null) requireView().findViewById<Button>(R.id.traslate).setOnClickListener { dotranslate() }
    }


    // Without a text, the item's original text is shown.
    private fun createWebView(translatedText:String?=null){

        // Each call builds a fresh WebView and replaces whatever main_content held, so switching
        // between original and translation discards the previous page.
        val wv = NoTouchableWebView(context)
        wv.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<FrameLayout>(R.id.main_content).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.main_content).addView(wv)
        // File access is allowed, but scripts on a file URL are refused access to other file URLs
        // and to content of any origin.
        wv.settings.apply {
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }

        // The asset base URL lets relative references in the generated HTML resolve to app assets;
        // texts[0] is cast to String, so the first element must be a String.
        wv.loadDataWithBaseURL(
            "file:///android_asset/",
            DistrictHtml.create(translatedText?: item!!.texts[0] as String),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )


        // Every navigation the page attempts is cancelled by returning true and handed to openUrl,
        // so the sheet never leaves its own content. The request-based overload forwards to the
        // URL-string one, so both callback forms share a single path.
        wv.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {

                return shouldOverrideUrlLoading(view, request.url.toString())

            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                openUrl(url)
                return true
            }
        }
        wv.webChromeClient = WebChromeClient()
    }

    /**
     * If no app can handle the URI, the ActivityNotFoundException is logged and the tap has no
     * other effect.
     */
    private fun openUrl(url:String){
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(requireContext(), intent, null)
        } catch (e: ActivityNotFoundException) {
            Log.w("openUrl", "No app can open $url", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared item so a later instance cannot show stale data. It must be assigned
        // again before the next show. It is kept across a configuration change so the recreated
        // sheet can still use it.
        if (activity?.isChangingConfigurations != true) item = null
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * Acts as a toggle. When the original is showing, it starts a blocking network translation on
     * a worker thread; when the translation is showing, it rebuilds the original page on the
     * calling thread and resets the label and flag.
     */
    protected fun dotranslate() {
        if (!translated) {
            // The spinner stays visible until either the result or a failure hides it.
            requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.VISIBLE


            Thread(Runnable {
                try {
                // A new client is built on every translation request.
                val translate = TranslateOptions.newBuilder()
                    .setApiKey("YOUR_API_KEY")
                    .build().service

                // Only the first text of the item is sent, translated into the language from
                // arguments.
                val translation = translate.translate(
                    item!!.texts[0] as String,
                    Translate.TranslateOption.targetLanguage(language)
                )

                // The returned text is HTML-escaped, so an entity like "&amp;" is turned back into
                // "&" before it is placed into the page.
                val translatedText = StringEscapeUtils.unescapeHtml4(translation.translatedText)

                // Checked on the worker thread so a closed sheet gets no UI work posted. The block
                // checks view again because the sheet can be destroyed between posting and
                // running.
                if (activity != null && context != null && view?.findViewById<View>(R.id.traslate) != null) {
                    activity!!.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(R.id.translate_loading).visibility = View.GONE
                        createWebView(translatedText)
                                // translated is set only after the page has been replaced, so the
                                // flag always matches what is displayed.
                                translated = true
                                requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.show_original)

                    }
                }


                // Logs the service's raw, still-escaped text, not the unescaped copy shown in the
                // page.
                Log.d("translated", translation.translatedText)

                } catch (e: Exception) {
                    // Any failure only logs and hides the spinner; translated stays false, so a
                    // later tap tries again.
                    Log.e("translated", "translation failed", e)
                    activity?.runOnUiThread {
                        view?.findViewById<ProgressBar>(R.id.translate_loading)?.visibility = View.GONE
                    }
                }
            }).start()
        }else{
            // Passing null makes createWebView fall back to item.texts[0], restoring the original
            // page.
            createWebView(null)
            requireView().findViewById<Button>(R.id.traslate).text = getString(R.string.translate)
            translated = false
        }
    }
}
