/*
 * Shows an account-activation web page for one user and closes with RESULT_OK once the page
 * navigates to a URL containing "/activate". onCreate reads the id, hash and lang extras, builds
 * the page URL from them and hands off to initWebView, which configures the WebView and loads that
 * URL. The WebViewClient turns the pull-to-refresh spinner on when a page starts and off when it
 * finishes or fails. A scroll listener allows pull-to-refresh only at the top of the page, and
 * onRefresh falls back to the built URL when nothing has loaded yet.
 */
package cz.pritanex.pritanex.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cz.pritanex.pritanex.R

import kotlinx.android.synthetic.main.activity_activate.*

class ActivateActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var url: String
    private lateinit var userId: String
    private lateinit var hash: String
    private lateinit var lang: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate)

        // The !! throws if the activity is started without any extras; a missing key gives an
        // empty string, and the URL is still built with that empty parameter.
        userId = intent.extras!!.getString("id", "")
        hash = intent.extras!!.getString("hash", "")
        lang = intent.extras!!.getString("lang", "")

        // The values are inserted as they are; for example, id 42, hash ab and lang cs give
        // "...?id=42&hash=ab&lang=cs".
        url = "https://www.appsite.example/account-activation/?id=$userId&hash=$hash&lang=$lang"

        refresh_layout.setOnRefreshListener(this)

        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        web_view.setPadding(0, 0, 0, 0)
        web_view.settings.javaScriptEnabled = true
        web_view.settings.setSupportZoom(false)
        web_view.settings.builtInZoomControls = false
        web_view.settings.displayZoomControls = false

        web_view.settings.loadWithOverviewMode = true
        web_view.settings.useWideViewPort = true

        web_view.settings.allowFileAccess = true
        web_view.settings.allowFileAccessFromFileURLs = true

        web_view.webViewClient = object : WebViewClient() {
            // The request-based override below forwards here, so the "/activate" check runs on
            // every API level; returning false after finish() leaves the load to the WebView while
            // the activity closes.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The activation page redirects to ".../activate" once the account is confirmed
                if (url != null && url.contains("/activate")) {
                    setResult(Activity.RESULT_OK)
                    finish()
                    return false
                }

                return super.shouldOverrideUrlLoading(view, url)
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request becomes a null URL, which skips the activation check and gets the
                // default handling.
                return shouldOverrideUrlLoading(view, request?.url?.toString())
            }

            override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
                super.onFormResubmission(view, dontResend, resend)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                refresh_layout.isRefreshing = false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                refresh_layout.isRefreshing = true
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                refresh_layout.isRefreshing = false
            }
        }

        web_view.webChromeClient = WebChromeClient()

        web_view.viewTreeObserver.addOnScrollChangedListener {
            // Pull-to-refresh stays disabled while the page is scrolled down, so a downward swipe
            // scrolls the page instead of reloading it.
            refresh_layout.isEnabled = web_view.scrollY == 0
        }

        web_view.loadUrl(url)
    }

    override fun onBackPressed() {
        // Back walks the WebView history first; only when that history is empty does the activity
        // close, and then without setting a result.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onRefresh() {
        // web_view.url is null while no page has loaded, so reload() would have nothing to repeat
        // and the built URL is loaded instead.
        if (web_view.url == null) {
            web_view.loadUrl(url)
        } else {
            web_view.reload()
        }
    }
}
