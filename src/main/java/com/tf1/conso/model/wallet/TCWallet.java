/*
 * Sorts wallet entries into five status lists (validated, refused, to be paid, paid and pending)
 * as Gson reads them, and merges three of those lists into the refunds still in progress.
 */
package com.tf1.conso.model.wallet;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TCWallet {

    @SerializedName("validated")
    private ArrayList<TCItem> mValidated = new ArrayList<>();
    @SerializedName("refused")
    private ArrayList<TCItem> mRefused = new ArrayList<>();
    @SerializedName("to_be_paid")
    private ArrayList<TCItem> mToBePaid = new ArrayList<>();
    @SerializedName("paid")
    private ArrayList<TCItem> mPaid = new ArrayList<>();
    @SerializedName("pending")
    private ArrayList<TCItem> mPending = new ArrayList<>();

    public ArrayList<TCItem> getValidated() {
        return mValidated;
    }

    public void setValidated(ArrayList<TCItem> validated) {
        this.mValidated = validated;
    }

    public ArrayList<TCItem> getRefused() {
        return mRefused;
    }

    public void setRefused(ArrayList<TCItem> refused) {
        this.mRefused = refused;
    }

    public ArrayList<TCItem> getToBePaid() {
        return mToBePaid;
    }

    public void setToBePaid(ArrayList<TCItem> toBePaid) {
        this.mToBePaid = toBePaid;
    }

    public ArrayList<TCItem> getPaid() {
        return mPaid;
    }

    public void setPaid(ArrayList<TCItem> paid) {
        this.mPaid = paid;
    }

    public ArrayList<TCItem> getPending() {
        return mPending;
    }

    /**
     * Marks each pending entry with setIsPending(true) before storing the list, so entries stay
     * distinguishable after merging. Gson fills mPending by reflection without calling this
     * setter, so entries loaded from JSON stay unmarked until this is called.
     */
    public void setPending(ArrayList<TCItem> pending) {
        if (pending != null){
            for (TCItem cell : pending)
                cell.setIsPending(true);
        }
        this.mPending = pending;
    }

    /**
     * Builds a fresh list of validated, then to-be-paid, then pending entries, leaving out refused
     * and paid; with 2, 1 and 3 entries the result has 6, validated first. All three lists must be
     * non-null, since addAll throws on null.
     */
    public ArrayList<TCItem> getCurrentRefund() {
        ArrayList<TCItem> pending = new ArrayList<>();
        pending.addAll(mValidated);
        pending.addAll(mToBePaid);
        pending.addAll(mPending);
        return pending;
    }

    @Override
    public String toString() {
        return "TCWallet{" +
                "mValidated=" + mValidated +
                ", mRefused=" + mRefused +
                ", mToBePaid=" + mToBePaid +
                ", mPaid=" + mPaid +
                ", mPending=" + mPending +
                '}';
    }
}
