/*
 * Holds one product as Gson fills it from a category's items list, with the variants it can be
 * ordered in as Option entries. There are no setters, so only Gson gives the fields values. Any
 * key missing from the JSON makes its getter return null, and a caller needing time as a number
 * must parse it.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One product of a menu category. time is the cooking time in minutes, as text.
 */
public class Item {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("spec")
    @Expose
    private String spec;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("unit")
    @Expose
    private String unit;
    @SerializedName("option")
    @Expose
    private ArrayList<Option> option;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getSpec() {
        return spec;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUnit() {
        return unit;
    }

    public ArrayList<Option> getOption() {
        return option;
    }
}
