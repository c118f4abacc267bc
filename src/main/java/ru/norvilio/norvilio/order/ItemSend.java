/*
 * Describes one item to send to the server: product id, option id and count, all as strings under
 * the keys "prodid", "optid" and "count" for Gson.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemSend {
    @SerializedName("prodid")
    @Expose
    private String prodid;
    @SerializedName("optid")
    @Expose
    private String optid;
    /**
     * Count is a string, so any numeric check is left to the caller.
     */
    @SerializedName("count")
    @Expose
    private String count;

    public String getProdid() {
        return prodid;
    }

    public void setProdid(String prodid) {
        this.prodid = prodid;
    }

    public String getOptid() {
        return optid;
    }

    public void setOptid(String optid) {
        this.optid = optid;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

}
