/*
 * Carries on/off flags and message texts for three screens, which Gson binds to capitalized JSON
 * keys through @SerializedName while the Java fields stay lower camel case. Each getter or setter
 * reads or writes one field with no check or conversion.
 */
package com.valnovex.models.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeatureHint {


    private static final long serialVersionUID = -2439186020162781406L;

    /**
     * The enable flags are kept as strings, not booleans, so callers compare the text themselves;
     * a missing key leaves the field null.
     */
    @SerializedName("ExecuteOrderPageEnable")
    @Expose
    private String executeOrderPageEnable;

    /**
     * Each Msg field pairs with the Enable field above it for the same screen, and it is also null
     * when its key is absent.
     */
    @SerializedName("ExecuteOrderPageMsg")
    @Expose
    private String executeOrderPageMsg;

    @SerializedName("MainPageEnable")
    @Expose
    private String mainPageEnable;

    @SerializedName("MainPageMsg")
    @Expose
    private String mainPageMsg;

    @SerializedName("ThanksPageEnable")
    @Expose
    private String thanksPageEnable;

    @SerializedName("ThanksPageMsg")
    @Expose
    private String thanksPageMsg;


    /// Getter

    public String getExecuteOrderPageEnable()
    {
        return executeOrderPageEnable;
    }

    public String getExecuteOrderPageMsg()
    {
        return executeOrderPageMsg;
    }

    public String getMainPageEnable()
    {
        return mainPageEnable;
    }

    public String getMainPageMsg()
    {
        return mainPageMsg;
    }

    public String getThanksPageEnable()
    {
        return thanksPageEnable;
    }

    public String getThanksPageMsg()
    {
        return thanksPageMsg;
    }

    ///// Setter

    public void setExecuteOrderPageEnable( String executeOrderPageEnable )
    {
        // Setters store the reference as given, including null, with no check against the paired
        // flag.
        this.executeOrderPageEnable = executeOrderPageEnable ;
    }

    public void setExecuteOrderPageMsg( String executeOrderPageMsg )
    {
        this.executeOrderPageMsg = executeOrderPageMsg ;
    }

    public void setMainPageEnable( String mainPageEnable )
    {
        this.mainPageEnable = mainPageEnable ;
    }

    public void setMainPageMsg( String mainPageMsg )
    {
        this.mainPageMsg = mainPageMsg ;
    }

    public void setThanksPageEnable( String thanksPageEnable )
    {
        this.thanksPageEnable = thanksPageEnable ;
    }

    public void setThanksPageMsg( String thanksPageMsg )
    {
        this.thanksPageMsg = thanksPageMsg ;
    }
}
