package com.peldanex.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Each method forwards to the instance returned by EventBus.getDefault(). This class holds no state of its own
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
        EventBus.getDefault().cancelEventDelivery(object);
    }

    public void getStickyEvent(Class<?> tClass) {
        EventBus.getDefault().getStickyEvent(tClass);
    }

    public void hasSubscriberForEvent(Class<?> tClass) {
        EventBus.getDefault().hasSubscriberForEvent(tClass);
    }

    public void post(Object o) {
        EventBus.getDefault().post(o);
    }

    public void postSticky(Object object) {
        EventBus.getDefault().postSticky(object);
    }

    public void register(Object object) {
        // register is called only when isRegistered returns false for the object, so registering an object twice
        // makes one call.
        if (!EventBus.getDefault().isRegistered(object))
            EventBus.getDefault().register(object);
    }

    public void removeAllStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    public void removeStickyEvent(Object object) {
        EventBus.getDefault().removeStickyEvent(object);
    }

    public void removeStickyEvents(Class<?> tClass) {
        EventBus.getDefault().removeStickyEvent(tClass);
    }

    public void unregister(Object object) {
        // unregister is called only when isRegistered returns true, so unregistering an object that is not registered
        // does nothing.
        if (EventBus.getDefault().isRegistered(object))
            EventBus.getDefault().unregister(object);
    }

}
