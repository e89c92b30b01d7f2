/*
 * Gson factory that builds an ArrayAdapter for types declared as List or ArrayList, using the
 * class of their first type argument; any other type yields null, so Gson moves on to its next
 * factory.
 */
package com.peldanex.ui.feed.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class ArrayAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        ArrayAdapter adapter = null;
        try {
            if (type.getRawType() == ArrayList.class
                    || type.getRawType() == List.class) {
                // A raw List isn't a ParameterizedType, and a generic element such as List<String>
                // isn't a Class; either cast throws, the exception is logged, and null is
                // returned.
                Class<T> elementType = (Class<T>) ((ParameterizedType) type.getType()).getActualTypeArguments()[0];
                adapter = new ArrayAdapter<T>(elementType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;

    }
}
