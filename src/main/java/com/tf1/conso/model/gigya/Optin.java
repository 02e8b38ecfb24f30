/*
 * Gson model of two consent flags, group and partner, as boxed Booleans that stay null when the
 * JSON omits them.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Optin {

    @SerializedName("group")
    @Expose
    private Boolean group;
    @SerializedName("partner")
    @Expose
    private Boolean partner;

    public Boolean getGroup() {
        return group;
    }

    public void setGroup(Boolean group) {
        this.group = group;
    }

    public Boolean getPartner() {
        return partner;
    }

    public void setPartner(Boolean partner) {
        this.partner = partner;
    }

}
