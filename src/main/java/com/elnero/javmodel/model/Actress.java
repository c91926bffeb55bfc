/*
 * A plain holder of one model's nine text values, all set once by the constructor and read through
 * getters; there are no setters, so a row does not change after it is built.
 */
package com.elnero.javmodel.model;

/**
 * One model's row; link is the photo shown for it in the grids.
 */
public class Actress extends BaseModel {

    private String id;
    private String name;
    private String born;
    private String breast;
    private String waist;
    private String hips;
    private String height;
    private String tag;
    private String link;

    public Actress(String id, String name, String born, String breast, String waist, String hips,
                   String height, String tag, String link) {
        // Arguments are stored as given, with no checks; a null stays null.
        this.id = id;
        this.name = name;
        this.born = born;
        this.breast = breast;
        this.waist = waist;
        this.hips = hips;
        this.height = height;
        this.tag = tag;
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getName; no other formatting is applied.
     */
    public String getDisplayName() {
        return name;
    }

    public String getBorn() {
        return born;
    }

    public String getBreast() {
        return breast;
    }

    public String getWaist() {
        return waist;
    }

    public String getHips() {
        return hips;
    }

    public String getHeight() {
        return height;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The link argument of the constructor, the last of the nine, returned under another name.
     */
    public String getThumbnailUrl() {
        return link;
    }
}
