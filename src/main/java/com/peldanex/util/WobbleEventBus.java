package com.peldanex.util;

import org.greenrobot.eventbus.c_2;

/**
 * Each method forwards to the instance returned by c_2.d(). This class holds no state of its own
 * besides the singleton.
 */
public class WobbleEventBus {

    private static WobbleEventBus mInstance;

    public static WobbleEventBus getDefault() {
        // The instance is created on first call and reused afterwards.
        if (mInstance == null)
            mInstance = new WobbleEventBus();
        return mInstance;
    }

    public void cancelEventDelivery(Object object) {
        c_2.d().a(object);
    }

    public void getStickyEvent(Class<?> tClass) {
        c_2.d().a(tClass);
    }

    public void hasSubscriberForEvent(Class<?> tClass) {
        c_2.d().b(tClass);
    }

    public void post(Object o) {
        c_2.d().c(o);
    }

    public void postSticky(Object object) {
        c_2.d().d(object);
    }

    public void register(Object object) {
        // e is called only when b returns false for the object, so registering an object twice
        // makes one call.
        if (!c_2.d().b(object))
            c_2.d().e(object);
    }

    public void removeAllStickyEvents() {
        c_2.d().c();
    }

    public void removeStickyEvent(Object object) {
        c_2.d().f(object);
    }

    public void removeStickyEvents(Class<?> tClass) {
        c_2.d().c(tClass);
    }

    public void unregister(Object object) {
        // g is called only when b returns true, so unregistering an object that is not registered
        // does nothing.
        if (c_2.d().b(object))
            c_2.d().g(object);
    }

}
