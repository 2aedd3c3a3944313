/*
 * Holds the TC data object that Gson parses, mapping each JSON key named in @SerializedName to a
 * property named after an IABTCF key. The vendor, purpose and publisher sections parse into their
 * own nested entity classes.
 */
package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

data class TCDataEntity(
    @SerializedName("cmpId") val IABTCF_CmpSdkID: Int,
    @SerializedName("cmpVersion") val IABTCF_CmpSdkVersion: Int,
    @SerializedName("tcfPolicyVersion") val IABTCF_PolicyVersion: Int,
    @SerializedName("gdprApplies") val IABTCF_gdprApplies: Boolean?, /* null | boolean */
    @SerializedName("publisherCC") val IABTCF_PublisherCC: String,
    @SerializedName("purposeOneTreatment") val IABTCF_purposeOneTreatment: Boolean?,
    @SerializedName("useNonStandardStacks") val IABTCF_useNonStandardStacks: Boolean,
    @SerializedName("tcString") val IABTCF_TCString: String,
    @SerializedName("vendor") val VendorEntity: VendorEntity,
    @SerializedName("purpose") val PurposeEntity: PurposeEntity,
    @SerializedName("specialFeatureOptins") val IABTCF_SpecialFeaturesOptIns: String,
    @SerializedName("publisher") val PublisherEntity: PublisherEntity,
    @SerializedName("addtlConsent") val IABTCF_AddtlConsent: String
)
