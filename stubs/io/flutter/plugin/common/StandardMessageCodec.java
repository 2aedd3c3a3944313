package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter embedding's StandardMessageCodec.
 * It writes the values Flutter's codec supports (null, Boolean, Integer, Long, Double, Float,
 * String, List, Map and arrays) as JSON text and rejects any other value as Flutter does. It reads
 * JSON text into the types Flutter's codec gives the platform: HashMap, ArrayList, Integer (Long
 * when it does not fit 32 bits), Double, Boolean, String and null.
 */
public class StandardMessageCodec implements MessageCodec<Object> {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public String encodeMessage(Object message) {
        StringBuilder out = new StringBuilder();
        writeValue(out, message);
        return out.toString();
    }

    @Override
    public Object decodeMessage(String message) {
        if (message == null || message.trim().isEmpty()) return null;
        try {
            // Only the first JSON value is read, so trailing text is ignored, whereas Flutter's
            // codec rejects leftover bytes as a corrupted message.
            return readValue(new JSONTokener(message).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Message corrupted: " + e.getMessage(), e);
        }
    }

    private void writeValue(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            // Integer and Long share one written form, so Long 5 decodes as Integer 5 here, while
            // Flutter's codec decodes a Long back as a Long.
            out.append(((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            out.append(((Number) value).doubleValue());
        } else if (value instanceof CharSequence) {
            out.append(JSONObject.quote(value.toString()));
        } else if (value instanceof List || value.getClass().isArray()) {
            // Arrays decode as lists here, whereas Flutter's codec gives typed arrays such as
            // byte[] back.
            List<?> list = value instanceof List ? (List<?>) value : arrayToList(value);
            out.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) out.append(',');
                writeValue(out, list.get(i));
            }
            out.append(']');
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                // Keys are written as strings, so a map keyed by 1 comes back keyed by "1", while
                // Flutter's codec keeps the key's type.
                out.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':');
                writeValue(out, entry.getValue());
            }
            out.append('}');
        } else {
            // A BigInteger is rejected here, though Flutter's codec supports it.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private static List<Object> arrayToList(Object array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) list.add(Array.get(array, i));
        return list;
    }

    private Object readValue(Object json) throws JSONException {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<Object, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, readValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(readValue(array.get(i)));
            return list;
        }
        if (json instanceof Number && !(json instanceof Double)) {
            long n = ((Number) json).longValue();
            return n == (int) n ? (Object) (int) n : (Object) n;
        }
        return json;
    }
}
