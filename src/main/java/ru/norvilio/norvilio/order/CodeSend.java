package ru.norvilio.norvilio.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body with a single "body" key: the user's body sent to ask for the registration result.
 */
public class CodeSend {
    @SerializedName("body")
    @Expose
    private String body;

    public void setBody(String body) {
        this.body = body;
    }
}
