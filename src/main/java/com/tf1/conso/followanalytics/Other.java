/*
 * Gson model whose only field, under the JSON key "FA", holds an FA object.
 */
package com.tf1.conso.followanalytics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Other {

    @SerializedName("FA")
    @Expose
    private FA fA;

    public FA getFA() {
        return fA;
    }

    public void setFA(FA fA) {
        this.fA = fA;
    }

}
