package com.dordano.sibbocmp2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.dordano.sibbocmp2.entity.GetDeviceIdEntity
import com.dordano.sibbocmp2.entity.GetInAppTCDataEntity
import com.dordano.sibbocmp2.entity.GetInAppThirdDataEntity
import com.dordano.sibbocmp2.lib.JSInterface
import com.dordano.sibbocmp2.lib.SaveTCDataSharedPreferences
import com.dordano.sibbocmp2.lib.SibboWebViewClient
import com.google.gson.Gson
import com.oblemex.xabarin.R

/**
 * Shows the bundled consent page (assets/web/src/index.html) in a WebView. The page hands its
 * answers to JSInterface, which stores them here; closing the page finishes with RESULT_OK and
 * EXTRA_CONSENT_RESULT 98, the value ConsentHelper waits for.
 */
class CMPActivity : ComponentActivity() {

    private lateinit var TCDataSharedPreferences: SaveTCDataSharedPreferences
    private val gson = Gson()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TCDataSharedPreferences = SaveTCDataSharedPreferences(this)

        // A page that fails to load closes without result 98, so ConsentHelper's close listener
        // does not run.
        val webViewClient = SibboWebViewClient(
            this,
            intent.getBooleanExtra("forceOpen", false),
            getString(R.string.cmp_emphasis_color),
            intent.getStringExtra("backgroundColor"),
            getString(R.string.cmp_domain),
            getString(R.string.cmp_consent_server_url),
            intent.getBooleanExtra("tv", false),
            intent.getBooleanExtra("shouldOpenBanner", false)
        ) { finish() }
        // Null when nothing is stored yet, which makes the page start without stored strings.
        webViewClient.tcString = TCDataSharedPreferences.getIABTCFTCString()
        webViewClient.thirdString = TCDataSharedPreferences.getSibboOtherVendors()

        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = webViewClient
        webView.addJavascriptInterface(JSInterface(this), "Android")
        setContentView(webView)
        webView.loadUrl("https://appassets.androidplatform.net/assets/web/src/index.html")
    }

    /**
     * Stores the page's TC data with the vendor list version this page was opened for and the
     * current time.
     */
    fun saveData(data: GetInAppTCDataEntity) {
        TCDataSharedPreferences.saveTCData(data.tcfApiReturnEntity.TCDataEntity)
        TCDataSharedPreferences.saveVersionAndTimestamp(intent.getIntExtra("version", 0))
    }

    // Stored as a JSON object of vendor name to "1" or "0".
    fun saveThirdData(data: GetInAppThirdDataEntity) {
        TCDataSharedPreferences.saveThirdData(gson.toJson(data.thirdApiReturnEntity.returnValue))
    }

    fun saveDeviceID(data: GetDeviceIdEntity) {
        TCDataSharedPreferences.saveDeviceID(data.deviceApiReturnEntity.returnValue)
    }

    // The bridge calls this off the main thread.
    fun closeWebView() {
        runOnUiThread {
            setResult(Activity.RESULT_OK, Intent().putExtra("com.dordano.sibbocmp2.EXTRA_CONSENT_RESULT", 98))
            finish()
        }
    }
}
