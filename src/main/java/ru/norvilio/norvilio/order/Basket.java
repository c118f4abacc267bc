/*
 * Maps the server's short JSON keys to readable getters, so optid, opt, port and time are read
 * through getOptionId, getOption, getPortion and getTimeCook. The constructor builds a line
 * locally in the same shape that Gson fills from JSON. After that, only amount can change, through
 * setAmount.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One basket line: a product in one option with its price and amount. Also the element of the
 * "basket" and "products" lists from the server, which Gson fills without a constructor call.
 */
public class Basket {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("optid")
    @Expose
    private String optid;
    @SerializedName("opt")
    @Expose
    private String opt;
    @SerializedName("price")
    @Expose
    private Integer price;
    @SerializedName("port")
    @Expose
    private String port;
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("time")
    @Expose
    private Integer time;

    /**
     * Arguments match the fields in order, so optionId lands in optid, portion in port and
     * timeCook in time. Swapping two String arguments still compiles but stores each under the
     * wrong JSON key.
     */
    public Basket(String id, String name, String optionId, String option, Integer price,
                  String portion, Integer amount, Integer timeCook) {
        this.id = id;
        this.name = name;
        this.optid = optionId;
        this.opt = option;
        this.price = price;
        this.port = portion;
        this.amount = amount;
        this.time = timeCook;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOptionId() {
        return optid;
    }

    public String getOption() {
        return opt;
    }

    public Integer getPrice() {
        return price;
    }

    public String getPortion() {
        return port;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getTimeCook() {
        return time;
    }
}
