/*
 * Describes one overlay item that Gson reads from JSON through the SerializedName fields. The
 * strength value is stored as text and parsed into a float for the layer interface. The id is held
 * as a string, and the type code is compared with Layer constants to tell Lottie from sequence
 * overlays. path and url are set after loading through their setters.
 */
package com.peldanex.ui.view.stickers;

import com.peldanex.ILayer;
import com.peldanex.models.Layer;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Overlay implements Serializable, ILayer {

    private static final long serialVersionUID = 1L;

    @SerializedName("premium")
    private int premium;
    @SerializedName("name")
    private String name;
    @SerializedName("overlayId")
    private String overlayId;
    @SerializedName("speed")
    private int speed;
    /**
     * Kept as a string in the JSON model and converted on every getStrength call.
     */
    @SerializedName("strength")
    private String strength;
    @SerializedName("type")
    private int type;
    private String path;

    String url;

    public String getId() {
        return overlayId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSpeed() {
        return speed;
    }

    @Override
    public float getStrength() {
        // Float.parseFloat throws NumberFormatException for non-numeric text and
        // NullPointerException if the field was never set.
        return Float.parseFloat(strength);
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLottie() {
        return type == Layer.LOTTIE;
    }

    public boolean isPremium() {
        // Only the value 1 counts as premium; any other number, including an absent field that
        // defaults to 0, is free.
        return premium == 1;
    }

    public boolean isSequence() {
        return type == Layer.SEQUENCE;
    }

    public void setId(int id) {
        // Stores the numeric id as text, for example 42 becomes "42", matching the string form
        // used for the JSON overlayId.
        this.overlayId = String.valueOf(id);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return null;
    }
}
