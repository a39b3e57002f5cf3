/*
 * Gson model of one advertisement: an image value and a link value, both read-only once parsed.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

public class Advertisment {

    @SerializedName("Img")
    private String img;
    @SerializedName("Link")
    private String link;

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }
}
