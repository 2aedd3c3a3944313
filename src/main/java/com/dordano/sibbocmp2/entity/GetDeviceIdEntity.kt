package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

/**
 * Shares its SerializedName string with the two GetInApp entities; only the nested type differs.
 */
data class GetDeviceIdEntity(
    @field:SerializedName("__tcfapiReturn")
    val deviceApiReturnEntity: DeviceApiReturnEntity
)
