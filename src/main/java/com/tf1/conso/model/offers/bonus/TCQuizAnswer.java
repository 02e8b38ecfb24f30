/*
 * Read-only Gson model of a quiz answer with no setters; id is a primitive int, so a missing id
 * reads as 0.
 */
package com.tf1.conso.model.offers.bonus;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer of a quiz.
 */
public class TCQuizAnswer implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("answer")
    private String answer;

    public int getId() {
        return this.id;
    }

    public String getAnswer() {
        return this.answer;
    }
}
