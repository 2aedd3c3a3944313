package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Uses the same two c_2 strings as CustomPurposeEntity, so only the type distinguishes them.
 */
data class PurposeEntity(
    @field:c_2("consents")
    val IABTCF_PurposeConsents: String,
    @field:c_2("legitimateInterests")
    val IABTCF_PurposeLegitimateInterests: String
)
