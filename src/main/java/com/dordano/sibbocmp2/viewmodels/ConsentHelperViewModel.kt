/*
 * Runs four independent HTTPS GET requests, each on its own new thread, and reports their outcomes
 * to the UI through LiveData. Three requests publish a status that moves from IDLE to LOADING to
 * SUCCESS or ERROR; the background-color request publishes only its result, with an empty string
 * for any failure. Every connection gets the TLS 1.2 wrapper factory before its response code is
 * read, and results are posted with postValue because the work runs off the main thread. The
 * public methods need no particular order and may run at the same time; they share only the
 * LiveData fields.
 */
package com.dordano.sibbocmp2.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.dordano.sibbocmp2.util.GetAppsRequestStatus
import com.dordano.sibbocmp2.util.GetVendorListVersionRequestStatus
import com.dordano.sibbocmp2.util.MySSLSocketFactory
import com.dordano.sibbocmp2.util.SendVisitRequestStatus
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import javax.net.ssl.HttpsURLConnection

class ConsentHelperViewModel : ViewModel() {

    /**
     * Each private MutableLiveData is written only inside this class and exposed read-only through
     * the LiveData beside it.
     */
    private val _getVendorListVersionRequestStatus = MutableLiveData<GetVendorListVersionRequestStatus>()
    val getVendorListVersionRequestStatus: LiveData<GetVendorListVersionRequestStatus> =
        _getVendorListVersionRequestStatus
    private val _getAppsRequestStatus = MutableLiveData<GetAppsRequestStatus>()
    val getAppsRequestStatus: LiveData<GetAppsRequestStatus> = _getAppsRequestStatus
    private val _sendVisitRequestStatus = MutableLiveData<SendVisitRequestStatus>()
    val sendVisitRequestStatus: LiveData<SendVisitRequestStatus> = _sendVisitRequestStatus
    private val _vendorListVersion = MutableLiveData<Int>()
    val vendorListVersion: LiveData<Int> = _vendorListVersion
    private val _backgroundColor = MutableLiveData<String>()
    val backgroundColor: LiveData<String> = _backgroundColor

    /**
     * postValue delivers later on the main thread, and LiveData keeps only the latest pending
     * value, so if a request posts LOADING first, observers may never see IDLE.
     */
    init {
        resetStatus()
    }

    /**
     * Takes the first quoted string value of a backgroundColor key anywhere in the text, without
     * parsing JSON: {"backgroundColor" : "#fff"} yields #fff, while a numeric or missing value
     * yields an empty string.
     */
    private fun extractBackgroundColor(json: String): String {
        val regex = "\"backgroundColor\"\\s*:\\s*\"([^\"]*)\"".toRegex()
        return regex.find(json)?.groupValues?.get(1) ?: ""
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; signum 1 makes BigInteger read the digest as positive,
     * and toString(16) drops leading zero digits, so a digest starting with byte 0x0f gives 31
     * characters that padStart brings back to 32.
     */
    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        return BigInteger(1, md.digest(input.toByteArray())).toString(16).padStart(32, '0')
    }

    private fun resetStatus() {
        _getVendorListVersionRequestStatus.postValue(GetVendorListVersionRequestStatus.IDLE)
        _getAppsRequestStatus.postValue(GetAppsRequestStatus.IDLE)
        _sendVisitRequestStatus.postValue(SendVisitRequestStatus.IDLE)
    }

    /**
     * Reports SUCCESS only when the apps array holds the MD5 of packageName exactly as md5 formats
     * it; an empty array, a non-200 reply or any parse failure ends as ERROR.
     */
    fun getApps(packageName: String) {
        Thread {
            try {
                _getAppsRequestStatus.postValue(GetAppsRequestStatus.LOADING)

                val url = URL("https://cmp.consent-provider.example/v2.2/wl/apps/apps.json")
                val urlConnection = url.openConnection() as HttpsURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.addRequestProperty("Referer", packageName)
                // Must happen before responseCode, which opens the connection; the wrapper
                // delegates to the factory the connection already had.
                urlConnection.sslSocketFactory = MySSLSocketFactory(urlConnection.sslSocketFactory)

                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = BufferedInputStream(urlConnection.inputStream)
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    var line: String?
                    val stringBuilder = StringBuilder()

                    // readLine strips line breaks, so the joined body has none; JSON parsing is
                    // unaffected.
                    while (bufferedReader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }

                    val appDigests = Gson().fromJson(stringBuilder.toString(), JsonElement::class.java)
                        .asJsonObject.get("apps").asJsonArray
                    var appEnabled = false
                    for (jsonElement in appDigests) {
                        // The comparison is case-sensitive, so an uppercase digest from the server
                        // does not match; the loop keeps running after a match.
                        if (jsonElement.asString == md5(packageName)) {
                            appEnabled = true
                        }
                    }

                    if (appEnabled) {
                        _getAppsRequestStatus.postValue(GetAppsRequestStatus.SUCCESS)
                    }
                    else {
                        _getAppsRequestStatus.postValue(GetAppsRequestStatus.ERROR)
                    }
                }
                else {
                    _getAppsRequestStatus.postValue(GetAppsRequestStatus.ERROR)
                }
                urlConnection.disconnect()
            }
            catch (e: Exception) {
                // Catches network failures and Gson or cast exceptions, including the one thrown
                // when get("apps") returns null.
                _getAppsRequestStatus.postValue(GetAppsRequestStatus.ERROR)
            }
        }.start()
    }

    /**
     * url must be https, or the cast below throws and the catch posts an empty string, the same
     * value posted for a non-200 reply or no match.
     */
    fun getBackgroundColor(url: String) {
        Thread {
            try {
                val pageUrl = URL(url)
                val urlConnection = pageUrl.openConnection() as HttpsURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.sslSocketFactory = MySSLSocketFactory(urlConnection.sslSocketFactory)

                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = BufferedInputStream(urlConnection.inputStream)
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    var line: String?
                    val stringBuilder = StringBuilder()

                    while (bufferedReader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }

                    _backgroundColor.postValue(extractBackgroundColor(stringBuilder.toString()))
                }
                else {
                    _backgroundColor.postValue("")
                }
                urlConnection.disconnect()
            }
            catch (e: Exception) {
                e.printStackTrace()
                _backgroundColor.postValue("")
            }
        }.start()
    }

    /**
     * On success the version is posted before SUCCESS, and both posts reach the main thread in
     * that order, so an observer reacting to SUCCESS can read the new vendorListVersion.
     */
    fun loadVendorListVersion() {
        Thread {
            try {
                _getVendorListVersionRequestStatus.postValue(GetVendorListVersionRequestStatus.LOADING)

                val url = URL("https://cmp.consent-provider.example/v2.2/vendor-list-app/vendor-list.json")
                val urlConnection = url.openConnection() as HttpsURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.addRequestProperty("Referer", "provider.example.android")
                urlConnection.sslSocketFactory = MySSLSocketFactory(urlConnection.sslSocketFactory)

                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = BufferedInputStream(urlConnection.inputStream)
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    var line: String?
                    val stringBuilder = StringBuilder()

                    while (bufferedReader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }

                    val vendorList = Gson().fromJson(stringBuilder.toString(), JsonElement::class.java)
                    // A missing or non-numeric vendorListVersion throws here, so neither the
                    // version nor SUCCESS is posted, and the catch reports ERROR.
                    _vendorListVersion.postValue(vendorList.asJsonObject.get("vendorListVersion").asInt)
                    _getVendorListVersionRequestStatus.postValue(GetVendorListVersionRequestStatus.SUCCESS)
                }
                else {
                    _getVendorListVersionRequestStatus.postValue(GetVendorListVersionRequestStatus.ERROR)
                }
                urlConnection.disconnect()
            }
            catch (e: Exception) {
                e.printStackTrace()
                _getVendorListVersionRequestStatus.postValue(GetVendorListVersionRequestStatus.ERROR)
            }
        }.start()
    }

    fun sendVisit(deviceID: String, currentDateAndTime: String) {
        Thread {
            try {
                _sendVisitRequestStatus.postValue(SendVisitRequestStatus.LOADING)

                // The two arguments are joined, unencoded, with an underscore to form the query;
                // for example, d1 and t1 give the query d1_t1.
                val url = URL("https://cmp.consent-provider.example/v2.2/iframe.html?${deviceID}_$currentDateAndTime")
                val urlConnection = url.openConnection() as HttpsURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.addRequestProperty("Referer", "provider.example.android.open")
                urlConnection.sslSocketFactory = MySSLSocketFactory(urlConnection.sslSocketFactory)

                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = BufferedInputStream(urlConnection.inputStream)
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))

                    // The response body is read and discarded.
                    while (bufferedReader.readLine() != null) {
                    }

                    // SUCCESS depends only on the 200 status and is posted after the body has been
                    // read to the end.
                    _sendVisitRequestStatus.postValue(SendVisitRequestStatus.SUCCESS)
                }
                else {
                    _sendVisitRequestStatus.postValue(SendVisitRequestStatus.ERROR)
                }
                urlConnection.disconnect()
            }
            catch (e: Exception) {
                e.printStackTrace()
                _sendVisitRequestStatus.postValue(SendVisitRequestStatus.ERROR)
            }
        }.start()
    }
}
