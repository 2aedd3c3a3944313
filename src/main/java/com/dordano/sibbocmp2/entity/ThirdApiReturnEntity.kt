/*
 * Parses a response whose returnValue object becomes a string-to-string map.
 */
package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName

data class ThirdApiReturnEntity(
    @SerializedName("returnValue") val returnValue: Map<String, String>,
)
