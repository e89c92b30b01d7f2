/*
 * Describes a named, typed list of Option entries; the nested Option carries per-entry display
 * data: drawable, color, gaName and a premium flag. Both classes parcel only part of their state.
 * Options writes its option list, name and type ordinal. Option writes its type ordinal and name.
 * The read constructors consume those fields in the same order, so on a rebuilt copy gaName,
 * drawable, color and isPremium hold their field defaults. MultiFilters parcels lists of these
 * objects through CREATOR.
 */
package com.peldanex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorroro.keyframes.Saveable;

import java.util.ArrayList;

public class Options implements Parcelable {

    public static final Creator<Options> CREATOR = new Creator<Options>() {
        @Override
        public Options createFromParcel(Parcel in) {
            return new Options(in);
        }

        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }
    };
    private ArrayList<Option>    mOptionList;
    private String               name;
    private String               gaName;
    private Saveable.OptionsType type;

    /**
     * The option list stays null until setFilterList is called, and getFilterList returns that
     * null.
     */
    public Options(Saveable.OptionsType type, String name, String gaName) {
        this.type = type;
        this.name = name;
        this.gaName = gaName;
    }

    /**
     * Read order mirrors writeToParcel: list, name, then type ordinal; gaName is not in the parcel
     * and stays null.
     */
    protected Options(Parcel in) {
        this.mOptionList = in.createTypedArrayList(Option.CREATOR);
        this.name = in.readString();
        int tmpType = in.readInt();
        // -1 stands for a null type; otherwise the int indexes OptionsType.values() and depends on
        // the enum's constant order.
        this.type = tmpType == -1 ? null : Saveable.OptionsType.values()[tmpType];
    }

    public ArrayList<Option> getFilterList() {
        return mOptionList;
    }

    public String getGaName() {
        return this.gaName;
    }

    public String getName() {
        return name;
    }

    public Saveable.OptionsType getType() {
        return type;
    }

    public void setFilterList(ArrayList<Option> filterList) {
        this.mOptionList = filterList;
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
        dest.writeTypedList(this.mOptionList);
        dest.writeString(this.name);
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    public static class Option implements Parcelable {

        public static final Creator<Option> CREATOR = new Creator<Option>() {
            @Override
            public Option createFromParcel(Parcel in) {
                return new Option(in);
            }

            @Override
            public Option[] newArray(int size) {
                return new Option[size];
            }
        };
        /**
         * -1 is the "not set" value for drawable and color, kept whenever a constructor does not
         * assign them.
         */
        private int                  drawable  = -1;
        private int                  color     = -1;
        private String               name;
        private Saveable.OptionsType type;
        private String               gaName;
        private boolean              isPremium;

        /**
         * Chains with drawable -1 and isPremium false; color keeps its -1 default.
         */
        public Option(Saveable.OptionsType type, String name, String gaName) {
            this(type, name, -1, gaName, false);
        }

        public Option(Saveable.OptionsType type, String name,
                      int drawable, String gaName) {
            this(type, name, drawable, gaName, false);
        }

        /**
         * The constructor the two shorter ones chain to; color is not a parameter, so it stays -1.
         */
        public Option(Saveable.OptionsType type, String name,
                      int drawable, String gaName, boolean isPremium) {
            this.type = type;
            this.name = name;
            this.drawable = drawable;
            this.gaName = gaName;
            this.isPremium = isPremium;
        }

        /**
         * The only constructor that sets color; isPremium is not assigned and stays false.
         */
        public Option(Saveable.OptionsType type, String name,
                      int drawable, int color, String gaName) {
            this.type = type;
            this.name = name;
            this.drawable = drawable;
            this.color = color;
            this.gaName = gaName;
        }

        /**
         * Reads only the type ordinal and the name, matching writeToParcel; drawable and color
         * fall back to -1, gaName to null and isPremium to false.
         */
        protected Option(Parcel in) {
            int tmpType = in.readInt();
            this.type = tmpType == -1 ? null : Saveable.OptionsType.values()[tmpType];
            this.name = in.readString();
        }

        public int getColor() {
            return color;
        }

        public int getDrawable() {
            return drawable;
        }

        public String getGaName() {
            return this.gaName;
        }

        public String getName() {
            return name;
        }

        public Saveable.OptionsType getType() {
            return type;
        }

        public boolean isPremium() {
            return isPremium;
        }

        public void setDrawable(int drawable) {
            this.drawable = drawable;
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
            // The type goes first as an ordinal, or -1 for null, then the name; the Parcel
            // constructor relies on this order.
            dest.writeInt(this.type == null ? -1 : this.type.ordinal());
            dest.writeString(this.name);
        }
    }
}
