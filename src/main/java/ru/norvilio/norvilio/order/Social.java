package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One social network link of a cafe. img is the name of the icon drawable.
 */
public class Social {
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("img")
    @Expose
    private String img;

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
