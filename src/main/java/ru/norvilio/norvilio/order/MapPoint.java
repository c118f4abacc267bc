/*
 * Only getters exist, so values come from Gson alone. The coordinates arrive as Strings that must
 * be parsed before numeric use, and a missing key yields null.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cafe placemark from the shop/app/ list: its id, coordinates and type.
 */
public class MapPoint {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("lon")
    @Expose
    private String lon;
    @SerializedName("tip")
    @Expose
    private String tip;

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getTip() {
        return tip;
    }
}
