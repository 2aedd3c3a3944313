/*
 * Wraps a response whose returnValue JSON field parses into a TCDataEntity.
 */
package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

data class TcfApiReturnEntity(
    @SerializedName("returnValue") val TCDataEntity: TCDataEntity
)
