/*
 * Gson model for one receipt reward: its numeric reward id and the scanned UPC string.
 */
package com.tf1.conso.model.receipt;

import com.google.gson.annotations.SerializedName;

public class TCReward {

    @SerializedName("reward_id")
    private int mRewardId;
    @SerializedName("scanned_upc")
    private String mScannedUpc;

    public int getRewardId() {
        return mRewardId;
    }

    public void setRewardId(int rewardId) {
        this.mRewardId = rewardId;
    }

    public String getScannedUpc() {
        return mScannedUpc;
    }

    public void setScannedUpc(String scannedUpc) {
        this.mScannedUpc = scannedUpc;
    }

    @Override
    public String toString() {
        return "TCReward{" +
                "mRewardId=" + mRewardId +
                ", mScannedUpc='" + mScannedUpc + '\'' +
                '}';
    }
}
