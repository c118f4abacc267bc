/*
 * Built by the caller through setters only, then serialized by Gson; there are no getters. Fields
 * never set stay null. Gson's default serialization omits null fields, so an unset line or items
 * key is simply absent from the request.
 */
package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson body of order/in/: the user's credentials, the cafe, the expected time and the items.
 */
public class OrderSend {
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("cafe")
    @Expose
    private String cafe;
    @SerializedName("line")
    @Expose
    private String line;
    @SerializedName("items")
    @Expose
    private List<ItemSend> items;

    public void setBody(String body) {
        this.body = body;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCafe(String cafe) {
        this.cafe = cafe;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setItems(List<ItemSend> items) {
        this.items = items;
    }
}
