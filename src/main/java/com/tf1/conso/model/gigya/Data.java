/*
 * Gson model for a data block grouping consent flags, an address, subscribe and terms booleans and
 * a nested tf1Conso object, with plain get/set pairs only.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    /**
     * Both the "optins" and "optin" keys are mapped: optins carries group and partner SubOptins
     * with subscription status, optin only plain group and partner booleans.
     */
    @SerializedName("optins")
    @Expose
    private Optins optins;
    @SerializedName("optin")
    @Expose
    private Optin optin;
    @SerializedName("address")
    @Expose
    private Address address;
    /**
     * Boxed Boolean, so a key absent from the JSON leaves null rather than false.
     */
    @SerializedName("subscribe")
    @Expose
    private Boolean subscribe;
    @SerializedName("terms")
    @Expose
    private Boolean terms;
    @SerializedName("tf1Conso")
    @Expose
    private Tf1Conso tf1Conso;
    @SerializedName("hashEmail")
    private String hashEmail;

    public Optins getOptins() {
        return optins;
    }

    public void setOptins(Optins optins) {
        this.optins = optins;
    }

    public Optin getOptin() {
        return optin;
    }

    public void setOptin(Optin optin) {
        this.optin = optin;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Boolean getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(Boolean subscribe) {
        this.subscribe = subscribe;
    }

    public Boolean getTerms() {
        return terms;
    }

    public void setTerms(Boolean terms) {
        this.terms = terms;
    }

    public Tf1Conso getTf1Conso() {
        return tf1Conso;
    }

    public void setTf1Conso(Tf1Conso tf1Conso) {
        this.tf1Conso = tf1Conso;
    }

    public String getHashEmail() {
        return hashEmail;
    }

    public void setHashEmail(String hashEmail) {
        this.hashEmail = hashEmail;
    }

}
