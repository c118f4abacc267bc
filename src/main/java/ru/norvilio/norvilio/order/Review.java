/*
 * Holds one review from a cafe's review list as Gson fills it. rat is a boxed Integer, so a review
 * without a rating returns null from getRat, and the caller must check for that before unboxing.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One visitor review of a cafe, with its rating.
 */
public class Review {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("rat")
    @Expose
    private Integer rat;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public Integer getRat() {
        return rat;
    }
}
