/*
 * Answers consent questions by reading stored consent data through SaveTCDataSharedPreferences and
 * turning it into nullable booleans. The numeric lookups treat an id as a 1-based position in a
 * stored string of characters. A character other than "0" counts as granted. A missing or
 * too-short string gives false, and an id of zero or less gives null. The third-data lookup
 * instead parses a JSON object and grants only the value "1". getAllAcceptedCustom runs many of
 * these lookups at once and requires every one to be true, with null counted as not accepted.
 */
package com.dordano.sibbocmp2

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.dordano.sibbocmp2.lib.SaveTCDataSharedPreferences
import com.dordano.sibbocmp2.util.toMap

import org.json.JSONObject

class ConsentStatusHelper(context: Context) {

    private val gson = Gson()

    /**
     * Every getter asks this store on each call and keeps no copy, so each result reflects
     * whatever the store returns at that moment.
     */
    private var TCData = SaveTCDataSharedPreferences(context)

    /**
     * Passes the store's value through unchanged, including null.
     */
    fun getConsentString() : String? {
       return TCData.getIABTCFTCString()
    }

    /**
     *@vendor Vendor id
     */
    fun getConsentVendorStatus(vendor : Int) : Boolean? {
        // All numeric lookups here share three outcomes: null for an id of zero or less, false
        // when the string is absent or shorter than the id, and otherwise the result of a
        // character test.
        val status : Boolean?
        if (vendor > 0) {
            val vendorConsents = TCData.getIABTCFVendorConsents()
            // The length check keeps the substring below in bounds; without it an id past the end
            // would throw StringIndexOutOfBoundsException instead of returning false.
            if (vendorConsents != null && vendor <= vendorConsents.length) {
                // Ids are 1-based. For "0110", vendor 2 reads substring(1, 2) = "1" and gives
                // true, vendor 4 reads "0" and gives false, and vendor 5 fails the length check
                // and gives false.
                val vendorStatus = vendorConsents.substring((vendor - 1), vendor)
                // The test is "not 0" rather than "is 1", so any other character, even an
                // unexpected one, reads as granted.
                status = vendorStatus != "0"
                Log.d("SIBBO_CONSENT_STATUS", "Vendor[id:$vendor] consent status: $status")
            } else {
                status = false
                Log.d("SIBBO_CONSENT_STATUS", "Vendor[id:$vendor] consent status: $status")
            }
        } else {
            // Null here is distinct from false: it marks an unusable id rather than a refused one.
            status = null
            Log.d("SIBBO_CONSENT_STATUS", "Vendor[id:$vendor] consent status: $status")
        }
        return status
    }

    /**
     *@purpose Purpose id
     */
    fun getConsentPurposeVendorStatus(purpose : Int) : Boolean? {
        val status : Boolean?
        if (purpose > 0) {
            // This uses the same position scheme as the vendor lookup, applied to the purpose
            // consents string.
            val purposeConsents = TCData.getIABTCFPurposeConsents()
            if (purposeConsents != null && purpose <= purposeConsents.length) {
                val purposeStatus = purposeConsents.substring((purpose - 1), purpose)
                status = purposeStatus != "0"
                Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose [id:$purpose] consent status: $status")
            } else {
                status = false
                Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose [id:$purpose] consent status: $status")
            }
        } else {
            status = null
            Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose [id:$purpose] consent status: $status")
        }
        return status
    }

    /**
     *@thirdDataVendor Key of the third data vendor
     */
    fun getThirdDataConsentVendorStatus(thirdDataVendor : String) : Boolean? {
        val status : Boolean?
        val vendors = TCData.getSibboOtherVendors()
        if (vendors != null) {
            // JSONObject throws JSONException on malformed text, and nothing here catches it, so
            // the exception reaches the caller, including through getAllAcceptedCustom.
            val vendorsJsonObj = JSONObject(vendors)
            val vendorsMap = vendorsJsonObj.toMap()
            status = if (vendorsMap != null) {
                // A key that is absent from the map yields null, which fails the check below and
                // gives false.
                val currentSource = vendorsMap[thirdDataVendor]
                // This is an equality test against the string "1", so a value held in any other
                // form counts as not granted.
                if (currentSource == "1") {
                    true
                } else {
                    false
                }
            } else {
                false
            }
            Log.d("SIBBO_CONSENT_STATUS", "Third Data Vendor [$thirdDataVendor] consent status: $status")
        } else {
            status = null
            Log.d("SIBBO_CONSENT_STATUS", "Third Data Vendor [$thirdDataVendor] consent status: $status")
        }
        return status
    }

    /**
     *@vendor Vendor id
     */
    fun getVendorLegitimateInterestStatus(vendor : Int) : Boolean? {
        val status : Boolean?
        if (vendor > 0) {
            // This is the same position scheme, read from the vendor legitimate interests string.
            val vendorLegitimateInterests = TCData.getIABTCFVendorLegitimateInterests()
            if (vendorLegitimateInterests != null && vendor <= vendorLegitimateInterests.length) {
                val vendorStatus = vendorLegitimateInterests.substring((vendor - 1), vendor)
                status = vendorStatus != "0"
                Log.d("SIBBO_CONSENT_STATUS", "Vendor Legitimate Interest [id:$vendor] status: $status")
            } else {
                status = false
                Log.d("SIBBO_CONSENT_STATUS", "Vendor Legitimate Interest [id:$vendor] status: $status")
            }
        } else {
            status = null
            Log.d("SIBBO_CONSENT_STATUS", "Vendor Legitimate Interest [id:$vendor] status: $status")
        }
        return status
    }

    /**
     *@purpose Purpose id
     */
    fun getVendorPurposeLegitimateInterestStatus(purpose : Int) : Boolean? {
        val status : Boolean?
        if (purpose > 0) {
            // This is the same position scheme, read from the purpose legitimate interests string.
            val purposeLegitimateInterests = TCData.getIABTCFPurposeLegitimateInterests()
            if (purposeLegitimateInterests != null && purpose <= purposeLegitimateInterests.length) {
                val purposeStatus = purposeLegitimateInterests.substring((purpose - 1), purpose)
                status = purposeStatus != "0"
                Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose Legitimate Interest [id:$purpose] status: $status")
            } else {
                status = false
                Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose Legitimate Interest [id:$purpose] status: $status")
            }
        } else {
            status = null
            Log.d("SIBBO_CONSENT_STATUS", "Vendor Purpose Legitimate Interest [id:$purpose] status: $status")
        }
        return status
    }

    /**
     *@publisher Publisher id
     */
    fun getPublisherConsentStatus(publisher : Int) : Boolean? {
        val status : Boolean?
        if (publisher > 0) {
            // This is the same position scheme, read from the publisher consent string.
            val publisherConsents = TCData.getIABTCFPublisherConsent()
            if (publisherConsents != null && publisher <= publisherConsents.length) {
                val publisherStatus = publisherConsents.substring((publisher - 1), publisher)
                status = publisherStatus != "0"
                Log.d("SIBBO_CONSENT_STATUS", "Publisher [id:$publisher] consent status: $status")
            } else {
                status = false
                Log.d("SIBBO_CONSENT_STATUS", "Publisher [id:$publisher] consent status: $status")
            }
        } else {
            status = null
            Log.d("SIBBO_CONSENT_STATUS", "Publisher [id:$publisher] consent status: $status")
        }
        return status
    }

    /**
     *@purpose Purpose id
     */
    fun getPublisherLegitimateInterestStatus(purpose : Int) : Boolean? {
        val status : Boolean?
        if (purpose > 0) {
            // The parameter is named purpose, but it indexes the publisher legitimate interests
            // string with the same 1-based rule.
            val publisherLegitimateInterests = TCData.getIABTCFPublisherLegitimateInterests()
            if (publisherLegitimateInterests != null && purpose <= publisherLegitimateInterests.length) {
                val purposeStatus = publisherLegitimateInterests.substring((purpose - 1), purpose)
                status = purposeStatus != "0"
                Log.d("SIBBO_CONSENT_STATUS", "Publisher Legitimate Interest [id:$purpose] status: $status")
            } else {
                status = false
                Log.d("SIBBO_CONSENT_STATUS", "Publisher Legitimate Interest [id:$purpose] status: $status")
            }
        } else {
            status = null
            Log.d("SIBBO_CONSENT_STATUS", "Publisher Legitimate Interest [id:$purpose] status: $status")
        }
        return status
    }

    /**
     *@feature Feature id
     */
    fun getSpecialFeatureStatus(feature : Int) : Boolean? {
        val status : Boolean?
        if (feature > 0) {
            // This is the same position scheme, read from the special features opt-ins string.
            val specialFeatureConsents = TCData.getIABTCFSpecialFeaturesOptIns()
            if (specialFeatureConsents != null && feature <= specialFeatureConsents.length) {
                val featureStatus = specialFeatureConsents.substring((feature - 1), feature)
                status = featureStatus != "0"
                Log.d("SIBBO_CONSENT_STATUS", "Special Feature [id:$feature] status: $status")
            } else {
                status = false
                Log.d("SIBBO_CONSENT_STATUS", "Special Feature [id:$feature] status: $status")
            }
        } else {
            status = null
            Log.d("SIBBO_CONSENT_STATUS", "Special Feature [id:$feature] status: $status")
        }
        return status
    }

    /**
     * Returns true only when every listed id is granted in its own category. Example: vendors =
     * [1, 0] gives false, because id 0 yields null and null maps to false. Empty lists pass,
     * because all on an empty list is true, so a call with only defaults returns true.
     */
    fun getAllAcceptedCustom(
        vendors : List<Int> = emptyList(),
        vendorsLegitimateInterest : List<Int> = emptyList(),
        thirdDataConsentVendors : List<String> = emptyList(),
        vendorsPurpose : List<Int> = emptyList(),
        vendorsPurposeLegitimateInterest : List<Int> = emptyList(),
        publishers : List<Int> = emptyList(),
        publishersLegitimateInterest : List<Int> = emptyList(),
        specialFeatures : List<Int> = emptyList(),
    ): Boolean {
        // A boolean list counts as accepted only if none of its entries is false.
        fun isAllTrue(lst: List<Boolean>): Boolean = lst.all { it }

        // Comparing with == true folds null and false together, so an invalid id counts the same
        // as a refusal.
        val vendorsStatus = vendors.map { getConsentVendorStatus(it) == true }
        val vendorsLegitimateInterestStatus = vendorsLegitimateInterest.map { getVendorLegitimateInterestStatus(it) == true }
        // Every list is mapped eagerly before the && chain runs, so all lookups run, and log, even
        // when an earlier category has already failed. A parse exception from one third-data
        // lookup aborts the whole call.
        val thirdDataConsentVendorsStatus = thirdDataConsentVendors.map { getThirdDataConsentVendorStatus(it) == true }
        val vendorsPurposeStatus = vendorsPurpose.map { getConsentPurposeVendorStatus(it) == true }
        val vendorsPurposeLegitimateInterestStatus = vendorsPurposeLegitimateInterest.map { getVendorPurposeLegitimateInterestStatus(it) == true }
        val publishersStatus = publishers.map { getPublisherConsentStatus(it) == true }
        val publishersLegitimateInterestStatus = publishersLegitimateInterest.map { getPublisherLegitimateInterestStatus(it) == true }
        val specialFeaturesStatus = specialFeatures.map { getSpecialFeatureStatus(it) == true }

        // Short-circuiting here skips only the later isAllTrue checks, not the lookups, which have
        // already run.
        return isAllTrue(vendorsStatus)
                && isAllTrue(vendorsLegitimateInterestStatus)
                && isAllTrue(thirdDataConsentVendorsStatus)
                && isAllTrue(vendorsPurposeStatus)
                && isAllTrue(vendorsPurposeLegitimateInterestStatus)
                && isAllTrue(publishersStatus)
                && isAllTrue(publishersLegitimateInterestStatus)
                && isAllTrue(specialFeaturesStatus)
    }


}
