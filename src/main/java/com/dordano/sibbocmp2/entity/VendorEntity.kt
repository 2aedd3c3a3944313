package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both vendor fields are single strings, named after their IABTCF_Vendor storage keys.
 */
data class VendorEntity(
    @c_2("consents") val IABTCF_VendorConsents: String,
    @c_2("legitimateInterests") val IABTCF_VendorLegitimateInterests: String
)
