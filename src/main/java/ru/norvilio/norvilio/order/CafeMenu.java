/*
 * Holds one menu category as Gson fills it: a title, a photo reference and its products as Item
 * entries, each with its own options.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One menu category of a cafe with its products.
 */
public class CafeMenu {
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("items")
    @Expose
    private ArrayList<Item> items;

    public String getCategory() {
        return category;
    }

    public String getPhoto() {
        return photo;
    }

    public ArrayList<Item> getItems() {
        return items;
    }
}
