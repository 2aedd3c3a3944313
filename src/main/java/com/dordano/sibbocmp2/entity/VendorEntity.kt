/*
 * Holds the vendor section's consents and legitimateInterests JSON values, each kept as one
 * string.
 */
package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

data class VendorEntity(
    @SerializedName("consents") val IABTCF_VendorConsents: String,
    @SerializedName("legitimateInterests") val IABTCF_VendorLegitimateInterests: String
)
