/*
 * Receives calls made by JavaScript in the WebView page and passes them on to CMPActivity. Three
 * of the four methods first turn the page's JSON text into an entity with Gson and hand that
 * object over, while closeWebView passes no data. The WebView runs these methods on its bridge
 * thread, not on the main thread.
 */
package com.dordano.sibbocmp2.lib

import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.dordano.sibbocmp2.CMPActivity
import com.dordano.sibbocmp2.entity.GetDeviceIdEntity
import com.dordano.sibbocmp2.entity.GetInAppTCDataEntity
import com.dordano.sibbocmp2.entity.GetInAppThirdDataEntity

class JSInterface (private val activity: CMPActivity) {

  private val gson = Gson()

  @JavascriptInterface
  fun saveInAppTCData(json: String) {
    val data = gson.fromJson(json, GetInAppTCDataEntity::class.java)
    activity.saveData(data)
  }

  @JavascriptInterface
  fun saveThirdData(json: String) {
    val data = gson.fromJson(json, GetInAppThirdDataEntity::class.java)
    activity.saveThirdData(data)
  }

  @JavascriptInterface
  fun closeWebView() {
    activity.closeWebView()
  }

  @JavascriptInterface
  fun getDeviceID(json: String) {
    val data = gson.fromJson(json, GetDeviceIdEntity::class.java)
    activity.saveDeviceID(data)
  }

}
