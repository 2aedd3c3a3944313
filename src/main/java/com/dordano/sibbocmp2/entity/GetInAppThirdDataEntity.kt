package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

/**
 * Same SerializedName string as GetInAppTCDataEntity, but wraps ThirdApiReturnEntity instead.
 */
data class GetInAppThirdDataEntity(
    @field:SerializedName("__tcfapiReturn")
    val thirdApiReturnEntity: ThirdApiReturnEntity
)
