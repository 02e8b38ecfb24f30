/*
 * Gson model of the stored members credentials. All four fields are filled from JSON, but only
 * email and refreshToken have getters, so accessToken and memberId are reached through Gson alone.
 */
package com.tf1.conso.model.gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The members-service credentials that the app saves in the account data (tf1Conso.catalina.*).
 */
public class Catalina {

    @SerializedName("accessToken")
    @Expose
    private String accessToken;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("memberId")
    @Expose
    private String memberId;
    @SerializedName("refreshToken")
    @Expose
    private String refreshToken;

    public String getEmail() {
        return email;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
