package com.tf1.conso.model.offers.bonus;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Video bonus: the YouTube video to watch to the end.
 */
public class TCMainVideoBonus implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("youtube_id")
    private String youtubeId;

    public int getId() {
        return this.id;
    }

    public String getYoutubeId() {
        return this.youtubeId;
    }
}
