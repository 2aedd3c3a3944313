package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

/**
 * Same SerializedName string as GetDeviceIdEntity, but wraps TcfApiReturnEntity instead.
 */
data class GetInAppTCDataEntity(
    @field:SerializedName("__tcfapiReturn")
    val tcfApiReturnEntity: TcfApiReturnEntity
)
