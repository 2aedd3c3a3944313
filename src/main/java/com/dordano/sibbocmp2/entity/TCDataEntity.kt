package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Property names follow the IABTCF_ storage key names, but each annotation carries its own
 * camelCase name. Renaming a property leaves its annotation string unchanged. Only gdprApplies and
 * purposeOneTreatment may be null.
 */
data class TCDataEntity(
    @c_2("cmpId") val IABTCF_CmpSdkID: Int,
    @c_2("cmpVersion") val IABTCF_CmpSdkVersion: Int,
    @c_2("tcfPolicyVersion") val IABTCF_PolicyVersion: Int,
    @c_2("gdprApplies") val IABTCF_gdprApplies: Boolean?, /* null | boolean */
    @c_2("publisherCC") val IABTCF_PublisherCC: String,
    @c_2("purposeOneTreatment") val IABTCF_purposeOneTreatment: Boolean?,
    @c_2("useNonStandardStacks") val IABTCF_useNonStandardStacks: Boolean,
    @c_2("tcString") val IABTCF_TCString: String,
    @c_2("vendor") val VendorEntity: VendorEntity,
    @c_2("purpose") val PurposeEntity: PurposeEntity,
    @c_2("specialFeatureOptins") val IABTCF_SpecialFeaturesOptIns: String,
    @c_2("publisher") val PublisherEntity: PublisherEntity,
    @c_2("addtlConsent") val IABTCF_AddtlConsent: String
)
