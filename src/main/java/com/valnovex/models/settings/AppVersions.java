/*
 * Holds per-platform version values that Gson reads from JSON, with each field bound to its key by
 * @SerializedName; the getters and setters expose them.
 */
package com.valnovex.models.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersions {
    private static final long serialVersionUID = -2026128574153041576L;

    @SerializedName("android")
    @Expose
    private String android;

    @SerializedName("ios")
    @Expose
    private String ios;

    /**
     * Unlike the two string versions, web is an int, so a missing key leaves 0 and the JSON value
     * must be numeric.
     */
    @SerializedName("web")
    @Expose
    private int web;


    /// Getters

    public String getAndroid()
    {
        return android;
    }

    public String getIos()
    {
        return ios;
    }

    public int getWeb()
    {
        return web;
    }

    /// Setters

    public void setAndroid(String android )
    {
        this.android  = android;
    }

    public void setIos(String ios )
    {
        this.ios  = ios;
    }

    public void setWeb(int web )
    {
        this.web  = web;
    }
}
