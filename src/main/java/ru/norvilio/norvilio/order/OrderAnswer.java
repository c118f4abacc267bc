/*
 * Every field is a String filled by Gson from the reply, including time, sum and ordnum. A caller
 * wanting numbers parses them and must handle null for any key the reply leaves out. There are no
 * setters.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson answer of order/in/. id is the order code that the local tables key on.
 */
public class OrderAnswer {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("sum")
    @Expose
    private String sum;
    @SerializedName("stat")
    @Expose
    private String stat;
    @SerializedName("line")
    @Expose
    private String line;
    @SerializedName("ordnum")
    @Expose
    private String ordnum;

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getSum() {
        return sum;
    }

    public String getStat() {
        return stat;
    }

    public String getLine() {
        return line;
    }

    public String getOrdnum() {
        return ordnum;
    }
}
