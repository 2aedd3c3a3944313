package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Same c_2 string as GetInAppTCDataEntity, but wraps ThirdApiReturnEntity instead.
 */
data class GetInAppThirdDataEntity(
    @field:c_2("__tcfapiReturn")
    val thirdApiReturnEntity: ThirdApiReturnEntity
)
