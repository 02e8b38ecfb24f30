/*
 * Gson model pairing group and partner consent, each as a SubOptins with its subscribed flag and
 * time, unlike the plain booleans in Optin.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Optins {

    @SerializedName("partner")
    @Expose
    private SubOptins partner;
    @SerializedName("group")
    @Expose
    private SubOptins group;

    public SubOptins getGroup() {
        return group;
    }

    public void setGroup(SubOptins group) {
        this.group = group;
    }

    public SubOptins getPartner() {
        return partner;
    }

    public void setPartner(SubOptins partner) {
        this.partner = partner;
    }

}
