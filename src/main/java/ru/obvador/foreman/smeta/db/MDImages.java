/*
 * Carries one image entry as a serializable, read-only value: an id, a long date value, raw image
 * bytes, a url string and the id of the record it belongs to.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDImages implements Serializable {

    private long id;
    private long date;
    private String items;
    private String text;
    private byte[] img;
    private String url;
    private long name_id;

    /**
     * Sets every field it takes, and no setters exist, so these values stay fixed after
     * construction.
     */
    public MDImages(long id, long date, byte[] img, String url, long name_id) {
        this.id = id;
        this.date = date;
        this.img = img;
        this.url = url;
        this.name_id = name_id;
    }

    public long getID() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getItems() {
        return items;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getImg() {
        return img;
    }

    public long getNameId() {return name_id;}


}
