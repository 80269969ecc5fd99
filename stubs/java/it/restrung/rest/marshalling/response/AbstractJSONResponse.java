/*
 * Replacement of the it.restrung REST client library, written from the app's callers alone.
 */
package it.restrung.rest.marshalling.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A response bean filled from JSON through its one-argument setters, the key being the property
 * name. Absent and null keys leave the field as it is; an enum name the bean does not know gives
 * null; a list's element type is taken from the setter. Serializable, so responses can travel in
 * intents and be stored.
 */
public abstract class AbstractJSONResponse implements Serializable {

    public void fromJSON(JSONObject json) {
        for (Method method : getClass().getMethods()) {
            String name = method.getName();
            if (!name.startsWith("set") || name.length() == 3 || method.getParameterTypes().length != 1
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
            if (json.isNull(key)) {
                continue;
            }
            try {
                method.invoke(this, fromJSONValue(json.get(key), method.getParameterTypes()[0], method.getGenericParameterTypes()[0]));
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot read " + key + " of " + getClass().getSimpleName() + ": " + e, e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromJSONValue(Object value, Class<?> type, Type genericType) throws Exception {
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == String.class) {
            return value.toString();
        } else if (type == int.class) {
            return number(value).intValue();
        } else if (type == long.class || type == Long.class) {
            return number(value).longValue();
        } else if (type == double.class || type == Double.class) {
            return number(value).doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value.toString());
        } else if (type == Date.class) {
            return new Date(number(value).longValue());
        } else if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum) constant).name().equals(value.toString())) {
                    return constant;
                }
            }
            return null;
        } else if (AbstractJSONResponse.class.isAssignableFrom(type)) {
            AbstractJSONResponse response = (AbstractJSONResponse) type.newInstance();
            response.fromJSON((JSONObject) value);
            return response;
        }
        // Else a List: its element type is the setter's type argument.
        Type elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
        JSONArray array = (JSONArray) value;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSONValue(array.get(i), (Class<?>) elementType, elementType));
        }
        return list;
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : Double.valueOf(value.toString());
    }
}
