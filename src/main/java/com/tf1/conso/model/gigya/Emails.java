/*
 * Gson model of two email lists, both null until set or read from JSON.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Emails {

    @SerializedName("unverified")
    @Expose
    private List<String> unverified = null;
    /**
     * Typed as Object, so Gson fills it with its default mapping, such as maps for JSON objects.
     */
    @SerializedName("verified")
    @Expose
    private List<Object> verified = null;

    public List<String> getUnverified() {
        return unverified;
    }

    public void setUnverified(List<String> unverified) {
        this.unverified = unverified;
    }

    public List<Object> getVerified() {
        return verified;
    }

    public void setVerified(List<Object> verified) {
        this.verified = verified;
    }

}
