/*
 * Gson model of a push payload whose only mapped field is the Aps object under the JSON key "aps".
 */
package com.tf1.conso.followanalytics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TCFollowPushData {

    @SerializedName("aps")
    @Expose
    private Aps aps;

    public Aps getAps() {
        return aps;
    }

    public void setAps(Aps aps) {
        this.aps = aps;
    }

}
