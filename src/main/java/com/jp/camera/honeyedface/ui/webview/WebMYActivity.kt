/*
 * Shows one web page under a title bar, taking the URL and the title from the intent extras that
 * H5Helper sets; the back button closes the screen.
 */
package com.jp.camera.honeyedface.ui.webview

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.jp.camera.honeyedface.R
import com.jp.camera.honeyedface.ui.base.MYBaseActivity

class WebMYActivity : MYBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_web

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        // With no URL extra, initV returns here and the page stays blank.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: return)
    }

    override fun initD() {}

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
