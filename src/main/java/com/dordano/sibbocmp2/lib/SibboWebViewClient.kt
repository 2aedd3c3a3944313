/*
 * Runs the consent WebView. It serves /assets/ requests from the app's packaged assets and calls
 * the page's JavaScript init once loading finishes. It also sends links to outside apps and
 * reports HTTP and SSL failures through onErrorListener. tcString and thirdString are public and
 * are read only in onPageFinished, so a value set after the page has finished has no effect on
 * that load.
 */
package com.dordano.sibbocmp2.lib

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader
import com.google.gson.Gson

class SibboWebViewClient (
  context: Context,
  private var forceOpen: Boolean,
  private var cmpEmphasisColor: String?,
  private var cmpBackgroundColor: String?,
  private var domain: String?,
  private var consentServerURL: String?,
  private var tv: Boolean,
  private var shouldOpenBanner: Boolean,
  private var onErrorListener: () -> Unit
) :
  WebViewClient() {
  /**
   * Matches only requests on WebViewAssetLoader's default domain whose path starts with /assets/,
   * and maps the rest of the path to a file in the app's assets.
   */
  private val assetLoader = WebViewAssetLoader.Builder()
    .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
    .build()
  /**
   * Starts as an empty string, not null, so init receives the stored-string arguments unless this
   * is set to null.
   */
  var tcString: String? = ""
  var thirdString: String? = ""
  private val gson = Gson()

  /**
   * toJson quotes and escapes the text, so each value lands as one JavaScript string literal; a"b
   * becomes "a\"b", and a null value lands as null.
   */
  private fun jsString(value: String?): String = gson.toJson(value)

  // Calls the page's init function with the CMP settings and, if present, the stored consent strings.
  override fun onPageFinished(view: WebView?, url: String?) {
    super.onPageFinished(view, url)
    // A null tcString gives init(emphasis, background, domain, server, tv). Any non-null value,
    // even an empty one, adds tcString and thirdString.
    if (tcString == null) {
      view?.evaluateJavascript(
        "javascript:init(" + jsString(cmpEmphasisColor) + ", " + jsString(cmpBackgroundColor) + ", " + jsString(domain) + ", " + jsString(consentServerURL) + ", " + tv + " )",
        null
      )
    } else {
      // Checked before forceOpen, so when both flags are true the last argument passed is false.
      if(shouldOpenBanner){
        view?.evaluateJavascript(
          "javascript:init(" + jsString(cmpEmphasisColor) + ", " + jsString(cmpBackgroundColor) + ", " + jsString(domain) + ", " + jsString(consentServerURL) + ", " + tv + " , " + jsString(tcString) + ", " + jsString(thirdString) + ", false )",
          null
        )
      } else if(forceOpen){
        view?.evaluateJavascript(
          "javascript:init(" + jsString(cmpEmphasisColor) + ", " + jsString(cmpBackgroundColor) + ", " + jsString(domain) + ", " + jsString(consentServerURL) + ", " + tv + " , " + jsString(tcString) + ", " + jsString(thirdString) + ", " + forceOpen + " )",
          null
        )
      } else {
        // When neither flag is set, the final argument is left out.
        view?.evaluateJavascript(
          "javascript:init(" + jsString(cmpEmphasisColor) + ", " + jsString(cmpBackgroundColor) + ", " + jsString(domain) + ", " + jsString(consentServerURL) + ", " + tv + " , " + jsString(tcString) + ", " + jsString(thirdString) + ")",
          null
        )
      }

    }
  }

  override fun onReceivedHttpError(
    view: WebView?,
    request: WebResourceRequest?,
    errorResponse: WebResourceResponse?
  ) {
    // Fires for an error response on any resource, subresources included, not only the main page.
    super.onReceivedHttpError(view, request, errorResponse)
    onErrorListener.invoke()
  }

  override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
    // The base class cancels the load, so the page does not carry on over the failed connection.
    super.onReceivedSslError(view, handler, error)
    onErrorListener.invoke()
  }

  override fun shouldInterceptRequest(
    view: WebView?,
    request: WebResourceRequest?
  ): WebResourceResponse? {
    // A null result lets the WebView load the request normally, which happens for every URL the
    // asset loader does not match.
    return request?.url?.let { assetLoader.shouldInterceptRequest(it) }
  }

  /**
   * Every link opens in an outside app via ACTION_VIEW, a link no app can open does nothing, and
   * returning true keeps the WebView on the current page.
   */
  override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    try {
      view?.context?.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
    }
    return true
  }

  /**
   * Older overload that takes a URL string and handles it the same way as the request-based
   * overload.
   */
  override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
    return url?.let { assetLoader.shouldInterceptRequest(Uri.parse(it)) }
  }

}
