// Stand-in for the maker's common library (not available): fills a bean's fields by name from a JSON object (org.json).
package com.garlavo.android.common.parser;

import com.garlavo.android.common.parser.exception.ParserException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public final class CommonParser {

    /**
     * Sets each non-static field of the bean whose name is a non-null key of the JSON object: String,
     * ArrayList&lt;X&gt; (a JSON array of X), or another bean (a JSON object). A body that is not a
     * JSON object gives a ParserException caused by the JSONException.
     */
    public static <T> T parseFromString(String json, T bean) throws ParserException {
        try {
            return fill(new JSONObject(json), bean);
        } catch (Exception e) {
            throw new ParserException(e);
        }
    }

    private static <T> T fill(JSONObject json, T bean) throws Exception {
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !json.isNull(field.getName())) {
                field.setAccessible(true);
                // A one-element array gives object values and array elements the same typed getters.
                field.set(bean, value(new JSONArray().put(json.get(field.getName())), 0,
                        field.getType(), field.getGenericType()));
            }
        }
        return bean;
    }

    private static Object value(JSONArray array, int index, Class<?> type, Type genericType) throws Exception {
        if (type == String.class) {
            return array.getString(index);
        } else if (type == ArrayList.class) {
            JSONArray items = array.getJSONArray(index);
            Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                list.add(value(items, i, itemType, itemType));
            }
            return list;
        }
        return fill(array.getJSONObject(index), type.getDeclaredConstructor().newInstance());
    }
}
