/*
 * Top-level container for a settings response: Gson fills the ads list, the popup data and the
 * nested Settings object from their JSON keys, while a separate version map is held alongside
 * them.
 */
package com.valnovex.models.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valnovex.models.HomeOffersModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelSetting {

    /**
     * Both lists start null and stay null when their key is absent, so callers must check them
     * before iterating.
     */
    @SerializedName("ads")
    @Expose
    private List<HomeOffersModel> ads = null;

    @SerializedName("appPopUp")
    @Expose
    private List<appPopUp> appPopUp = null;

    @SerializedName("popup")
    @Expose
    private Popup popup;

    private Map<String, String> restaurantsVersions = new HashMap<>();

    @SerializedName("settings")
    @Expose
    private Settings settings;

    public List<HomeOffersModel> getAds() {
        return ads;
    }

    public List<appPopUp> getAppPopUp() {
        return appPopUp;
    }

    public Popup getPopup() {
        return popup;
    }

    /**
     * Returns the live map, so any change a caller makes to it alters this object.
     */
    public Map<String, String> getRestaurantsVersions() {
        return restaurantsVersions;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setAds(List<HomeOffersModel> ads) {
        this.ads = ads;
    }

    public void setAppPopUp(List<appPopUp> appPopUp) {
        this.appPopUp = appPopUp;
    }

    public void setPopup(Popup popup) {
        this.popup = popup;
    }

    public void setRestaurantsVersions(Map<String, String> restaurantsVersions) {
        this.restaurantsVersions = restaurantsVersions;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }
}
