/*
 * Gson factory that supplies an ArrayAdapter for fields declared as List or ArrayList. It builds
 * the adapter from the list's first type argument. For any other type it returns null, so Gson
 * moves on to its other factories.
 */
package com.peldanex.util.feed.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.peldanex.ui.feed.adapter.ArrayAdapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArrayAdapterFactory implements TypeAdapterFactory {
	@SuppressWarnings({ "unchecked"})
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		TypeAdapter<T> arrayAdapter = null;
		try{
			// The raw type must match List or ArrayList exactly, so other types such as LinkedList
			// fall through and get null.
			if(type.getRawType() == ArrayList.class || type.getRawType() == List.class){
				// A raw List has no type arguments, so this cast throws; the catch prints the
				// error and the method returns null.
				final ParameterizedType parameterizedType = (ParameterizedType) type.getType();
				final Type elementType = parameterizedType.getActualTypeArguments()[0];
				// The cast to Class throws for a nested generic element type such as
				// List<List<String>>, and that case also ends in null.
				arrayAdapter = (TypeAdapter<T>) new ArrayAdapter<Object>((Class<Object>) elementType);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return arrayAdapter;
	}

}
