/*
 * Groups overlays read from JSON into one category for an expandable list. The item methods expose
 * the JSON overlays list instead of the items given to the constructor, so what the adapter shows
 * comes from the parsed data.
 */
package com.peldanex.ui.view.stickers;

import com.peldanex.ILayers;
import com.expandablerecyclerview.models.ExpandableGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Overlays extends ExpandableGroup implements ILayers {

    private static final long serialVersionUID = 1L;

    @SerializedName("premium")
    private int premium;

    @SerializedName("overlays")
    private ArrayList<Overlay> overlays;

    @SerializedName("id")
    private String id;

    @SerializedName("displayName")
    private String displayName;

    /**
     * The items passed here are not what getItems returns; the overrides below serve the JSON
     * overlays list.
     */
    public Overlays(String title, List items) {
        super(title, items);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getItemCount() {
        // A category whose JSON has no overlays array reports zero items instead of failing.
        if (overlays == null) {
            return 0;
        }
        return overlays.size();
    }

    @Override
    public List getItems() {
        // May return null when the JSON has no overlays array, even though getItemCount reports 0
        // in that case.
        return overlays;
    }

    public int getDrawable() {
        return -1;
    }

    @Override
    public ArrayList getLayerLists() {
        return this.overlays;
    }

    public boolean isPremium() {
        // Only the value 1 marks the whole category as premium.
        return premium == 1;
    }
}
