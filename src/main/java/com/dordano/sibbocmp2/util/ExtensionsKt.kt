package com.dordano.sibbocmp2.util

import org.json.JSONException
import org.json.JSONObject

/**
 * Nested objects become nested maps and JSONObject.NULL becomes null; JSONArray values are kept as
 * they are.
 */
@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> =
    keys().asSequence().associateWith { toValue(get(it)) }

@Throws(JSONException::class)
private fun toValue(o: Any): Any? = o.let {
    when {
        it == JSONObject.NULL -> null
        o is JSONObject -> o.toMap()
        else -> it
    }
}
