/*
 * Holds a named, typed group of Options lists and passes it between Android components as a
 * Parcelable. writeToParcel writes the type ordinal (or -1 for null), then the name, then the
 * typed list. The Parcel constructor reads them back in that same order, so the two methods must
 * change together. CREATOR rebuilds instances, and each list element is rebuilt through
 * Options.CREATOR.
 */
package com.peldanex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorroro.keyframes.Saveable;

import java.util.ArrayList;

public class MultiFilters implements Parcelable {

    public static final Creator<MultiFilters> CREATOR = new Creator<MultiFilters>() {
        @Override
        public MultiFilters createFromParcel(Parcel in) {
            return new MultiFilters(in);
        }

        @Override
        public MultiFilters[] newArray(int size) {
            return new MultiFilters[size];
        }
    };
    private ArrayList<Options>   mArrayListFilters;
    private String               name;
    private Saveable.OptionsType type;

    public MultiFilters() {

    }

    protected MultiFilters(Parcel in) {
        int tmpType = in.readInt();
        // -1 marks a null type; any other value indexes OptionsType.values(), so reordering that
        // enum's constants changes what a parcelled ordinal decodes to.
        this.type = tmpType == -1 ? null : Saveable.OptionsType.values()[tmpType];
        this.name = in.readString();
        // If writeTypedList was handed a null list, this yields null rather than an empty list.
        this.mArrayListFilters = in.createTypedArrayList(Options.CREATOR);
    }

    public ArrayList<Options> getArrayListFilters() { return mArrayListFilters; }

    public String getName() {
        return name;
    }

    public Saveable.OptionsType getType() {
        return type;
    }

    public void setArrayListFilters(ArrayList<Options> arrayListFilters) {
        this.mArrayListFilters = arrayListFilters;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Saveable.OptionsType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt( type == null ? -1 : type.ordinal() );
        dest.writeString(this.name);
        dest.writeTypedList(this.mArrayListFilters);
    }
}
