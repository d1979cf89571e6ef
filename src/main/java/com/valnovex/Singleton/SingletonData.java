/*
 * Keeps app-wide state in one lazily created object: settings values such as feature switches,
 * notification timing, meal-window bounds, left-the-app messages and page hint messages, plus
 * session flags like open, paid, busy and rush hour, the home offer list and selected cuisines.
 * applySettings copies a loaded settings model into most of these fields in one pass. Everything
 * else is read and written through single getters and setters, starting from the defaults written
 * on the fields.
 */
package com.valnovex.Singleton;

import com.valnovex.models.HomeOffersModel;
import com.valnovex.models.settings.FeatureHint;
import com.valnovex.models.settings.ModelSetting;
import com.valnovex.models.settings.NotifyMessages;
import com.valnovex.models.settings.Settings;

import java.util.ArrayList;

/**
 * All state sits in instance fields of one object, so callers of getInstance share the same
 * values.
 */
public class SingletonData {



    /**
     * Private, so the only instance comes from getInstance; the offer list starts empty.
     */
    private SingletonData() {
        homeOffers = new ArrayList<HomeOffersModel>();
    }

    /**
     * Created on the first getInstance call, without locking, and kept from then on.
     */
    private static SingletonData instance;
    /**
     * Public, so it can be changed directly as well as through setSelectedOffer; starts empty.
     */
    public String selectedOffer = "";
    ArrayList<HomeOffersModel> homeOffers;

    public static SingletonData getInstance(){
        if(instance == null){
            instance = new SingletonData();
        }
        return instance;
    }


    /**
     * Returned as the raw string, default "1"; read it together with getUnitTimeToNotify, default
     * "s".
     */
    public String getTimeToNotifyUser() {
        return timeToNotifyUser;
    }

    public void setTimeToNotifyUser(String timeToNotifyUser) {
        this.timeToNotifyUser = timeToNotifyUser;
    }

    public String getSelectedOffer() {
        return selectedOffer;
    }

    public void setSelectedOffer(String selectedOffer) {
        this.selectedOffer = selectedOffer;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void clearStatus(String uid) {
    }

    public String getUnitTimeToNotify() {
        return unitTimeToNotify;
    }

    public void setUnitTimeToNotify(String unitTimeToNotify) {
        this.unitTimeToNotify = unitTimeToNotify;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isOpenCartPending() {
        return openCartPending;
    }

    /**
     * Defaults to false; only setAllowGuest changes it.
     */
    public boolean allowGuest() {
        return allowGuest;
    }

    public boolean isOpenOffersPending() {
        return openOffersPending;
    }

    public boolean isRestaurantsShuffled() {
        return restaurantsShuffled;
    }

    public boolean isRushHour() {
        return rushHour;
    }

    public boolean isBusy() {
        return isBusy;
    }


    /**
     * Assigns a new list instead of clearing the old one, so a reference to the previous list
     * keeps its elements.
     */
    public void resetHomeOffers() {
        homeOffers = new ArrayList<HomeOffersModel>();
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    private ArrayList<String> selectedCuisines = new ArrayList<>();

    /**
     * Appends without checking, so adding the same cuisine twice stores it twice.
     */
    public void addSelectedCuisine(String cuisine){
        selectedCuisines.add(cuisine);
    }

    /**
     * Fallback notification texts, kept until applySettings or the setters replace them.
     */
    String defaultMessage = "لماذا غادرت التطبيق ، يوجد الكثير من المطاعم ال...";
    String breakfastLeftAppMsg = "لماذا غادرت التطبيق ، يوجد الكثير من المطاعم ال...";
    String dinnerLeftAppMsg = "لماذا غادرت التطبيق ، يوجد الكثير من المطاعم ال...";
    String launchLeftAppMsg = "لماذا غادرت التطبيق ، يوجد الكثير من المطاعم ال...";
    String timeToNotifyUser = "1";
    /**
     * Notifications start enabled and open-cart starts off; applySettings sets
     * notificationsEnabled from a string flag.
     */
    private boolean openCartPending = false;
    private boolean allowGuest = false;
    private boolean notificationsEnabled = true;
    /**
     * Default window bounds: breakfast 6 to 14, launch 14 to 18, dinner 18 to 18; applySettings
     * replaces all six.
     */
    private long breakfastFrom = 6;
    private long breakfastTo = 14;
    private long launchFrom = 14;
    private long launchTo = 18;
    private long dinnerFrom = 18;
    private long dinnerTo = 18;
    /**
     * String defaults; applySettings also replaces unitTimeToNotify, while buildNumber, the update
     * texts and lastRatedOrderId change only through their setters.
     */
    private String unitTimeToNotify = "s";
    private String buildNumber = "1";
    private String updateTitle = "Version Out of Date";
    private String updateMessage = "This Version of App Need to be Updated";
    private String lastRatedOrderId = "";

    public void setBreakfastFrom(long breakfastFrom) {
        this.breakfastFrom = breakfastFrom;
    }

    public void setBreakfastLeftAppMsg(String breakfastLeftAppMsg) {
        this.breakfastLeftAppMsg = breakfastLeftAppMsg;
    }

    /**
     * Takes a boxed Long, so null throws NullPointerException on unboxing; setBreakfastFrom takes
     * a primitive and cannot get null. The dinner and launch setters also take Long.
     */
    public void setBreakfastTo(Long breakfastTo) {
        this.breakfastTo = breakfastTo;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public void setDinnerFrom(Long dinnerFrom) {
        this.dinnerFrom = dinnerFrom;
    }

    public void setDinnerLeftAppMsg(String dinnerLeftAppMsg) {
        this.dinnerLeftAppMsg = dinnerLeftAppMsg;
    }

    public void setDinnerTo(Long dinnerTo) {
        this.dinnerTo = dinnerTo;
    }

    public void setExecuteMsgStatus(String status) {
        this.executeMsgStatus = status;
    }

    public void setExecuteOrderMsg(String executeOrderMsg) {
        this.executeOrderMsg = executeOrderMsg;
    }

    /**
     * Returns the live list; changes by the caller alter the stored cuisines.
     */
    public ArrayList<String> getSelectedCuisines(){
        return this.selectedCuisines;
    }

    public void setFeatureSMS(String featureSMS) {
        this.featureSMS = featureSMS;
    }

    /**
     * These session flags start false and change only through their setters, except rushHour,
     * which applySettings also sets.
     */
    private boolean isOpen;
    private boolean rushHour;
    /**
     * Default wait texts; applySettings also replaces waitMessage during rush hour, while
     * waitMessageAlt changes only through its setter.
     */
    private String waitMessage = "قد يتأخر الطلب";
    private boolean isBusy;
    private String waitMessageAlt = "قد يتأخر الطلب";
    private boolean isPaid;
    private boolean restaurantsShuffled;
    private boolean openOffersPending;
    private String orderNote = "";
    /**
     * Feature and hint switches are kept as strings, "0" by default except featureSMS at "1", so
     * callers compare text rather than booleans.
     */
    private String featureSMS = "1";
    private String mainPageMsgStatus = "0";
    private String mainPageMsg = "MainPageMsg";
    private String executeMsgStatus = "0";
    private String executeOrderMsg = "ExecuteOrderPageMsg";
    private String thanksMsgStatus = "0";
    private String thanksPageMsg = "ThanksPageMsg";
    private String featureScheduleOrder = "0";
    /**
     * Narrows the stored long with a cast, as the other window getters do; a value past the int
     * range wraps, so 4294967302 comes back as 6.
     */
    public int getBreakfastFrom() {
        return (int) breakfastFrom;
    }

    public void setFeatureScheduleOrder(String featureScheduleOrder) {
        this.featureScheduleOrder = featureScheduleOrder;
    }

    public String getBreakfastLeftAppMsg() {
        return breakfastLeftAppMsg;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public int getBreakfastTo() {
        return (int) breakfastTo;
    }

    public void resetLastOrder(String uid) {
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setLaunchFrom(Long launchFrom) {
        this.launchFrom = launchFrom;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setLaunchLeftAppMsg(String launchLeftAppMsg) {
        this.launchLeftAppMsg = launchLeftAppMsg;
    }

    public int getDinnerFrom() {
        return (int) dinnerFrom;
    }

    public void setLaunchTo(Long launchTo) {
        this.launchTo = launchTo;
    }

    public String getDinnerLeftAppMsg() {
        return dinnerLeftAppMsg;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public int getDinnerTo() {
        return (int) dinnerTo;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public String getExecuteMsgStatus() {
        return executeMsgStatus;
    }

    public void setMainPageMsgStatus(String mainPageMsgStatus){
        this.mainPageMsgStatus = mainPageMsgStatus;
    }

    public String getExecuteOrderMsg() {
        return executeOrderMsg;
    }

    public void setMainPageMsg(String mainPageMsg){
        this.mainPageMsg =   mainPageMsg;
    }

    public String getFeatureSMS() {
        return featureSMS;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getFeatureScheduleOrder() {
        return featureScheduleOrder;
    }


    /**
     * Applies the loaded settings to the same fields MainActivity.applySettings sets, so they hold
     * from the splash screen on.
     */
    public void applySettings(ModelSetting result) {
        // A null settings, notify, hint or rush-hour object throws NullPointerException partway,
        // and fields already assigned keep their new values, leaving a mix of old and new
        // settings.
        Settings settings = result.getSettings();
        NotifyMessages notify = settings.getNotifyMessages();
        FeatureHint hint = settings.getFeatureHint();
        // Copies the ads into a new list, and setHomeOffers copies again, so later changes to the
        // model's list do not reach the stored offers.
        setHomeOffers(new ArrayList<>(result.getAds()));
        featureSMS = settings.getFeatureSMS();
        featureScheduleOrder = settings.getFeatureScheduleOrder();
        unitTimeToNotify = settings.getUnitTimeToNotify();
        timeToNotifyUser = settings.getTimeToNotifyUser();
        // Only the exact string "1" turns this on; "0", "true" or "" turn it off, and a null value
        // throws.
        notificationsEnabled = notify.getEnableNotification().equals("1");
        rushHour = settings.getRushHour().getEnable().equals("1");
        // With rush hour off, waitMessage is left as it was rather than reset.
        if (rushHour)
            waitMessage = settings.getRushHour().getDeliverNote();
        defaultMessage = notify.getLeftTheApp();
        breakfastLeftAppMsg = notify.getBreakfastLeftAppMsg();
        breakfastFrom = notify.getBreakfastFrom();
        breakfastTo = notify.getBreakfastTo();
        dinnerLeftAppMsg = notify.getDinnerLeftAppMsg();
        dinnerFrom = notify.getDinnerFrom();
        dinnerTo = notify.getDinnerTo();
        launchLeftAppMsg = notify.getLaunchLeftAppMsg();
        launchFrom = notify.getLaunchFrom();
        launchTo = notify.getLaunchTo();
        // The hint status fields keep the loaded strings as they are, with no conversion to
        // booleans.
        mainPageMsgStatus = hint.getMainPageEnable();
        mainPageMsg = hint.getMainPageMsg();
        executeMsgStatus = hint.getExecuteOrderPageEnable();
        executeOrderMsg = hint.getExecuteOrderPageMsg();
        thanksMsgStatus = hint.getThanksPageEnable();
        thanksPageMsg = hint.getThanksPageMsg();
    }

    /**
     * Replaces rather than appends: resetHomeOffers installs a fresh list and the given elements
     * are copied in, sharing the element objects. A null argument throws after the reset, leaving
     * the offers empty.
     */
    public void setHomeOffers(ArrayList<HomeOffersModel> homeOffers) {
        resetHomeOffers();
        this.homeOffers.addAll(homeOffers);
    }

    public int getLaunchFrom() {
        return (int) launchFrom;
    }

    public void setOneSignalId(String oneSignalId) {
    }

    public String getLaunchLeftAppMsg() {
        return launchLeftAppMsg;
    }

    public void setOpenCartPending(boolean openCartPending) {
        this.openCartPending = openCartPending;
    }

    public int getLaunchTo() {
        return (int) launchTo;
    }

    public void setAllowGuest(boolean allowGuest) {
        this.allowGuest = allowGuest;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public void setLastRatedOrderId(String lastRatedOrderId) {
        this.lastRatedOrderId = lastRatedOrderId;
    }

    public String getMainPageMsgStatus() {
        return mainPageMsgStatus;
    }

    public void setOpenOffersPending(boolean openOffersPending) {
        this.openOffersPending = openOffersPending;
    }

    public String getMainPageMsg() {
        return mainPageMsg;
    }

    public void setRestaurantsShuffled(boolean restaurantsShuffled) {
        this.restaurantsShuffled = restaurantsShuffled;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setWaitMessage(String message) {
        this.waitMessage = message;
    }

    public String getLastRatedOrderId() {
        return lastRatedOrderId;
    }

    public void setWaitMessageAlt(String message) {
        this.waitMessageAlt = message;
    }

    public String getWaitMessage() {
        return waitMessage;
    }

    public void setRushHour(boolean rushHour) {
        this.rushHour = rushHour;
    }

    public String getWaitMessageAlt() {
        return waitMessageAlt;
    }

    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    public String getThanksMsgStatus() {
        return thanksMsgStatus;
    }

    public void setThanksMsgStatus(String thanksMsgStatus){
        this.thanksMsgStatus = thanksMsgStatus;
    }

    public String getThanksPageMsg() {
        return thanksPageMsg;
    }

    public void setThanksPageMsg(String thanksPageMsg) {
        this.thanksPageMsg = thanksPageMsg;
    }
}
