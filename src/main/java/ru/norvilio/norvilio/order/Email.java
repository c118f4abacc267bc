/*
 * Wraps a single email string under the JSON key "eml" for Gson to read or write.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Email {
    @SerializedName("eml")
    @Expose
    private String eml;

    public String getEml() {
        return eml;
    }

    public void setEml(String eml) {
        this.eml = eml;
    }
}
