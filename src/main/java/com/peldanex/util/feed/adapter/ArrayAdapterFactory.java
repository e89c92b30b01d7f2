package com.peldanex.util.feed.adapter;

import com.google.gson.d_2;
import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.s.a_2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Returns null, which tells Gson to try other factories, unless the type is ArrayList or List.
 */
public class ArrayAdapterFactory implements q{
	@SuppressWarnings({ "unchecked"})
	@Override
	public <T> p<T> create(d_2 gson, a_2<T> type) {
		p<T> arrayAdapter = null;
		try{
			if(type.a() == ArrayList.class || type.a() == List.class){
				final ParameterizedType parameterizedType = (ParameterizedType) type.b();
				final Type elementType = parameterizedType.getActualTypeArguments()[0];
				arrayAdapter = (p<T>) new ArrayAdapter<Object>((Class<Object>) elementType);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return arrayAdapter;
	}

}
