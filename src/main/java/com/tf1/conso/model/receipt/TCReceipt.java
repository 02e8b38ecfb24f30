/*
 * Plain Gson model pairing a receipt's snapshot strings with its rewards. Both lists stay null
 * when their keys are missing, and unlike the wallet TCReceipt of the same name it is not
 * Parcelable.
 */
package com.tf1.conso.model.receipt;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TCReceipt {

    @SerializedName("snapshots")
    private List<String> mSnapshots = null;
    @SerializedName("rewards")
    private List<TCReward> mRewards = null;


    public List<String> getSnapshots() {
        return mSnapshots;
    }

    public void setSnapshots(List<String> snapshots) {
        this.mSnapshots = snapshots;
    }

    public List<TCReward> getRewards() {
        return mRewards;
    }

    public void setRewards(List<TCReward> rewards) {
        this.mRewards = rewards;
    }

    @Override
    public String toString() {
        return "\nTCReceipt{" +
                "mSnapshots=" + mSnapshots +
                ", mRewards=" + mRewards +
                '}';
    }
}
