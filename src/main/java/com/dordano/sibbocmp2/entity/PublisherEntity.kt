package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * The property CustomPurposeEntity reuses its type's name; c_2 maps it to "customPurpose".
 */
data class PublisherEntity(
    @field:c_2("consents")
    val IABTCF_PublisherConsent: String,
    @field:c_2("legitimateInterests")
    val IABTCF_PublisherLegitimateInterests: String,
    @field:c_2("customPurpose")
    val CustomPurposeEntity: CustomPurposeEntity
)
