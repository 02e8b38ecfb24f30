/*
 * Read-only Gson model of an account reply; every field is @Expose and has no setter, so values
 * come only from parsing. errorCode is a primitive int, so a reply without it reads as 0. The
 * emails and requestParams objects are parsed but have no getters here.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a Gigya account: a screen-set event's "response" and accounts.getAccountInfo's data.
 */
public class GigyaResponse {

    @SerializedName("errorCode")
    @Expose
    private int errorCode;
    @SerializedName("UID")
    @Expose
    private String uID;
    @SerializedName("UIDSignature")
    @Expose
    private String uidSignature;
    /**
     * Kept as a String exactly as it arrives; nothing here parses it into a number or a date.
     */
    @SerializedName("signatureTimestamp")
    @Expose
    private String signatureTimeStamp;
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("profile")
    @Expose
    private Profile profile;
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("emails")
    @Expose
    private Emails emails;
    @SerializedName("requestParams")
    @Expose
    private RequestParams requestParams;

    public int getErrorCode() {
        return errorCode;
    }

    public String getUID() {
        return uID;
    }

    public String getUidSignature() {
        return uidSignature;
    }

    public String getSignatureTimeStamp() {
        return signatureTimeStamp;
    }

    public String getCreated() {
        return created;
    }

    public Profile getProfile() {
        return profile;
    }

    public Data getData() {
        return data;
    }
}
