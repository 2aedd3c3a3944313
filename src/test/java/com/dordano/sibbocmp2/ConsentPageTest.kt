/*
 * Follows the consent flow started from the main activity's CMP method channel. Cmp sends the
 * call, builds the activity that the main activity starts for a result, runs it until it finishes
 * or starts the consent page, and delivers its result back to the main activity; only then does
 * the Dart call get its reply. page() builds the consent page from such an intent and returns its
 * WebView. The tests then call that WebView's JavaScript bridge as the page's script would.
 */
package com.dordano.sibbocmp2

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import com.dordano.sibbocmp2.lib.JSInterface
import com.oblemex.xabarin.MainActivity
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** INIT_CMP and FORCE_CMP open the consent page; its bridge stores the answers and closes it. */
@RunWith(RobolectricTestRunner::class)
class ConsentPageTest : ConsentTestBase() {

    /**
     * A bridge payload wrapped in __tcfapiReturn.returnValue; the test checks which of its fields
     * are stored and under which keys.
     */
    private val tcData = """{"__tcfapiReturn":{"returnValue":{"cmpId":7,"cmpVersion":1,"tcfPolicyVersion":4,
        "gdprApplies":true,"publisherCC":"AA","purposeOneTreatment":false,"useNonStandardStacks":false,
        "tcString":"CQvbtP3QvbtP3AAABBESA3","vendor":{"consents":"101","legitimateInterests":"100"},
        "purpose":{"consents":"11111111111","legitimateInterests":"01000011111"},"specialFeatureOptins":"11",
        "publisher":{"consents":"111","legitimateInterests":"010","customPurpose":{"consents":"1","legitimateInterests":"0"}},
        "addtlConsent":"2~1~dv.3"}}}"""

    /**
     * Calls [method] on MainActivity's CMP channel, then runs the activity it starts until that
     * finishes (its result goes back to MainActivity) or opens the consent page ([page]).
     */
    private inner class Cmp(method: String) {
        /**
         * Each Cmp uses its own freshly set-up main activity.
         */
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The reply as the codec hands it to Dart: the empty string comes as "\"\"".
        var answer: Any? = "unanswered"
        val started: Intent
        val activity: Activity
        val page: Intent?

        init {
            main.flutterEngine.dartExecutor.handleMessageFromDart("nativoAndroid.flutter.io/cmp", MethodCall(method, null)) {
                answer = (it as List<*>)[0]
            }
            // Robolectric only records the start, so the test builds the started activity itself
            // from the intent's component.
            started = shadowOf(main).nextStartedActivityForResult.intent
            activity = Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(Activity::class.java), started).setup().get()
            // Either outcome ends the wait: the activity finished on its own, or it asked for the
            // page.
            waitFor { activity.isFinishing || shadowOf(activity).peekNextStartedActivityForResult() != null }
            page = shadowOf(activity).nextStartedActivityForResult?.intent
            // Without a page, the result goes back at once; with one, the test calls finish()
            // after the page has closed.
            if (page == null) finish()
        }

        /**
         * Passes the intermediate activity's result code and data to the main activity, which
         * triggers the reply to the channel call.
         */
        fun finish() = shadowOf(main).receiveResult(started, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    private fun page(intent: Intent): Pair<CMPActivity, WebView> {
        val page = Robolectric.buildActivity(CMPActivity::class.java, intent).setup().get()
        // The WebView is expected as the first child of the content view.
        return page to page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    }

    @Test fun initCmpOpensPageOnNewerListAndAcceptAllStoresAndClosingAnswers() {
        // Stored list version 1, against the version 2 that reaches the page's intent.
        stored(1, 7200)
        val init = Cmp("INIT_CMP")
        val intent = init.page!!
        assertEquals(CMPActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("version", 0))
        assertEquals("#123456", intent.getStringExtra("backgroundColor"))
        // The default true proves that each extra was put as false.
        assertEquals(listOf(false, false, false), listOf("forceOpen", "tv", "shouldOpenBanner").map { intent.getBooleanExtra(it, true) })

        val (page, web) = page(intent)
        assertEquals("https://appassets.androidplatform.net/assets/web/src/index.html", shadowOf(web).lastLoadedUrl)
        // The page's script reaches native code through the interface registered as Android.
        val bridge = shadowOf(web).getJavascriptInterface("Android") as JSInterface
        bridge.getDeviceID("""{"__tcfapiReturn":{"returnValue":"dev-1"}}""")
        bridge.saveInAppTCData(tcData)
        bridge.saveThirdData("""{"__tcfapiReturn":{"returnValue":{"analytics":"1"}}}""")
        bridge.closeWebView()
        // Booleans are stored as ints, gdprApplies true as 1 and purposeOneTreatment false as 0,
        // and the list version as 2; only these keys are compared.
        assertEquals(mapOf("IABTCF_CmpSdkID" to 7, "IABTCF_gdprApplies" to 1, "IABTCF_PurposeOneTreatment" to 0,
            "IABTCF_TCString" to "CQvbtP3QvbtP3AAABBESA3", "IABTCF_VendorLegitimateInterests" to "100",
            "IABTCF_PurposeLegitimateInterests" to "01000011111", "IABTCF_PublisherCustomPurposesConsents" to "1",
            "IABTCF_AddtlConsent" to "2~1~dv.3", "Sibbo_vendorListVersion" to 2, "Sibbo_deviceID" to "dev-1",
            "Sibbo_other_vendors" to """{"analytics":"1"}"""), prefs.all.filterKeys { it in listOf("IABTCF_CmpSdkID",
            "IABTCF_gdprApplies", "IABTCF_PurposeOneTreatment", "IABTCF_TCString", "IABTCF_VendorLegitimateInterests",
            "IABTCF_PurposeLegitimateInterests", "IABTCF_PublisherCustomPurposesConsents", "IABTCF_AddtlConsent",
            "Sibbo_vendorListVersion", "Sibbo_deviceID", "Sibbo_other_vendors") })
        // The timestamp is written during this flow and is less than 5 behind the base's now.
        assertTrue(now - prefs.getLong("Sibbo_timestamp", 0) < 5)
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The Dart call stays unanswered until both activities have passed their results back.
        assertEquals("unanswered", init.answer)
        shadowOf(init.activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(page).resultIntent)
        assertTrue(init.activity.isFinishing)
        init.finish()
        // The reply is an encoded empty string.
        assertEquals("\"\"", init.answer)

        // Inside the rules now: a second INIT_CMP answers without opening the page.
        val again = Cmp("INIT_CMP")
        assertNull(again.page)
        assertEquals("\"\"", again.answer)
    }

    @Test fun forceCmpOpensPageInsideTheRules() {
        // A forced open still opens where INIT_CMP would not.
        stored(2, 60)
        val force = Cmp("FORCE_CMP")
        assertTrue(force.page!!.getBooleanExtra("forceOpen", false))
        // Backing out of the screens answers the call too.
        force.finish()
        assertEquals("\"\"", force.answer)
    }

    @Test fun pageStaysShutWhenAppNotEnabledOrRequestFails() {
        // With no app listed by the server, the flow answers without opening the page; after that,
        // a failing vendor-list request does the same for FORCE_CMP.
        server.setApps()
        val init = Cmp("INIT_CMP")
        assertNull(init.page)
        assertEquals("\"\"", init.answer)
        server.setApps(app.packageName)
        server.setVendorListVersion(null)
        assertEquals(null to "\"\"", Cmp("FORCE_CMP").let { it.page to it.answer })
    }

    @Test fun pageInitGetsSettingsAndStoredStrings() {
        // Built directly, so no opening rule applies.
        val intent = Intent(app, CMPActivity::class.java).putExtra("backgroundColor", "#123456").putExtra("tv", true)
        val (_, web) = page(intent)
        // Finishing the page load is what runs the init script with the settings.
        shadowOf(web).webViewClient.onPageFinished(web, "")
        val settings = """javascript:init("#1A73E8", "#123456", "xabarin.example", "https://cmp.consent-provider.example/v2.2/", true """
        assertEquals("$settings)", shadowOf(web).lastEvaluatedJavascript)

        prefs.edit().putString("IABTCF_TCString", "TC1").putString("Sibbo_other_vendors", """{"a":"1"}""").commit()
        val (_, forced) = page(intent.putExtra("forceOpen", true))
        shadowOf(forced).webViewClient.onPageFinished(forced, "")
        // With forceOpen, the stored TC string and the third-party JSON follow as quoted script
        // strings, then true.
        assertEquals("""$settings, "TC1", "{\"a\":\"1\"}", true )""", shadowOf(forced).lastEvaluatedJavascript)

        // A string not stored yet reaches the page as null, not as "null".
        prefs.edit().remove("Sibbo_other_vendors").commit()
        val (_, plain) = page(intent.putExtra("forceOpen", false))
        shadowOf(plain).webViewClient.onPageFinished(plain, "")
        // Without forceOpen, the two strings still follow, but there is no trailing flag.
        assertEquals("""$settings, "TC1", null)""", shadowOf(plain).lastEvaluatedJavascript)

        // A link no installed app opens leaves the page as it is.
        shadowOf(app).checkActivities(true)
        // checkActivities makes Robolectric resolve intents against installed activities, so
        // nothing handles the unknown scheme and the client answers true, keeping the page as it
        // is.
        assertTrue(shadowOf(plain).webViewClient.shouldOverrideUrlLoading(plain, "unknown-scheme:x"))
    }
}
