/*
 * Converts a JSONObject into a map, recursing into nested objects and turning JSONObject.NULL into
 * null; other values pass through unchanged.
 */
package com.dordano.sibbocmp2.util

import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> =
    keys().asSequence().associateWith { toValue(get(it)) }

@Throws(JSONException::class)
private fun toValue(value: Any): Any? = value.let {
    when {
        it == JSONObject.NULL -> null
        value is JSONObject -> value.toMap()
        else -> it
    }
}
