/*
 * Read-only Gson model of four credentials; each SerializedName is the key Gson reads into that
 * field. Absent keys leave null, and every field is a String, member_id included.
 */
package com.tf1.conso.model.login;

import com.google.gson.annotations.SerializedName;

/**
 * Credentials handed back by the Facebook connect page, one per query parameter.
 */
public class TCLogin {

    @SerializedName("member_id")
    private String mMemberId;

    @SerializedName("member_token")
    private String mMemberToken;

    @SerializedName("uid")
    private String mUid;

    @SerializedName("refresh_token")
    private String mRefreshToken;

    public String getMemberId() {
        return mMemberId;
    }

    public String getMemberToken() {
        return mMemberToken;
    }

    public String getUid() {
        return mUid;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
