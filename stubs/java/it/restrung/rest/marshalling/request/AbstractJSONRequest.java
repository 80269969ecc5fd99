/*
 * Replacement of the it.restrung REST client library, written from the app's callers alone.
 */
package it.restrung.rest.marshalling.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * A request body written from the bean's getters: the key is the property name, nulls are left
 * out, enums go by name(), dates as epoch milliseconds, nested requests, lists and maps as JSON
 * objects and arrays.
 */
public abstract class AbstractJSONRequest {

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        for (Method method : getClass().getMethods()) {
            String name = method.getName();
            if (!name.startsWith("get") || name.length() == 3 || method.getParameterTypes().length > 0
                    || method.getDeclaringClass() == Object.class || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            try {
                Object value = method.invoke(this);
                if (value != null) {
                    json.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toJSONValue(value));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot write " + name + ": " + e, e);
            }
        }
        return json;
    }

    /**
     * The JSON form of a property value, also for a list or map that is not in a request bean.
     */
    public static Object toJSONValue(Object value) throws JSONException {
        if (value instanceof AbstractJSONRequest) {
            return ((AbstractJSONRequest) value).toJSON();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object element : (Collection<?>) value) {
                array.put(element == null ? JSONObject.NULL : toJSONValue(element));
            }
            return array;
        } else if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    object.put(String.valueOf(entry.getKey()), toJSONValue(entry.getValue()));
                }
            }
            return object;
        }
        return value;
    }
}
