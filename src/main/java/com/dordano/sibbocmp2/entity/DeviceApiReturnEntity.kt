package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

/**
 * Non-null String wrapped by GetDeviceIdEntity under its own SerializedName string.
 */
data class DeviceApiReturnEntity(
    @field:SerializedName("returnValue")
    val returnValue: String
)
