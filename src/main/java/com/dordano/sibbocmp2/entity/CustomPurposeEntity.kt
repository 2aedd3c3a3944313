package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are non-null Strings whose property names differ from the strings given to c_2.
 */
data class CustomPurposeEntity(
    @field:c_2("consents")
    val IABTCF_PublisherCustomPurposeConsents: String,
    @field:c_2("legitimateInterests")
    val IABTCF_PublisherCustomPurposesLegitimateInterests: String
)
