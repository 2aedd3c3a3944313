package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

/**
 * Both fields are non-null Strings whose property names differ from the strings given to SerializedName.
 */
data class CustomPurposeEntity(
    @field:SerializedName("consents")
    val IABTCF_PublisherCustomPurposeConsents: String,
    @field:SerializedName("legitimateInterests")
    val IABTCF_PublisherCustomPurposesLegitimateInterests: String
)
