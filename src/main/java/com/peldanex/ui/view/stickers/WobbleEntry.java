/*
 * Adds a slot for an already-parsed object to a Volley cache entry, so a caller can keep the
 * decoded result with the raw bytes.
 */
package com.peldanex.ui.view.stickers;

import com.android.volley.Cache;

public class WobbleEntry extends Cache.Entry {

    private Object parsedObject;

    public Object getParsedObject() {
        return parsedObject;
    }

    public void setParsedObject(Object parsedObject) {
        this.parsedObject = parsedObject;
    }

}
