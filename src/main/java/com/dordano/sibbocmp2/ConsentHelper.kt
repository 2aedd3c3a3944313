/*
 * Decides whether to show a consent screen (CMPActivity) in a host ComponentActivity, and answers
 * per-id consent queries from stored TCF preference strings. Showing runs as a chain.
 * tryShowConsentTool reads a script URL from a bundled HTML asset, and the view model fetches a
 * background color, then apps, then the vendor list version. An observer set in observeViewModel
 * picks up each success and starts the next step. openConsentTool then checks the fetched version
 * and stored timestamp against the thresholds in the fields, and launches the activity through the
 * launcher registered in the constructor. The status methods only read SaveTCDataSharedPreferences
 * and log each answer.
 */
package com.dordano.sibbocmp2

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.util.Consumer
import androidx.lifecycle.ViewModelProvider
import com.dordano.sibbocmp2.lib.SaveTCDataSharedPreferences
import com.dordano.sibbocmp2.util.GetAppsRequestStatus
import com.dordano.sibbocmp2.util.GetVendorListVersionRequestStatus
import com.dordano.sibbocmp2.util.toMap
import com.dordano.sibbocmp2.viewmodels.ConsentHelperViewModel
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * ConsentHelper is a utility class that helps in managing the consent dialog visibility
 * and data retrieval for TCF consents.
 *
 * @property context The context from which this ConsentHelper is created.
 * @property TCDataSharedPreferences Preferences to store consent data.
 * @property shouldForceOpen Boolean flag to force opening the consent dialog.
 * @property shouldOpenBanner Boolean flag to determine if the banner should be shown.
 * @property maxAge Maximum age for consent, in seconds.
 * @property maxDays Minimum time in seconds since the last consent before reopening for a newer vendor list.
 * @property noOpenBeforeDays Boolean flag to check if maxDays should be considered before reopening.
 * @property sendConsent Boolean flag to determine if visits should be sent.
 */
class ConsentHelper {

    /**
     * Must be a ComponentActivity: the constructor throws otherwise, and later casts rely on that.
     */
    private val context: Context
    private val viewModel: ConsentHelperViewModel
    /**
     * Registered once in initializeResultLauncher; openConsentTool launches CMPActivity through
     * it.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    private val TCDataSharedPreferences: SaveTCDataSharedPreferences

    /**
     * Set on every tryShowConsentTool call and passed to CMPActivity as the forceOpen extra; when
     * true, openConsentTool opens regardless of versions or timestamps.
     */
    private var shouldForceOpen = false
    /**
     * Set only by showInitialBanner and cleared right after it is placed in the launch intent, so
     * one banner request applies to one launch.
     */
    private var shouldOpenBanner = false

    /**
     * 390 days in seconds (390 × 86,400 = 33,696,000); a stored timestamp older than this reopens
     * the screen, provided a vendor list version was fetched.
     */
    private val maxAge: Int = 390 * 24 * 60 * 60
    /**
     * Compared against a difference in seconds, so 3600 means a newer vendor list only reopens the
     * screen once an hour has passed since the stored timestamp.
     */
    private var maxDays: Int = 3600
    /**
     * When true, a newer vendor list must also wait maxDays; when false, a newer version alone is
     * enough.
     */
    private var noOpenBeforeDays: Boolean = true
    /**
     * Gates sendVisit; never changed in this class.
     */
    private val sendConsent: Boolean = true

    /**
     * Run when CMPActivity returns RESULT_OK carrying consent result 98.
     */
    private var onCloseListener: Runnable? = null
    /**
     * Receives true just before CMPActivity is launched. Receives false when openConsentTool
     * decides not to open, or when a request in the chain reports ERROR.
     */
    private var onTryOpenListener: Consumer<Boolean>? = null


    /**
     * AndroidX requires registerForActivityResult before the activity reaches STARTED, so this
     * must be built early, typically in onCreate. Passing initialize = false skips the automatic
     * first attempt, so the caller can set listeners and then call tryShowConsentTool itself.
     */
    constructor(context: Context, initialize: Boolean = true) {
        this.context = context

        val componentActivity: ComponentActivity
        if (context is ComponentActivity) {
            componentActivity = context
        } else {
            throw ClassCastException("Context must be a ComponentActivity")
        }

        // The view model is scoped to the activity, so every ConsentHelper made for the same
        // activity shares its LiveData and request state.
        this.viewModel = ViewModelProvider(componentActivity).get(ConsentHelperViewModel::class.java)
        this.TCDataSharedPreferences = SaveTCDataSharedPreferences(context)
        // The launcher and observers are set up before the first attempt, so the chain's results
        // have somewhere to land.
        initializeResultLauncher()
        observeViewModel()
        if(initialize) {
            tryShowConsentTool(false)
        }
    }

    private fun initializeResultLauncher() {
        activityResultLauncher = (context as ComponentActivity).registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    // A missing extra reads as 0, which does not trigger the close listener; any
                    // result code other than RESULT_OK is ignored as well.
                    val consentResult = data.getIntExtra("com.dordano.sibbocmp2.EXTRA_CONSENT_RESULT", 0)
                    if (consentResult == 98) {
                        onCloseListener?.run()
                    }
                }
            }
        }
    }
    /**
     * Observes changes in the ViewModel to respond to data updates.
     */
    private fun observeViewModel() {
        val componentActivity = context as ComponentActivity

        // Last link of the chain: a fetched vendor list version leads to openConsentTool deciding
        // whether to show the screen.
        viewModel.getVendorListVersionRequestStatus.observe(componentActivity) { getVendorListVersionRequestStatus ->
            when (getVendorListVersionRequestStatus) {
                GetVendorListVersionRequestStatus.SUCCESS -> { openConsentTool() }
                GetVendorListVersionRequestStatus.ERROR -> { onTryOpenListener?.accept(false) }
                else -> {}
            }
        }

        // Middle link: once apps are loaded, the vendor list version is requested.
        viewModel.getAppsRequestStatus.observe(componentActivity) { getAppsRequestStatus ->
            when (getAppsRequestStatus) {
                GetAppsRequestStatus.SUCCESS -> { viewModel.loadVendorListVersion() }
                GetAppsRequestStatus.ERROR -> { onTryOpenListener?.accept(false) }
                else -> {}
            }
        }

        // First link when a URL was found: any new background color value, whatever it is,
        // triggers the apps request.
        viewModel.backgroundColor.observe(componentActivity) {
            viewModel.getApps(context.packageName)
        }
    }

    private fun openConsentTool() {

        // Null when the version request gave no value; then only force, the banner flag or an old
        // timestamp can open the screen.
        val newVendorListVersion: Int? = viewModel.vendorListVersion.value
        val actualVendorListVersion: Int = TCDataSharedPreferences.getSibboVendorListVersion()
        val lastTimeStamp: Long = TCDataSharedPreferences.getSibboTimeStamp()
        // Seconds, to match the stored timestamp and the maxAge and maxDays thresholds.
        val now: Long = System.currentTimeMillis() / 1000

        // Example with noOpenBeforeDays true, no force or banner, and a timestamp not below
        // 1627485000: stored version 10, fetched 11, stored timestamp 1,800 s ago. This gives
        // false because 1,800 < 3,600; at 3,600 s it becomes true. A stored timestamp below
        // 1627485000 opens the screen on its own.
        val shouldOpen: Boolean = (newVendorListVersion != null && (
                                                                (noOpenBeforeDays &&
                                                                 (now - lastTimeStamp >= maxDays) &&
                                                                 (newVendorListVersion > actualVendorListVersion)) ||
                                                                (!noOpenBeforeDays &&
                                                                 (newVendorListVersion > actualVendorListVersion)) ||
                                                                 (now - lastTimeStamp >= maxAge)
                                                                )
                                            ) ||
                                            shouldForceOpen ||
                                            lastTimeStamp < 1627485000 ||
                                            shouldOpenBanner

        if (shouldOpen) {
            // The listener is told before the visit is sent and before the activity starts.
            onTryOpenListener?.accept(true)
            sendVisit()

            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            // Passed on so CMPActivity knows whether it runs in television mode.
            val tv = (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION)

            val intent = Intent(context, CMPActivity::class.java)
            intent.putExtra("forceOpen", shouldForceOpen)
            intent.putExtra("tv", tv)
            intent.putExtra("version", newVendorListVersion)
            intent.putExtra("backgroundColor", viewModel.backgroundColor.value)
            intent.putExtra("shouldOpenBanner", shouldOpenBanner)
            shouldOpenBanner = false

            // The result comes back to the callback registered in initializeResultLauncher.
            activityResultLauncher.launch(intent)

        } else {
            onTryOpenListener?.accept(false)
        }
    }

    /**
     * Sends at most one visit per local calendar day: the date is stored before the request is
     * issued, so a second open on the same day sends nothing. Skipped when no device id is stored.
     */
    private fun sendVisit() {
        // Day, month and year digits in the default locale, compared as a plain string with the
        // stored last visit date.
        val today = SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(Date())
        val deviceId = TCDataSharedPreferences.getSibboDeviceId()
        val lastVisitDate = TCDataSharedPreferences.getCMPLastVisitDate()

        if (lastVisitDate != today && sendConsent && deviceId != null) {
            TCDataSharedPreferences.saveCMPVisitDate(today)
            viewModel.sendVisit(deviceId, today)
        }
    }


    /**
     * Returns the stored TC string exactly as the preferences give it, null included.
     */
    fun getConsentString(): String? {
        return TCDataSharedPreferences.getIABTCFTCString()
    }

    /**
     * Reads the whole asset web/src/index.html and returns the src value of its second script tag.
     * Returns null if the asset can't be read or no such tag or attribute is found. readLine drops
     * line breaks, so lines are joined with nothing between them.
     */
    fun getUrlFromIndexHtml(context: Context): String? {
        try {
            val inputStream = context.assets.open("web/src/index.html")
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()

            var currentLine: String?
            while (bufferedReader.readLine().also { currentLine = it } != null) {
                stringBuilder.append(currentLine)
            }
            inputStream.close()

            val htmlContent = stringBuilder.toString()
            // The URL is taken from the src attribute of the second <script> tag
            val secondScriptIndex = htmlContent.indexOf("<script", htmlContent.indexOf("<script") + 1)
            // Example: for <script a></script><script src="x.js"></script> the second tag starts
            // at index 19, and the segment up to its </script> holds src="x.js".
            val scriptEndIndex = htmlContent.indexOf("</script>", secondScriptIndex)

            if (secondScriptIndex != -1 && scriptEndIndex != -1) {
                val scriptSegment = htmlContent.substring(secondScriptIndex, scriptEndIndex)
                val srcIndex = scriptSegment.indexOf("src=\"")
                // Skips the five characters of src=" so the substring begins at the URL itself.
                val startIndex = srcIndex + 5
                val endIndex = scriptSegment.indexOf("\"", startIndex)

                // srcIndex is checked here rather than earlier, because startIndex is computed
                // even when src=" is missing.
                if (srcIndex != -1 && endIndex != -1) {
                    return scriptSegment.substring(startIndex, endIndex)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Only an IOException is caught; other failures propagate to the caller.
        return null
    }


    /**
     * Returns true only when every id in every list is granted; a null status (id ≤ 0, or no
     * stored third-party data) counts as not granted because of == true. With all lists empty, the
     * default, the result is true. A JSONException from the third-party lookup propagates.
     */
    @Throws(JSONException::class)
    fun isAllAcceptedCustom(vendors: List<Int> = listOf(), vendorsLegitimateInterest: List<Int>  = listOf(), thirdDataConsentVendors: List<String> = listOf(), vendorsPurpose: List<Int> = listOf(), vendorsPurposeLegitimateInterest: List<Int>  = listOf(), publishers: List<Int>  = listOf(), publishersLegitimateInterest: List<Int>  = listOf(), specialFeatures: List<Int>  = listOf()) :Boolean{
        // Every status is looked up before the results are combined
        val vendorsStatus = vendors.map { isConsentVendorStatus(it) == true }
        val vendorsLegitimateInterestStatus = vendorsLegitimateInterest.map { isVendorLegitimateInterestStatus(it) == true }
        val thirdDataConsentVendorsStatus = thirdDataConsentVendors.map { isThirdDataConsentVendorStatus(it) == true }
        val vendorsPurposeStatus = vendorsPurpose.map { isConsentPurposeVendorStatus(it) == true }
        val vendorsPurposeLegitimateInterestStatus = vendorsPurposeLegitimateInterest.map { isVendorPurposeLegitimateInterestStatus(it) == true }
        val publishersStatus = publishers.map { isPublisherConsentStatus(it) == true }
        val publishersLegitimateInterestStatus = publishersLegitimateInterest.map { isPublisherLegitimateInterestStatus(it) == true }
        val specialFeaturesStatus = specialFeatures.map { isSpecialFeatureStatus(it) == true }
        return vendorsStatus.all { it } &&
                vendorsLegitimateInterestStatus.all { it } &&
                thirdDataConsentVendorsStatus.all { it } &&
                vendorsPurposeStatus.all { it } &&
                vendorsPurposeLegitimateInterestStatus.all { it } &&
                publishersStatus.all { it } &&
                publishersLegitimateInterestStatus.all { it } &&
                specialFeaturesStatus.all { it }
    }

    /**
     * Reads the stored purpose consents string, one character per id starting at 1: any character
     * other than "0" is true. An id past the string's end, or a missing string, gives false; an id
     * ≤ 0 gives null. The other id-based status methods below apply the same rule to their own
     * stored strings.
     */
    fun isConsentPurposeVendorStatus(id: Int): Boolean? {
        if (id > 0) {
            val purposeConsents = TCDataSharedPreferences.getIABTCFPurposeConsents()
            // Example: with "1101", id 3 takes substring(2, 3) = "0" and returns false; id 5
            // exceeds the length 4 and also returns false.
            val consent = purposeConsents?.takeIf { id <= it.length }?.substring(id - 1, id)?.let { it != "0" } ?: false
            Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose [id:$id] consent status: $consent")
            return consent
        } else {
            Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose [id:$id] consent status: null")
            return null
        }
    }

    /**
     * Same lookup on the stored vendor consents string.
     */
    fun isConsentVendorStatus(id: Int): Boolean? {
        if (id > 0) {
            val vendorConsents = TCDataSharedPreferences.getIABTCFVendorConsents()
            val consent = vendorConsents?.takeIf { id <= it.length }?.substring(id - 1, id)?.let { it != "0" } ?: false
            Log.d("SIBBO_CONSENT_STATUS", "Vendor[id:$id] consent status: $consent")
            return consent
        } else {
            Log.d("SIBBO_CONSENT_STATUS", "Vendor[id:$id] consent status: null")
            return null
        }
    }

    /**
     * Same lookup on the stored publisher consent string.
     */
    fun isPublisherConsentStatus(id: Int): Boolean? {
        if (id > 0) {
            val publisherConsents = TCDataSharedPreferences.getIABTCFPublisherConsent()
            val consent = publisherConsents?.takeIf { id <= it.length }?.substring(id - 1, id)?.let { it != "0" } ?: false
            Log.d("SIBBO_CONSENT_STATUS", "Publisher [id:$id] consent status: $consent")
            return consent
        } else {
            Log.d("SIBBO_CONSENT_STATUS", "Publisher [id:$id] consent status: null")
            return null
        }
    }

    /**
     * Same lookup on the stored publisher legitimate interests string.
     */
    fun isPublisherLegitimateInterestStatus(id: Int): Boolean? {
        if (id > 0) {
            val publisherLegitimateInterests = TCDataSharedPreferences.getIABTCFPublisherLegitimateInterests()
            val legitimateInterest = publisherLegitimateInterests?.takeIf { id <= it.length }?.substring(id - 1, id)?.let { it != "0" } ?: false
            Log.d("SIBBO_CONSENT_STATUS", "Publisher Legitimate Interest [id:$id] status: $legitimateInterest")
            return legitimateInterest
        } else {
            Log.d("SIBBO_CONSENT_STATUS", "Publisher Legitimate Interest [id:$id] status: null")
            return null
        }
    }

    /**
     * Same lookup on the stored special feature opt-ins string.
     */
    fun isSpecialFeatureStatus(id: Int): Boolean? {
        if (id > 0) {
            val specialFeatureOptIns = TCDataSharedPreferences.getIABTCFSpecialFeaturesOptIns()
            val optIn = specialFeatureOptIns?.takeIf { id <= it.length }?.substring(id - 1, id)?.let { it != "0" } ?: false
            Log.d("SIBBO_CONSENT_STATUS", "Special Feature [id:$id] status: $optIn")
            return optIn
        } else {
            Log.d("SIBBO_CONSENT_STATUS", "Special Feature [id:$id] status: null")
            return null
        }
    }

    /**
     * Looks up name in a stored JSON object. Returns true only when the mapped value equals the
     * string "1", false when the name is absent or has another value, and null when nothing is
     * stored. Malformed stored JSON throws JSONException.
     */
    @Throws(JSONException::class)
    fun isThirdDataConsentVendorStatus(name: String): Boolean? {
        val thirdDataConsents = TCDataSharedPreferences.getSibboOtherVendors()
        return if (thirdDataConsents != null) {
            val vendorsStatusList = JSONObject(thirdDataConsents).toMap()
            val status = vendorsStatusList?.get(name) == "1"
            Log.d("SIBBO_CONSENT_STATUS", "Third Data Vendor [$name] consent status: $status")
            status
        } else {
            Log.d("SIBBO_CONSENT_STATUS", "Third Data Vendor [$name] consent status: null")
            null
        }
    }

    /**
     * Same lookup on the stored vendor legitimate interests string.
     */
    fun isVendorLegitimateInterestStatus(id: Int): Boolean? {
        if (id > 0) {
            val vendorLegitimateInterests = TCDataSharedPreferences.getIABTCFVendorLegitimateInterests()
            val legitimateInterest = vendorLegitimateInterests?.takeIf { id <= it.length }?.substring(id - 1, id)?.let { it != "0" } ?: false
            Log.d("SIBBO_CONSENT_STATUS", "Vendor Legitimate Interest [id:$id] status: $legitimateInterest")
            return legitimateInterest
        } else {
            Log.d("SIBBO_CONSENT_STATUS", "Vendor Legitimate Interest [id:$id] status: null")
            return null
        }
    }

    /**
     * Same lookup on the stored purpose legitimate interests string.
     */
    fun isVendorPurposeLegitimateInterestStatus(id: Int): Boolean? {
        if (id > 0) {
            val purposeLegitimateInterests = TCDataSharedPreferences.getIABTCFPurposeLegitimateInterests()
            val legitimateInterest = purposeLegitimateInterests?.takeIf { id <= it.length }?.substring(id - 1, id)?.let { it != "0" } ?: false
            Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose Legitimate Interest [id:$id] status: $legitimateInterest")
            return legitimateInterest
        } else {
            Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose Legitimate Interest [id:$id] status: null")
            return null
        }
    }

    /**
     * Deletes all preferences held by SaveTCDataSharedPreferences, which both the status methods
     * and openConsentTool read.
     */
    fun rightToBeForgotten() {
        TCDataSharedPreferences.deleteAllPreferences()
    }

    /**
     * Replaces any previous listener; only one is kept.
     */
    fun setOnCloseListener(listener: Runnable) {
        this.onCloseListener = listener
    }

    /**
     * Replaces any previous listener; only one is kept.
     */
    fun setOnTryOpenListener(listener: Consumer<Boolean>) {
        this.onTryOpenListener = listener
    }

    /**
     * Sets the banner flag before the chain starts so that openConsentTool sees it, then starts
     * without force.
     */
    fun showInitialBanner() {
        this.shouldOpenBanner = true
        tryShowConsentTool()
    }

    /**
     * Starts the asynchronous chain; the open decision happens later, in openConsentTool, from the
     * observers' callbacks. A null force value is treated as false.
     */
    fun tryShowConsentTool(shouldForceOpen: Boolean? = false) {
        this.shouldForceOpen = shouldForceOpen ?: false
        // With a URL the chain starts at the background color request; otherwise it goes straight
        // to getApps.
        val url = getUrlFromIndexHtml(context)
        url?.let {
            viewModel.getBackgroundColor(it)
        } ?: viewModel.getApps(context.packageName)

    }
}
