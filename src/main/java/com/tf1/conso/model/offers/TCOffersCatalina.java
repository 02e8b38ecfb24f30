/*
 * Holds one page of offer items as Gson parses it, together with the total item count, the page
 * number and the page size.
 */
package com.tf1.conso.model.offers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TCOffersCatalina {

    @SerializedName("items")
    private List<TCItem> mItems = null;

    /**
     * Starts at 0, so a response without "total" still yields a count, whereas mPage and mPerPage
     * stay null when absent and must be checked before unboxing.
     */
    @SerializedName("total")
    private Integer mTotal = 0;

    @SerializedName("page")
    private Integer mPage;

    @SerializedName("per_page")
    private Integer mPerPage;


    @Override
    public String toString() {
        return "TCOffersCatalina{" +
                "mItems=" + mItems +
                ", mTotal=" + mTotal +
                ", mPage=" + mPage +
                ", mPerPage=" + mPerPage +
                '}';
    }

    public List<TCItem> getItems() {
        return mItems;
    }

    public void setItems(List<TCItem> items) {
        this.mItems = items;
    }

    public Integer getTotal() {
        return mTotal;
    }

    public void setTotal(Integer total) {
        this.mTotal = total;
    }

    public Integer getPage() {
        return mPage;
    }

    public void setPage(Integer page) {
        this.mPage = page;
    }

    public Integer getPerPage() {
        return mPerPage;
    }

    public void setPerPage(Integer perPage) {
        this.mPerPage = perPage;
    }
}
