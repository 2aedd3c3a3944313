package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Non-null String wrapped by GetDeviceIdEntity under its own c_2 string.
 */
data class DeviceApiReturnEntity(
    @field:c_2("returnValue")
    val returnValue: String
)
