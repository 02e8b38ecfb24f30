package com.tf1.conso.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the members authentication: the tokens and the member id.
 */
public class AuthenticationResponse {

    @SerializedName("access_token")
    private String mAccessToken;

    @SerializedName("refresh_token")
    private String mRefreshToken;

    @SerializedName("id")
    private int mId;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public int getId() {
        return mId;
    }
}
