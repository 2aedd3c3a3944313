package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Shares its c_2 string with the two GetInApp entities; only the nested type differs.
 */
data class GetDeviceIdEntity(
    @field:c_2("__tcfapiReturn")
    val deviceApiReturnEntity: DeviceApiReturnEntity
)
