/*
 * Gson model of one subscription state: whether subscribed and when.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubOptins {

    @SerializedName("subscribed")
    @Expose
    private Boolean subscribed;
    /**
     * Kept as the raw JSON string; nothing here parses or checks its format.
     */
    @SerializedName("subscribedAt")
    @Expose
    private String subscribedAt;

    public Boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getSubscribedAt() {
        return subscribedAt;
    }

    public void setSubscribedAt(String subscribedAt) {
        this.subscribedAt = subscribedAt;
    }

}
