/*
 * Holds a server reply parsed by Gson: a list of Chut records, a total kept as a string, and a
 * list of Basket items read from the JSON key "basket".
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChutAnswer {
    @SerializedName("chuts")
    @Expose
    private ArrayList<Chut> chuts;
    @SerializedName("summa")
    @Expose
    private String summa;
    @SerializedName("basket")
    @Expose
    private ArrayList<Basket> baskets;

    public ArrayList<Chut> getChuts() {
        return chuts;
    }

    public String getSumma() {
        return summa;
    }

    public ArrayList<Basket> getBaskets() {
        return baskets;
    }
}
