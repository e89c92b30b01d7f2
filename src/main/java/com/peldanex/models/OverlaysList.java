/*
 * Wraps the overlay list that Gson maps from the "overlaysList" key and hands it to layer-handling
 * code through ILayers. getLayerLists returns that list as stored, or null when the key was absent
 * and setArrayList was never called.
 */
package com.peldanex.models;

import com.peldanex.ILayers;
import com.peldanex.ui.view.stickers.Overlays;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OverlaysList extends Base implements ILayers {


    private static final long serialVersionUID = 1L;

    @SerializedName("overlaysList")
    private ArrayList<Overlays> arrayList;


    @Override
    public ArrayList getLayerLists() {
        return arrayList;
    }

    public void setArrayList(ArrayList<Overlays> arrayList) {
        this.arrayList = arrayList;
    }
}
