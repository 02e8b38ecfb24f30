/*
 * Read-only Gson model of a postal address; each field carries @Expose, which only matters to a
 * Gson built with excludeFieldsWithoutExposeAnnotation. A missing key leaves its field null.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Postal address kept in the account data.
 */
public class Address {

    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("streetBis")
    @Expose
    private String streetBis;
    @SerializedName("city")
    @Expose
    private String city;

    public String getCountry() {
        return country;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetBis() {
        return streetBis;
    }

    public String getCity() {
        return city;
    }
}
