/*
 * Mutable bean for one offer: image, restaurant image and name, title, user name, an index and a
 * loaded flag. Every getter returns the stored value and every setter overwrites it, with no link
 * between the fields.
 */
package com.valnovex.models;

/**
 * Fields other than isLoaded are package-private, so classes in com.valnovex.models can write them
 * without the setters.
 */
public class ModelOffers {

    String image;
    String resturantImage;
    String resturantName;
    String title;
    String userName;
    /**
     * Defaults to 0 until setIndex is called, and nothing in the class checks its range.
     */
    int index = 0;
    /**
     * Starts false. isLoaded() reports it and setLoaded is the only method here that changes it.
     */
    private boolean isLoaded = false;

    public String getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    public String getResturantImage() {
        return resturantImage;
    }

    public String getResturantName() {
        return resturantName;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLoaded(boolean loaded) {
        this.isLoaded = loaded;
    }

    public void setResturantImage(String resturantImage) {
        this.resturantImage = resturantImage;
    }

    public void setResturantName(String resturantName) {
        this.resturantName = resturantName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
