package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

/**
 * The property CustomPurposeEntity reuses its type's name; SerializedName maps it to "customPurpose".
 */
data class PublisherEntity(
    @field:SerializedName("consents")
    val IABTCF_PublisherConsent: String,
    @field:SerializedName("legitimateInterests")
    val IABTCF_PublisherLegitimateInterests: String,
    @field:SerializedName("customPurpose")
    val CustomPurposeEntity: CustomPurposeEntity
)
