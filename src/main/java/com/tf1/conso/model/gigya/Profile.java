/*
 * Read-only Gson model of an account profile. The birth fields are Integer, so an absent value
 * stays null, while gender is a primitive int that reads 0 when absent; callers must tell 0 apart
 * from 1 and 2.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a Gigya account profile. Gender is 1 for a man and 2 for a woman, as the members
 * service counts it.
 */
public class Profile {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("zip")
    @Expose
    private String zip;
    @SerializedName("gender")
    @Expose
    private int gender;
    /**
     * Check these for null before unboxing; unboxing a null Integer throws NullPointerException.
     */
    @SerializedName("birthYear")
    @Expose
    private Integer birthYear;
    @SerializedName("birthMonth")
    @Expose
    private Integer birthMonth;
    @SerializedName("birthDay")
    @Expose
    private Integer birthDay;
    @SerializedName("country")
    @Expose
    private String country;
    /**
     * A single String here, unlike the structured Address class of this package.
     */
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    /**
     * The JSON key is lowercase "hometown" while the field is homeTown; SerializedName maps one to
     * the other.
     */
    @SerializedName("hometown")
    @Expose
    private String homeTown;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getZip() {
        return zip;
    }

    public int getGender() {
        return gender;
    }

    public Integer getBirthYear() {
        return birthYear;
    }

    public Integer getBirthMonth() {
        return birthMonth;
    }

    public Integer getBirthDay() {
        return birthDay;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getHomeTown() {
        return homeTown;
    }
}
