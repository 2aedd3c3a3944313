package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Same c_2 string as GetDeviceIdEntity, but wraps TcfApiReturnEntity instead.
 */
data class GetInAppTCDataEntity(
    @field:c_2("__tcfapiReturn")
    val tcfApiReturnEntity: TcfApiReturnEntity
)
