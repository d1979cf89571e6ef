/*
 * Holds a delivery note and an enable flag, both strings, which Gson binds to their JSON keys.
 */
package com.valnovex.models.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RushHour {

    private static final long serialVersionUID = 9198818196542741659L;

    @SerializedName("Deliver-Note")
    @Expose
    private String deliverNote;

    @SerializedName("enable")
    @Expose
    private String enable;

    ///// Getter

    public String getDeliverNote()
    {
        return deliverNote;
    }

    public String getEnable()
    {
        return enable;
    }

    //// Setter

    public void setDeliverNote( String deliverNote )
    {
        this.deliverNote = deliverNote ;
    }

    public void setEnable( String enable )
    {
        this.enable = enable ;
    }

}
