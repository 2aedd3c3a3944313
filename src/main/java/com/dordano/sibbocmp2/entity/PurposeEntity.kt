package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

/**
 * Uses the same two SerializedName strings as CustomPurposeEntity, so only the type distinguishes them.
 */
data class PurposeEntity(
    @field:SerializedName("consents")
    val IABTCF_PurposeConsents: String,
    @field:SerializedName("legitimateInterests")
    val IABTCF_PurposeLegitimateInterests: String
)
