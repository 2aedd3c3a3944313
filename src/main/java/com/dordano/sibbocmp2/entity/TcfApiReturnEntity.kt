package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Holds one TCDataEntity under the annotated name returnValue. Nothing else is kept.
 */
data class TcfApiReturnEntity(
    @c_2("returnValue") val TCDataEntity: TCDataEntity
)
