package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body with a single "tel" key: one phone number of a cafe.
 */
public class Phone {
    @SerializedName("tel")
    @Expose
    private String tel;

    public String getTel() {
        return tel;
    }
}
