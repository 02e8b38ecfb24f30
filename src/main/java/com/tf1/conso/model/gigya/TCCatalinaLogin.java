package com.tf1.conso.model.gigya;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the members authentication: the tokens and the member id.
 */
public class TCCatalinaLogin {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("id")
    private int id;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getId() {
        return id;
    }
}
