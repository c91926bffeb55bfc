/*
 * A photo's title and image URL, set in the constructor and only read after that through the two
 * getters.
 */
package com.elnero.javmodel.model;

public class PhotoItem extends BaseModel {

    private String title;
    private String url;

    public PhotoItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
