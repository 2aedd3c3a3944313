package com.dordano.sibbocmp2.entity

import com.google.gson.annotations.SerializedName as c_2

/**
 * Unlike TcfApiReturnEntity, returnValue here is a flat string-to-string map, not a typed entity.
 */
data class ThirdApiReturnEntity(
    @c_2("returnValue") val returnValue: Map<String, String>,
)
