package com.valnovex.Singleton;

import com.valnovex.models.HomeOffersModel;
import com.valnovex.models.settings.FeatureHint;
import com.valnovex.models.settings.ModelSetting;
import com.valnovex.models.settings.NotifyMessages;
import com.valnovex.models.settings.Settings;

import java.util.ArrayList;

/**
 * Process-wide holder of app settings and order state, created lazily by getInstance.
 */
public class SingletonData {



    private SingletonData() {
        homeOffers = new ArrayList<HomeOffersModel>();
        // This list is local and discarded; it is not kept as a field.
        ArrayList<String> cardInfo = new ArrayList<>();
    }

    private static SingletonData instance;
    public String selectedOffer = "";
    ArrayList<HomeOffersModel> homeOffers;

    /**
     * Lazy creation is not synchronized; calls from two threads at once could build two instances.
     */
    public static SingletonData getInstance(){
        if(instance == null){
            instance = new SingletonData();
        }
        return instance;
    }


    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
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

    /**
     * Does nothing; callers get no state cleared.
     */
    public void clearStatus(String uid) {
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean showBanner() {
        return showBanner;
    }

    public boolean forceUpdate() {
        return forceUpdate;
    }

    public boolean allowGuest() {
        return allowGuest;
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isBusy() {
        return isBusy;
    }


    /**
     * Replaces the list instead of clearing it, so lists handed out earlier keep their old
     * contents.
     */
    public void resetHomeOffers() {
        homeOffers = new ArrayList<HomeOffersModel>();
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    private ArrayList<String> messages = new ArrayList<>();

    public void addMessage(String msg){
        messages.add(msg);
    }

    String defaultMessage = "لماذا غادرت التطبيق ، يوجد الكثير من المطاعم ال...";
    String bannerMessage = "لماذا غادرت التطبيق ، يوجد الكثير من المطاعم ال...";
    String subtitle = "لماذا غادرت التطبيق ، يوجد الكثير من المطاعم ال...";
    String footerMessage = "لماذا غادرت التطبيق ، يوجد الكثير من المطاعم ال...";
    String minVersion = "1";
    private boolean forceUpdate = false;
    private boolean allowGuest = false;
    private boolean showBanner = true;
    /**
     * Defaults apply until a setter overwrites them from loaded settings.
     */
    private long pollInterval = 6;
    private long prepTimeMin = 14;
    private long deliveryTimeMin = 14;
    private long pickupTimeMin = 18;
    private long cookTimeMin = 18;
    private long tipTimeMin = 18;
    private String platform = "s";
    private String buildNumber = "1";
    private String updateTitle = "Version Out of Date";
    private String updateMessage = "This Version of App Need to be Updated";
    private String lastError = "";

    public void setPollInterval(long pollInterval) {
        this.pollInterval = pollInterval;
    }

    public void setBannerMessage(String bannerMessage) {
        this.bannerMessage = bannerMessage;
    }

    /**
     * Unboxes the Long, so passing null throws NullPointerException; the same holds for the other
     * Long setters.
     */
    public void setPrepTimeMin(Long prepTimeMin) {
        this.prepTimeMin = prepTimeMin;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public void setCookTimeMin(Long cookTimeMin) {
        this.cookTimeMin = cookTimeMin;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTipTimeMin(Long tipTimeMin) {
        this.tipTimeMin = tipTimeMin;
    }

    public void setExecuteMsgStatus(String status) {
        this.executeMsgStatus = status;
    }

    public void setExecuteOrderMsgKey(String key) {
        this.executeOrderMsgKey = key;
    }

    /**
     * Returns the live list; changes by the caller alter the stored messages.
     */
    public ArrayList<String> getMessages(){
        return this.messages;
    }

    public void setAppVersion(String version) {
        this.appVersion = version;
    }

    /**
     * Order status flags start false until set.
     */
    private boolean isOpen;
    private boolean isClosed;
    private String waitMessage = "قد يتأخر الطلب";
    private boolean isBusy;
    private String waitMessageAlt = "قد يتأخر الطلب";
    private boolean isPaid;
    private boolean isCancelled;
    private boolean isReady;
    private String orderNote = "";
    private String appVersion = "1";
    private String defaultVersion = "0";
    private String mainPageMsgKey = "MainPageMsg";
    private String executeMsgStatus = "0";
    private String executeOrderMsgKey = "ExecuteOrderPageMsg";
    private String thanksMsgStatus = "0";
    private String thanksPageMsgKey = "ThanksPageMsg";
    private String thanksStatus = "0";
    /**
     * The long is narrowed to int; values above Integer.MAX_VALUE wrap around.
     */
    public int getPollInterval() {
        return (int) pollInterval;
    }

    public void setThanksStatus(String thanksStatus) {
        this.thanksStatus = thanksStatus;
    }

    public String getBannerMessage() {
        return bannerMessage;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public int getPrepTimeMin() {
        return (int) prepTimeMin;
    }

    /**
     * Does nothing; no order state is reset.
     */
    public void resetLastOrder(String uid) {
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setDeliveryTimeMin(Long deliveryTimeMin) {
        this.deliveryTimeMin = deliveryTimeMin;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setFooterMessage(String footerMessage) {
        this.footerMessage = footerMessage;
    }

    public int getCookTimeMin() {
        return (int) cookTimeMin;
    }

    public void setPickupTimeMin(Long pickupTimeMin) {
        this.pickupTimeMin = pickupTimeMin;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public int getTipTimeMin() {
        return (int) tipTimeMin;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public String getExecuteMsgStatus() {
        return executeMsgStatus;
    }

    public void setDefaultVersion(String defaultVersion){
        this.defaultVersion = defaultVersion;
    }

    public String getExecuteOrderMsgKey() {
        return executeOrderMsgKey;
    }

    /**
     * The parameter name differs, but the value goes to mainPageMsgKey.
     */
    public void setMainPageMsgKey(String executeOrderMsgKey){
        this.mainPageMsgKey =   executeOrderMsgKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getThanksStatus() {
        return thanksStatus;
    }


    /**
     * Applies the loaded settings to the same fields MainActivity.applySettings sets, so they hold
     * from the splash screen on.
     */
    public void applySettings(ModelSetting result) {
        Settings settings = result.getSettings();
        NotifyMessages notify = settings.getNotifyMessages();
        FeatureHint hint = settings.getFeatureHint();
        setHomeOffers(new ArrayList<>(result.getAds()));
        appVersion = settings.getFeatureSMS();
        thanksStatus = settings.getFeatureScheduleOrder();
        platform = settings.getUnitTimeToNotify();
        minVersion = settings.getTimeToNotifyUser();
        showBanner = notify.getEnableNotification().equals("1");
        isClosed = settings.getRushHour().getEnable().equals("1");
        if (isClosed)
            waitMessage = settings.getRushHour().getDeliverNote();
        defaultMessage = notify.getLeftTheApp();
        bannerMessage = notify.getBreakfastLeftAppMsg();
        pollInterval = notify.getBreakfastFrom();
        prepTimeMin = notify.getBreakfastTo();
        subtitle = notify.getDinnerLeftAppMsg();
        cookTimeMin = notify.getDinnerFrom();
        tipTimeMin = notify.getDinnerTo();
        footerMessage = notify.getLaunchLeftAppMsg();
        deliveryTimeMin = notify.getLaunchFrom();
        pickupTimeMin = notify.getLaunchTo();
        defaultVersion = hint.getMainPageEnable();
        mainPageMsgKey = hint.getMainPageMsg();
        executeMsgStatus = hint.getExecuteOrderPageEnable();
        executeOrderMsgKey = hint.getExecuteOrderPageMsg();
        thanksMsgStatus = hint.getThanksPageEnable();
        thanksPageMsgKey = hint.getThanksPageMsg();
    }

    /**
     * Copies the items into a new list, so later changes to the argument are not seen; a null
     * argument throws.
     */
    public void setHomeOffers(ArrayList<HomeOffersModel> homeOffers) {
        resetHomeOffers();
        this.homeOffers.addAll(homeOffers);
    }

    public int getDeliveryTimeMin() {
        return (int) deliveryTimeMin;
    }

    /**
     * Discards the id; nothing is stored.
     */
    public void setOneSignalId(String oneSignalId) {
    }

    public String getFooterMessage() {
        return footerMessage;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getPickupTimeMin() {
        return (int) pickupTimeMin;
    }

    public void setAllowGuest(boolean allowGuest) {
        this.allowGuest = allowGuest;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public String getDefaultVersion() {
        return defaultVersion;
    }

    public void setReady(boolean ready) {
        this.isReady = ready;
    }

    public String getMainPageMsgKey() {
        return mainPageMsgKey;
    }

    public void setCancelled(boolean cancelled) {
        this.isCancelled = cancelled;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setWaitMessage(String message) {
        this.waitMessage = message;
    }

    public String getLastError() {
        return lastError;
    }

    public void setWaitMessageAlt(String message) {
        this.waitMessageAlt = message;
    }

    public String getWaitMessage() {
        return waitMessage;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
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

    public String getThanksPageMsgKey() {
        return thanksPageMsgKey;
    }

    public void setThanksPageMsgKey(String s) {
        this.thanksPageMsgKey = s;
    }
}
