/*
 * Maps the array under body.tutorials and exposes it through Base's getArrayList. That method
 * returns null rather than an empty list when the body is missing.
 */
package com.peldanex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Tutorials extends Base {
    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private Body body;

    @Override
    public ArrayList<?> getArrayList() {
        if (body != null) {
            return body.arrayList;
        }
        return null;
    }

    public class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("tutorials")
        private ArrayList<Tutorial> arrayList;
    }
}
