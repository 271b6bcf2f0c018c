package com.miribex.video.model;

import java.util.Date;

/**
 * One file of the download folder: its name, its path, when it was last modified and its size in
 * KB.
 */
public class ItemViewDownloaded {
    private String title;
    private String link;
    private Date pubDate;
    private float size;

    public ItemViewDownloaded(String title, String link, Date pubDate, float size) {
        this.title = title;
        this.link = link;
        this.pubDate = pubDate;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public float getSize() {
        return size;
    }
}
