/*
 * Holds one selectable variant of a product as Gson reads it from JSON: its name under "opt", its
 * id "optid", a portion "port" and a price. Each value, the price included, is kept as a string,
 * so callers convert it before any arithmetic.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Option {
    @SerializedName("opt")
    @Expose
    private String opt;
    @SerializedName("optid")
    @Expose
    private String optid;
    @SerializedName("port")
    @Expose
    private String port;
    @SerializedName("price")
    @Expose
    private String price;

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getOptid() {
        return optid;
    }

    public void setOptid(String optid) {
        this.optid = optid;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
