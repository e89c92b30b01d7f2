package com.peldanex.ui.feed.adapter;

import com.google.gson.d_2;
import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.s.a_2;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Returns null for any type other than ArrayList or List, and also when building the element
 * adapter throws.
 */
public class ArrayAdapterFactory implements q {
    @Override
    public <T> p<T> create(d_2 gson, a_2<T> type) {
        ArrayAdapter adapter = null;
        try {
            if (type.a() == ArrayList.class
                    || type.a() == List.class) {
                // A raw List is not a ParameterizedType, so this cast throws; the exception is
                // printed and null returned.
                Class<T> elementType = (Class<T>) ((ParameterizedType) type.b()).getActualTypeArguments()[0];
                adapter = new ArrayAdapter<T>(elementType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;

    }
}
