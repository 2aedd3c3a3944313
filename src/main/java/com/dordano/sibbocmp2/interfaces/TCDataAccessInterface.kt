/*
 * Declares reads only, so nothing here writes the consent store. Counters and versions come back
 * as Int and the timestamp as Long; text values that may be missing are nullable.
 */
package com.dordano.sibbocmp2.interfaces

/**
 * Read access to the stored consent data: the IABTCF_ keys other SDKs read, and the library's own
 * Sibbo_ and CMP_VISIT keys.
 */
interface TCDataAccessInterface {
    /**
     * The only non-null String getter, so an implementation must return some text even when no
     * visit is stored.
     */
    fun getCMPLastVisitDate(): String
    fun getIABTCFCmpSdkID(): Int
    fun getIABTCFCmpSdkVersion(): Int
    fun getIABTCFPolicyVersion(): Int
    fun getIABTCFGdprApplies(): Int
    fun getIABTCFPublisherCC(): String?
    fun getIABTCFPurposeOneTreatment(): Int
    fun getIABTCFUseNonStandardStacks(): Int
    fun getIABTCFTCString(): String?
    fun getIABTCFVendorConsents(): String?
    fun getIABTCFVendorLegitimateInterests(): String?
    fun getIABTCFPurposeConsents(): String?
    fun getIABTCFPurposeLegitimateInterests(): String?
    fun getIABTCFSpecialFeaturesOptIns(): String?
    fun getIABTCFPublisherConsent(): String?
    fun getIABTCFPublisherLegitimateInterests(): String?
    fun getIABTCFPublisherCustomPurposesConsents(): String?
    fun getIABTCFPublisherCustomPurposesLegitimateInterests(): String?
    fun getIABTCFAddtlConsent(): String?
    fun getSibboOtherVendors(): String?
    fun getSibboDeviceId(): String?
    fun getSibboVendorListVersion(): Int
    fun getSibboTimeStamp(): Long
}
