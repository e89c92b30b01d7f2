/*
 * Wraps a Type in canonical form, together with its raw Class and a cached hash. The type comes
 * either from the type argument of an anonymous subclass or from the a(Type) and a(Class)
 * factories. Equality and toString both work on the canonical type, so two instances built
 * differently for the same type compare equal.
 */
package com.google.gson.s;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
    final Type b;

    final Class<? super T> a;

    /**
     * Computed once from b, which never changes after construction, so hashCode costs nothing on
     * repeated calls.
     */
    final int c;

    protected a_2(){
        this.b = b(getClass());

        this.a = (Class<? super T>) $Gson$Types.getRawType(this.b);
        this.c = this.b.hashCode();

    }

    /**
     * Reads the first type argument that the subclass gave to a_2. If the subclass extends a_2
     * with no type argument, the generic superclass is a plain Class and construction fails.
     */
    static Type b(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();

        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }

        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> a() {
        return this.a;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof a_2 && $Gson$Types.equals(this.b, ((a_2) o).b);
    }

    @Override
    public final int hashCode() {
        return this.c;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.b);
    }

    public static a_2<?> a(Type type) {
        return new a_2<Object>(type);
    }

    public static <T> a_2<T> a(Class<T> type) {
        return new a_2<T>(type);
    }

    a_2(Type type) {
        // A null type is rejected here, before canonicalize or getRawType can be called on it.
        com.google.gson.internal.$Gson$Preconditions.checkNotNull(type);
        this.b = $Gson$Types.canonicalize((Type) type);
        this.a = (Class<? super T>) $Gson$Types.getRawType(this.b);
        this.c = this.b.hashCode();
    }

    public final Type b() {
        return b;
    }
}
