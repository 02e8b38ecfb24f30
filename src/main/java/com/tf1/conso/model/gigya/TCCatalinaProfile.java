/*
 * Gson model of a members-service profile. Every field is a reference type, Integer and Boolean
 * rather than int and boolean, so a field that was never set stays null, and Gson by default
 * leaves null fields out when serializing; a body thus carries only the fields set. Name,
 * birthday, gender, postcode and both opt-ins have setters; email, city, street and the bank and
 * PayPal details only have getters.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.SerializedName;

/**
 * A member's profile on the members service: read whole, patched with the fields that are set.
 */
public class TCCatalinaProfile {

    @SerializedName("email")
    private String email;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;
    /**
     * Kept as a String in whatever format the service sends; nothing here parses or checks it.
     */
    @SerializedName("birthday")
    private String birthday;
    /**
     * Integer rather than int so that an unset gender is null and left out of the JSON body
     * instead of being sent as 0.
     */
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("postcode")
    private String postcode;
    @SerializedName("city")
    private String city;
    @SerializedName("street")
    private String street;
    @SerializedName("street_bis")
    private String streetBis;
    /**
     * Boolean for the same reason: an explicit false is sent, while null is omitted.
     */
    @SerializedName("news_optin")
    private Boolean newsOptin;
    @SerializedName("news_optin_partners")
    private Boolean newsOptinPartners;
    /**
     * The bank and PayPal fields have only getters, so this class never changes them before they
     * are sent back.
     */
    @SerializedName("bank_bic")
    private String bankBic;
    @SerializedName("bank_iban")
    private String bankIban;
    @SerializedName("beneficiary")
    private String beneficiary;
    @SerializedName("paypal_id")
    private String paypalId;

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetBis() {
        return streetBis;
    }

    public Boolean getNewsOptin() {
        return newsOptin;
    }

    public void setNewsOptin(Boolean newsOptin) {
        this.newsOptin = newsOptin;
    }

    public Boolean getNewsOptinPartners() {
        return newsOptinPartners;
    }

    public void setNewsOptinPartners(Boolean newsOptinPartners) {
        this.newsOptinPartners = newsOptinPartners;
    }

    public String getBankBic() {
        return bankBic;
    }

    public String getBankIban() {
        return bankIban;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public String getPaypalId() {
        return paypalId;
    }
}
