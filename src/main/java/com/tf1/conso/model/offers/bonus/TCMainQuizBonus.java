/*
 * Holds one quiz bonus that Gson reads from JSON: an id, a title, a picture URL, a question and
 * its answers. It is Serializable so the whole object can be passed along, and its getters reshape
 * the text for display.
 */
package com.tf1.conso.model.offers.bonus;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TCMainQuizBonus implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("main_picture_url")
    private String mainPictureUrl;
    @SerializedName("question")
    private String question;
    @SerializedName("answers")
    private ArrayList<TCQuizAnswer> answers = new ArrayList<>();

    public String getId() {
        return this.id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        // An empty or null title reads as an empty string; any other title is upper-cased with the
        // default locale.
        return TextUtils.isEmpty(this.title) ? "" : this.title.toUpperCase();
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainPictureUrl() {
        // An empty or null URL falls back to the literal "http", so this never returns null.
        return TextUtils.isEmpty(this.mainPictureUrl) ? "http" : this.mainPictureUrl;
    }
    public void setMainPictureUrl(String mainPictureUrl) {
        this.mainPictureUrl = mainPictureUrl;
    }

    public String getQuestion() {
        // Only the first character is capitalised, so "which one?" becomes "Which one?"; an empty
        // or null question is returned unchanged.
        return TextUtils.isEmpty(this.question) ? this.question : this.question.substring(0,1).toUpperCase() + this.question.substring(1);
    }
    public void setQuestion(String question) {
        this.question = question;
    }

    public ArrayList<TCQuizAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<TCQuizAnswer> answers) {
        this.answers = answers;
    }
}
