/*
 * Gson wrapper around the single "catalina" JSON object, with only a get/set pair.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tf1Conso {

    @SerializedName("catalina")
    @Expose
    private Catalina catalina;

    public Catalina getCatalina() {
        return catalina;
    }

    public void setCatalina(Catalina catalina) {
        this.catalina = catalina;
    }

}
