/*
 * Gson model of an attachment with id, title and a live flag, plus a local uri that never passes
 * through JSON.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

public class NewsAttachment {

    @SerializedName("Id")
    private String id;
    @SerializedName("Title")
    private String title;
    /**
     * True when the IsLive key is absent.
     */
    @SerializedName("IsLive")
    private boolean live = true;
    /**
     * Marked transient, so Gson neither reads nor writes it; it only holds a value set in code.
     */
    private transient String uri;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
