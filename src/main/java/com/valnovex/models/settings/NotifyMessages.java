/*
 * Groups notification settings: three From/To integer pairs with one message each, plus a global
 * enable flag and two more texts, all read by Gson from camel-case keys. Getters and setters pass
 * values through unchanged, so nothing here keeps a From before or below its To.
 */
package com.valnovex.models.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotifyMessages {

    private static final long serialVersionUID = 959868354767462695L;

    /**
     * Each From and To is an int, so an absent key leaves 0, and a pair of 0 and 0 cannot be told
     * apart from unset values.
     */
    @SerializedName("breakfastFrom")
    @Expose
    private int breakfastFrom;

    /**
     * Message texts stay null when they are missing from the JSON.
     */
    @SerializedName("breakfastLeftAppMsg")
    @Expose
    private String breakfastLeftAppMsg;

    @SerializedName("breakfastTo")
    @Expose
    private int breakfastTo;

    @SerializedName("dinnerFrom")
    @Expose
    private int dinnerFrom;

    @SerializedName("dinnerLeftAppMsg")
    @Expose
    private String dinnerLeftAppMsg;

    @SerializedName("dinnerTo")
    @Expose
    private int dinnerTo;

    /**
     * The enable switch arrives as a string rather than a boolean, and callers are left to
     * interpret it.
     */
    @SerializedName("enableNotification")
    @Expose
    private String enableNotification;

    /**
     * itemsInTheCart and leftTheApp are plain texts with no time window attached, unlike the three
     * grouped messages.
     */
    @SerializedName("itemsInTheCart")
    @Expose
    private String itemsInTheCart;

    /**
     * The launch fields follow the same From, message and To layout as the breakfast and dinner
     * groups.
     */
    @SerializedName("launchFrom")
    @Expose
    private int launchFrom;

    @SerializedName("launchLeftAppMsg")
    @Expose
    private String launchLeftAppMsg;

    @SerializedName("launchTo")
    @Expose
    private int launchTo;

    @SerializedName("leftTheApp")
    @Expose
    private String leftTheApp;

   /// Getter

    public int getBreakfastFrom()
    {
        return breakfastFrom;
    }

    public String getBreakfastLeftAppMsg()
    {
        return breakfastLeftAppMsg;
    }

    public int getBreakfastTo()
    {
        return breakfastTo;
    }

    public int getDinnerFrom()
    {
        return dinnerFrom;
    }

    public String getDinnerLeftAppMsg()
    {
        return dinnerLeftAppMsg;
    }

    public int getDinnerTo()
    {
        return dinnerTo;
    }

    public String getEnableNotification()
    {
        return enableNotification;
    }

    public String getItemsInTheCart()
    {
        return itemsInTheCart;
    }

    public int getLaunchFrom()
    {
        return launchFrom;
    }

    public String getLaunchLeftAppMsg()
    {
        return launchLeftAppMsg;
    }

    public int getLaunchTo()
    {
        return launchTo;
    }

    public String getLeftTheApp()
    {
        return leftTheApp;
    }

    //// Setter

    public void setBreakfastFrom( int breakfastFrom )
    {
        // Setters accept any int, including a negative value or a From greater than its To, with
        // no validation.
        this.breakfastFrom = breakfastFrom ;
    }

    public void setBreakfastLeftAppMsg( String breakfastLeftAppMsg )
    {
        this.breakfastLeftAppMsg = breakfastLeftAppMsg ;
    }

    public void setBreakfastTo( int breakfastTo )
    {
        this.breakfastTo = breakfastTo ;
    }

    public void setDinnerFrom( int dinnerFrom )
    {
        this.dinnerFrom = dinnerFrom ;
    }

    public void setDinnerLeftAppMsg( String dinnerLeftAppMsg )
    {
        this.dinnerLeftAppMsg = dinnerLeftAppMsg ;
    }

    public void setDinnerTo( int dinnerTo )
    {
        this.dinnerTo = dinnerTo ;
    }

    public void setEnableNotification( String enableNotification )
    {
        this.enableNotification = enableNotification ;
    }

    public void setItemsInTheCart( String itemsInTheCart )
    {
        this.itemsInTheCart = itemsInTheCart ;
    }

    public void setLaunchFrom( int launchFrom )
    {
        this.launchFrom = launchFrom ;
    }

    public void setLaunchLeftAppMsg( String launchLeftAppMsg )
    {
        this.launchLeftAppMsg = launchLeftAppMsg ;
    }

    public void setLaunchTo( int launchTo )
    {
        this.launchTo = launchTo ;
    }

    public void setLeftTheApp( String leftTheApp )
    {
        this.leftTheApp = leftTheApp ;
    }


}
