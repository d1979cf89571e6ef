/*
 * Main settings block that Gson builds from the nested settings JSON object: it holds scalar
 * values plus four nested objects, AppVersions, FeatureHint, NotifyMessages and RushHour, each
 * bound by @SerializedName. Every getter returns its stored field and every setter overwrites it
 * without checks. Callers reach nested values through chained getters and must handle null for any
 * object whose key was absent.
 */
package com.valnovex.models.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Settings {

    private static final long serialVersionUID = -3403515588253148222L;

    /**
     * A nested object is null when its key is missing, so a call such as getAppVersions().getWeb()
     * throws NullPointerException in that case.
     */
    @SerializedName("appVersions")
    @Expose
    private AppVersions appVersions;

    /**
     * closeApp is an int, so an absent key yields 0, while the matching message text is null then.
     */
    @SerializedName("closeApp")
    @Expose
    private int closeApp;

    @SerializedName("closeAppMessage")
    @Expose
    private String closeAppMessage;

    /**
     * Both version values are strings, so any comparison with stored versions is done by callers
     * and nothing is parsed here.
     */
    @SerializedName("currentDataVersion")
    @Expose
    private String currentDataVersion;

    @SerializedName("currentDeliveryVersion")
    @Expose
    private String currentDeliveryVersion;

    /**
     * These three keys start with a capital letter while the Java fields do not; renaming a field
     * is harmless, but changing the annotation string breaks the mapping.
     */
    @SerializedName("FeatureHint")
    @Expose
    private FeatureHint featureHint;


    @SerializedName("FeatureSMS")
    @Expose
    private String featureSMS;

    @SerializedName("FeatureScheduleOrder")
    @Expose
    private String featureScheduleOrder;

    @SerializedName("notifyMessages")
    @Expose
    private NotifyMessages notifyMessages;

    @SerializedName("rushHour")
    @Expose
    private RushHour rushHour;

    @SerializedName("smsNumber")
    @Expose
    private  String smsNumber;

    @SerializedName("supportNumber")
    @Expose
    private  String supportNumber;

    /**
     * The notify time and its unit are separate strings, and callers are left to combine them into
     * a duration.
     */
    @SerializedName("timeToNotifyUser")
    @Expose
    private String timeToNotifyUser;

    @SerializedName("unitTimeToNotify")
    @Expose
    private String unitTimeToNotify;

    @SerializedName("updatedRestaurantId")
    @Expose
    private String updatedRestaurantId;

    private boolean forceAPIConnectionAndroid = true;

    //// Getter

    public AppVersions getAppVersions()
    {
        return appVersions;
    }

    public int getCloseApp()
    {
        return closeApp;
    }

    public String getCloseAppMessage()
    {
        return closeAppMessage;
    }

    public String getCurrentDataVersion()
    {
        return currentDataVersion;
    }

    public String getCurrentDeliveryVersion()
    {
        return currentDeliveryVersion;
    }

    public FeatureHint getFeatureHint()
    {
        return featureHint;
    }

    public String getFeatureSMS()
    {
        return featureSMS;
    }

    public String getFeatureScheduleOrder()
    {
        return featureScheduleOrder;
    }

    public NotifyMessages getNotifyMessages()
    {
        return notifyMessages;
    }

    public RushHour getRushHour()
    {
        return rushHour;
    }

    public  String getSmsNumber()
    {
        return smsNumber;
    }

    public  String getSupportNumber()
    {
        return supportNumber;
    }

    public String getTimeToNotifyUser()
    {
        return timeToNotifyUser;
    }

    public String getUnitTimeToNotify()
    {
        return unitTimeToNotify;
    }

    public String getUpdatedRestaurantId()
    {
        return updatedRestaurantId;
    }

    public boolean isForceAPIConnectionAndroid()
    {
        return forceAPIConnectionAndroid;
    }

    ////// Setter
    public void setAppVersions( AppVersions appVersions )
    {
        this.appVersions = appVersions ;
    }


    public void setCloseApp( int  closeApp )
    {
        this.closeApp = closeApp ;
    }

    public void setCloseAppMessage( String  closeAppMessage )
    {
        this.closeAppMessage = closeAppMessage ;
    }

    public void setCurrentDataVersion( String  currentDataVersion )
    {
        this.currentDataVersion = currentDataVersion ;
    }

    public void setCurrentDeliveryVersion( String  currentDeliveryVersion )
    {
        this.currentDeliveryVersion = currentDeliveryVersion ;
    }

    public void setFeatureHint( FeatureHint featureHint )
    {
        this.featureHint = featureHint ;
    }

    public void setFeatureSMS( String featureSMS )
    {
        this.featureSMS = featureSMS ;
    }

    public void setFeatureScheduleOrder( String featureScheduleOrder )
    {
        this.featureScheduleOrder = featureScheduleOrder ;
    }

    public void setForceAPIConnectionAndroid( boolean forceAPIConnectionAndroid )
    {
        this.forceAPIConnectionAndroid = forceAPIConnectionAndroid ;
    }

    public void setNotifyMessages( NotifyMessages notifyMessages )
    {
        this.notifyMessages = notifyMessages ;
    }

    public void setRushHour( RushHour rushHour )
    {
        this.rushHour = rushHour ;
    }

    public void setSmsNumber( String smsNumber)
    {
        this.smsNumber = smsNumber ;
    }

    public void setSupportNumber( String supportNumber)
    {
        this.supportNumber = supportNumber ;
    }

    public void setTimeToNotifyUser( String timeToNotifyUser)
    {
        this.timeToNotifyUser = timeToNotifyUser ;
    }

    public void setUnitTimeToNotify( String unitTimeToNotify )
    {
        this.unitTimeToNotify = unitTimeToNotify ;
    }

    public void setUpdatedRestaurantId( String updatedRestaurantId)
    {
        this.updatedRestaurantId = updatedRestaurantId ;
    }

}
