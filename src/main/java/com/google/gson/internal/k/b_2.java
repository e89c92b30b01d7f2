/*
 * Holds one b_2 instance chosen once when the class loads: a_2 when com.google.gson.t.a_2.b()
 * returns less than 9, otherwise c_2. a() hands out that single shared instance.
 */
package com.google.gson.internal.k;

import java.lang.reflect.AccessibleObject;

public abstract class b_2 {
    private static final b_2 a;
    static {

        final int majorVersion = com.google.gson.t.a_2.b();
        if(majorVersion < 9){
            a = new a_2();
        }else{
            a = new c_2();
        }
    }

    public static b_2 a(){
        return a;
    }

    public abstract void a(AccessibleObject object);


}
