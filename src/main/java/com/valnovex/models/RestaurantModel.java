/*
 * Holds one store listing and works out whether it is open, about to open or closed from its
 * weekly work hours. The JSON constructor reads the fields in a fixed order. It fills work hours,
 * offers and cuisines through the array helpers, then calls updateStatus, which checks up to three
 * shifts for today in Riyadh time. It then keeps the source JSON, wrapped as a success response,
 * with its current_status text rewritten to the computed value. The DataSnapshot overloads fill
 * the same lists from Firebase data, and search matches a text query against the name fields and
 * the summary.
 */
package com.valnovex.models;

import android.text.format.DateUtils;

import com.google.firebase.database.DataSnapshot;
import com.valnovex.common.Constants;
import com.valnovex.functions.MainFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantModel {

    /**
     * When this is Offers or Buttons, updateStatus returns an empty string and leaves every status
     * field as it is.
     */
    private Constants.HOME type;
    /**
     * Kept in step with status by setStatus and updateStatus; updateStatus also writes
     * new_current_status, so after a full run all three hold the same one of "open", "open_soon"
     * or "close".
     */
    private String current_status;
    private String new_current_status;
    private ArrayList<Cuisines> cuisinesArrayList = new ArrayList<Cuisines>();
    private ArrayList<HoursModel> workHoursList;
    private ArrayList<HomeOffersModel> homeOffersArrayList;
    private String restType;
    private int total_avarage_review;
    private String restaurantJson;
    private String id = "";
    private String username = "";
    private String firstName;
    private String lastName;
    private String image = "";
    /**
     * The JSON constructor builds this as first name, a space, then last name, and search matches
     * against it.
     */
    private String name = "";
    private Double rate;
    private int resturan_order;
    private String numberOfReview = "";
    private JSONObject checktype;
    private String minimum = "";
    /**
     * Numeric copy of minimum, parsed from the same minimum_order_price text.
     */
    private double minimum_double;
    private String summery = "";
    private int minimum_order_price;
    /**
     * Running offer counter shared by both setOffersfromArray overloads and never reset, so a
     * second call keeps numbering from where the first stopped (3 offers, then 2 more, gives
     * indexes 0 to 4).
     */
    private int indexOffer = 0;
    private String rushHourMsg = "";
    private boolean rushHour = false;
    private boolean isRestaurant = false, isShop = false, isBakery = false;
    private boolean dataChanged = false;
    private String street = "";
    /**
     * Holds the text "true" or "false"; when it is "true", updateStatus returns "close" without
     * looking at work hours.
     */
    private String restaurant_closed;
    private ArrayList<ModelOffers> offersArrayLis = new ArrayList<ModelOffers>();
    private String status;
    private String deliveryTime;
    private boolean hidden=false;

    public RestaurantModel() {
        // Starts with an empty list so the DataSnapshot setWorkHoursListFromArray can append to it
        // right away.
        workHoursList = new ArrayList<HoursModel>();
    }


    /**
     * Builds the offer list from snapshot children; each offer keeps its own image and carries the
     * store image as its restaurant image.
     */
    private void setOffersfromArray(DataSnapshot object, String name, String image) {
        ArrayList<ModelOffers> list = new ArrayList<ModelOffers>();
        Iterator<DataSnapshot> iterList = object.getChildren().iterator();
        while (iterList.hasNext()) {
            ModelOffers model = new ModelOffers();
            DataSnapshot currentObject = iterList.next();
            model.setImage((String) currentObject.child("image").getValue());
            model.setTitle((String) currentObject.child("title").getValue());
            model.setResturantName(name);
            model.setResturantImage(image);
            model.setIndex(indexOffer);
            indexOffer++;
            list.add(model);
        }

        offersArrayLis = list;
    }

    /**
     * A JSONException on an element still adds that offer with whatever image or title was set
     * before the failure, and it still takes the next index. The list replaces any earlier offers
     * rather than appending.
     */
    private void setOffersfromArray(JSONArray array, String name, String image) {
        ArrayList<ModelOffers> list = new ArrayList<ModelOffers>();
        for (int j = 0; j < array.length(); j++) {
            ModelOffers model = new ModelOffers();
            try {
                model.setImage(array.getJSONObject(j).getString("image"));
                model.setTitle(array.getJSONObject(j).getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.setResturantName(name);
            model.setResturantImage(image);
            model.setIndex(indexOffer);
            indexOffer++;
            list.add(model);
        }

        offersArrayLis = list;
    }


    /**
     * Sets the same type object that the JSON constructor reads the shop, restaurant and bakery
     * flags from; calling it afterwards does not recompute those flags.
     */
    public void JSONObject(JSONObject type) {
        checktype = type;
    }

    /**
     * Parses in the device's default time zone and throws ParseException when the text does not
     * fit yyyy-MM-dd HH:mm:ss. updateStatus depends on this matching how it re-parses the current
     * Riyadh time.
     */
    public Date convertStringToDate(String dateStr) throws Exception {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = formatter.parse(dateStr);
        String strDate = formatter.format(date);
        return date;
    }

    public JSONObject getChecktype() {
        return checktype;
    }

    public ArrayList<Cuisines> getCuisinesArrayList() {

        return cuisinesArrayList;
    }

    public String getCurrent_status() {
        return current_status;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getFirstName() {
        return firstName;
    }

    public ArrayList<HomeOffersModel> getHomeOffersArrayList() {
        return homeOffersArrayList;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMinimum() {
        return minimum;
    }

    public double getMinimum_double() {
        return minimum_double;
    }

    public int getMinimum_order_price() {
        return minimum_order_price;
    }

    public String getName() {
        return name;
    }

    public String getNew_current_status() {
        return new_current_status;
    }

    public String getNumberOfReview() {
        return numberOfReview;
    }

    public ArrayList<ModelOffers> getOffers() {
        return offersArrayLis;
    }

    public Double getRate() {
        return rate;
    }

    public String getRestType() {
        return restType;
    }

    public String getRestaurantJson() {
        return restaurantJson;
    }

    public String getRestaurant_closed() {
        return restaurant_closed;
    }

    public int getResturan_order() {
        return resturan_order;
    }

    public String getRushHourMsg() {
        return rushHourMsg;
    }

    public String getStatus() {
        return status;
    }

    public String getStreetId() {
        return street;
    }

    public String getSummery() {
        return summery;
    }

    public int getTotal_avarage_review() {
        return total_avarage_review;
    }

    public Constants.HOME getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public ArrayList<HoursModel> getWorkHoursList() {
        return workHoursList;
    }

    public boolean isBakery() {
        return isBakery;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRestaurant() {
        return isRestaurant;
    }

    public boolean isRushHour() {
        return rushHour;
    }

    public boolean isShop() {
        return isShop;
    }

    /**
     * Matches if every word of the query occurs in username, first name, last name or the full
     * name shown (e.g. "مطعم النخبة"), or if the query matches the summary. A null field throws
     * inside searchVariable and makes the whole search return false, even if a later field would
     * match.
     */
    public boolean search(String searchQuery) {
        try {
            if (searchVariable(searchQuery, username)) {
                return true;
            } else if (searchVariable(searchQuery, firstName)) {
                return true;
            } else if (searchVariable(searchQuery, lastName)) {
                return true;
            } else if (searchVariable(searchQuery, name)) {
                return true;
            } else if (searchVariableByEqual(searchQuery, summery)) {
                return true;
            } else
                return false;
        } catch (Exception ee) {
            return false;
        }

    }

    /**
     * Every space-separated word of the query must appear somewhere in the variable,
     * case-sensitively and in any order. For example, "pizza house" matches "Best pizza house",
     * but "Pizza" does not. An empty query, or the empty words left by double spaces, always
     * matches because contains("") is true.
     */
    public boolean searchVariable(String searchQuery, String variable) {
        String arrayQyery[] = searchQuery.split(" ");
        boolean output[] = new boolean[arrayQyery.length];
        for (int i = 0; i < arrayQyery.length; i++) {
            output[i] = false;
            if (variable.contains(arrayQyery[i]))
                output[i] = true;
        }
        for (boolean out : output) {
            if (out == false)
                return false;
        }
        return true;
    }

    /**
     * The contains test does not depend on the loop word, so the first pass returns true whenever
     * the summary holds the whole query as one substring. Otherwise every word fails and the
     * result is false. Unlike searchVariable, the query is not split: "grilled fish" matches
     * "fresh grilled fish", but "fish grilled" does not.
     */
    public boolean searchVariableByEqual(String searchQuery, String variable) {
        String arrayQyery[] = variable.split(" ");
        boolean output[] = new boolean[arrayQyery.length];
        for (int i = 0; i < arrayQyery.length; i++) {
            output[i] = false;
            if (searchQuery.equals(arrayQyery[i]) || variable.contains(searchQuery)) {
                output[i] = true;
                return output[i];
            }

        }
        for (boolean out : output) {
            if (out == false)
                return false;
        }
        return true;
    }


    public void setBakery(boolean bakery) {
        isBakery = bakery;
    }

    /**
     * Appends to the existing cuisine list. A child without "value" gives a null value, and the
     * NullPointerException from toString reaches the caller because nothing here catches it.
     */
    public void setCuisinesArrayList(DataSnapshot object) {
        Iterator<DataSnapshot> iterList = object.getChildren().iterator();
        while (iterList.hasNext()) {
            DataSnapshot currentObject = iterList.next();
            Cuisines model = new Cuisines();
            model.setValue(currentObject.child("value").getValue().toString());
            cuisinesArrayList.add(model);
        }

    }

    /**
     * Appends like the snapshot version. An element whose "value" cannot be read is still added,
     * with its value left unset.
     */
    public void setCuisinesArrayList(JSONArray array) {

        for (int i = 0; i < array.length(); i++) {
            Cuisines model = new Cuisines();
            try {
                model.setValue(array.getJSONObject(i).getString("value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cuisinesArrayList.add(model);
        }

    }

    public void setCurrent_status(String current_status) {
        this.current_status = current_status;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setHomeOffersArrayList(ArrayList<HomeOffersModel> homeOffersArrayList) {
        this.homeOffersArrayList = homeOffersArrayList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMinimum(String minimum) {
        this.minimum = minimum;
    }

    public void setMinimum_double(double minimum_double) {
        this.minimum_double = minimum_double;
    }

    public void setMinimum_order_price(int minimum_order_price) {
        this.minimum_order_price = minimum_order_price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew_current_status(String new_current_status) {
        this.new_current_status = new_current_status;
    }

    public void setNumberOfReview(String numberOfReview) {
        this.numberOfReview = numberOfReview;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setRestType(String restType) {
        this.restType = restType;
    }

    public void setRestaurant(boolean restaurant) {
        isRestaurant = restaurant;
    }

    public void setRestaurantJson(String restaurantJson) {
        this.restaurantJson = restaurantJson;
    }

    public void setRestaurant_closed(String restaurant_closed) {
        this.restaurant_closed = restaurant_closed;
    }

    public void setResturan_order(int resturan_order) {
        this.resturan_order = resturan_order;
    }

    public void setRushHour(boolean rushHour) {
        this.rushHour = rushHour;
    }

    public void setRushHourMsg(String rushHourMsg) {
        this.rushHourMsg = rushHourMsg;
    }

    public void setShop(boolean shop) {
        this.isShop = shop;
    }

    /**
     * Every status write through here also updates current_status, so the two cannot drift apart.
     */
    public void setStatus(String status) {
        this.status = status;
        current_status = status;
    }

    public void setStreetId(String street) {
        this.street = street;
    }

    public void setSummery(String summery) {
        this.summery = summery;
    }

    public void setTotal_avarage_review(int total_avarage_review) {
        this.total_avarage_review = total_avarage_review;
    }

    public void setType(Constants.HOME type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWorkHoursList(ArrayList<HoursModel> workHoursList) {
        this.workHoursList = workHoursList;
    }

    @Override
    public String toString() {
        // Returns null until setStatus or updateStatus has run.
        return getStatus();
    }

    /**
     * Order matters: the type check runs first, then the restaurant_closed flag, then the null
     * check on workHoursList, and only after these the day-by-day scan. Both early returns skip
     * the status writes at the end of the method.
     */
    public String updateStatus() {
        String status = "";
        if (type == Constants.HOME.Offers || type == Constants.HOME.Buttons) {
            return status;
        }


        if (restaurant_closed != null)
            if (restaurant_closed.compareTo("true") == 0) {
                status = "close";
                current_status = status;
                this.status = status;
                return status;
            }
        if (workHoursList == null)
            return "";
        // Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1 and
        // Saturday as 7. The names must equal each HoursModel type exactly.
        String weekDays[] = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        Date date = new Date();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
        calendar.setTime(date);


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The current instant is formatted as Riyadh wall-clock text and then parsed back by
        // formatter in the device zone. The resulting date shows Riyadh's time in the same zone
        // that convertStringToDate uses for the shift times, so the comparisons below line up.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("Asia/Riyadh"));
        String Riyadhtime = df.format(date);
        try {
            date = formatter.parse(Riyadhtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The weekday and date are Riyadh's too (the calendar above), so they match the Riyadh
        // time whatever the device zone is.
        String todayDate = weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        //loop to see if the todaydate in the list os open store days

        String today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

        // Stays "close" unless an entry for today matches a shift; a today entry marked closed
        // ends the scan with "close".
        status = "close";
        // An open entry for today does not stop the loop, so a later entry with the same day name
        // is also checked and can change the status again.
        for (int i = 0; i < workHoursList.size(); i++) {


            HoursModel openDaysModel = workHoursList.get(i);
            //check if restaurant open this day I loop for all open days in the opendays list and set the opeing time
            if (openDaysModel.type.compareTo(todayDate) == 0) {

                //first you check if resturant close today
                if (openDaysModel.isClosed()) {
                    status = "close";
                    break;
                } else {
                    //if is in opening time then display the status open...
                    try {
                        String openingTimeStr = openDaysModel.openingTime;
                        // The text from the first space on, such as " 09:30:00" from "x 09:30:00",
                        // is appended to today's date string. Month and day there are not
                        // zero-padded, which the lenient numeric parsing of SimpleDateFormat still
                        // accepts. A time with no space makes substring(-1) throw, and a null time
                        // throws too.
                        Date openingTime = convertStringToDate(today + openingTimeStr.substring(openingTimeStr.indexOf(' ')));
                        String closingTimeStr = openDaysModel.closingTime;
                        Date closingTime = convertStringToDate(today + closingTimeStr.substring(closingTimeStr.indexOf(' ')));
                        // A shift that closes on the clock before it opens closes after midnight.
                        if (closingTime.before(openingTime)) closingTime = new Date(closingTime.getTime() + DateUtils.DAY_IN_MILLIS);

                        String openingTime2Str = openDaysModel.openingTime2;
                        Date openingTime2 = convertStringToDate(today + openingTime2Str.substring(openingTime2Str.indexOf(' ')));
                        String closingTime2Str = openDaysModel.closingTime2;
                        Date closingTime2 = convertStringToDate(today + closingTime2Str.substring(closingTime2Str.indexOf(' ')));
                        if (closingTime2.before(openingTime2)) closingTime2 = new Date(closingTime2.getTime() + DateUtils.DAY_IN_MILLIS);

                        String openingTime3Str = openDaysModel.openingTime3;
                        Date openingTime3 = convertStringToDate(today + openingTime3Str.substring(openingTime3Str.indexOf(' ')));
                        String closingTime3Str = openDaysModel.closingTime3;
                        Date closingTime3 = convertStringToDate(today + closingTime3Str.substring(closingTime3Str.indexOf(' ')));
                        if (closingTime3.before(openingTime3)) closingTime3 = new Date(closingTime3.getTime() + DateUtils.DAY_IN_MILLIS);


                        // All six times are parsed before any check, so if any one of them fails,
                        // the catch below leaves the status at "close" for that entry. Comparisons
                        // are strict: at exactly an opening or closing instant, neither branch
                        // fires. For example, at 08:50 with an opening at 09:00, 08:50 plus 15
                        // minutes is 09:05, which is after 09:00, so the status is "open_soon"; at
                        // 08:40 it stays "close".
                        if (date.before(openingTime)) {
                            // open_soon applies when opening is within 900000 ms (15 minutes).
                            // Measured from the Riyadh-shifted date, like the shifts.
                            long curTime = date.getTime();
                            // opens within the next 15 minutes
                            if (new Date(curTime+900000).after(openingTime)) {
                                status = "open_soon";
                            }
                        } else if (date.after(openingTime) && date.before(closingTime)) {
                            status = "open";
                        }
                        // The second and third shifts are checked only while the status is still
                        // "close", so an "open_soon" from the first shift is not replaced by a
                        // later shift.
                        if (status.compareTo("close") == 0) {
                            if (date.before(openingTime2)) {
                                long curTime = date.getTime();
                                if (new Date(curTime+900000).after(openingTime2)) {
                                    status = "open_soon";
                                }
                            } else if (date.after(openingTime2) && date.before(closingTime2)) {
                                status = "open";
                            }
                        }
                        if (status.compareTo("close") == 0) {
                            if (date.before(openingTime3)) {
                                long curTime = date.getTime();
                                if (new Date(curTime+900000).after(openingTime3)) {
                                    status = "open_soon";
                                }
                            } else if (date.after(openingTime3) && date.before(closingTime3)) {
                                status = "open";
                            }
                        }


                    } catch (Exception ex) {
                        String t = "updateStatus: " + ex.getLocalizedMessage();
                    }
                }
            }
        }
        // setStatus already copies the value into current_status; new_current_status gets the same
        // value here, so all three fields agree after a full run.
        setStatus(status);
        current_status = status;
        new_current_status = status;
        setNew_current_status(status);
        return status;
    }

    /**
     * Appends to workHoursList. The outer catch ends the loop at the first child that fails, such
     * as a time value that is not a String, and keeps the entries added before it.
     */
    public void setWorkHoursListFromArray(DataSnapshot object) {
        try {
            Iterator<DataSnapshot> iterList = object.getChildren().iterator();
            while (iterList.hasNext()) {
                HoursModel hoursModel = new HoursModel();
                DataSnapshot currentObject = iterList.next();
                hoursModel.setOpeningTime((String) currentObject.child("openingTime").getValue());
                hoursModel.setClosingTime((String) currentObject.child("closingTime").getValue());
                hoursModel.setOpeningTime2((String) currentObject.child("openingTime2").getValue());
                hoursModel.setClosingTime2((String) currentObject.child("closingTime2").getValue());
                hoursModel.setOpeningTime3((String) currentObject.child("openingTime3").getValue());
                hoursModel.setClosingTime3((String) currentObject.child("closingTime3").getValue());
                hoursModel.type = (String) currentObject.child("type").getValue();

                try {
                    // Only the exact string "true" gives true; a missing value (null) or a
                    // non-string value throws and falls back to false.
                    String isClosedObject = (String) currentObject.child("closed").getValue();
                    hoursModel.closed = isClosedObject.compareTo("true") == 0 ? true : false;
                } catch (Exception ex) {
                    hoursModel.closed = false;
                }

                workHoursList.add(hoursModel);
            }
        } catch (Exception ex) {
            String msg = ex.getLocalizedMessage();
        }
    }

    /**
     * Every key from openingTime to type is required. A missing one throws, ends the loop and
     * keeps the entries built so far, while a missing "closed" on its own only defaults that entry
     * to false.
     */
    public void setWorkHoursListFromArray(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                HoursModel hoursModel = new HoursModel();
                hoursModel.setOpeningTime(array.getJSONObject(i).getString("openingTime"));
                hoursModel.setClosingTime(array.getJSONObject(i).getString("closingTime"));

                hoursModel.setOpeningTime2(array.getJSONObject(i).getString("openingTime2"));
                hoursModel.setClosingTime2(array.getJSONObject(i).getString("closingTime2"));
                hoursModel.setOpeningTime3(array.getJSONObject(i).getString("openingTime3"));
                hoursModel.setClosingTime3(array.getJSONObject(i).getString("closingTime3"));
                hoursModel.type = array.getJSONObject(i).getString("type");

                try {
                    String isClosedObject = array.getJSONObject(i).getString("closed");
                    hoursModel.closed = isClosedObject.compareTo("true") == 0 ? true : false;
                } catch (Exception ex) {
                    hoursModel.closed = false;
                }
                workHoursList.add(hoursModel);
            }
        } catch (Exception ex) {
            String msg = ex.getLocalizedMessage();
        }
    }

    /**
     * Each getString or getJSONObject throws on a missing key and jumps to the single catch at the
     * end. Every field after the failing read keeps its default: a missing "summery", for
     * instance, leaves work hours, status, rating and restaurantJson unset.
     */
    public RestaurantModel(JSONObject object) {

        String versionJsonString = "";
        try {
            workHoursList = new ArrayList<HoursModel>();
            id = object.getString("id");
            username = object.getString("username");
            firstName = object.getString("firstName");
            lastName = object.getString("lastName");
            deliveryTime = object.getString("deliveryTime");


            // The name is built before the offers are read because setOffersfromArray copies it,
            // along with image, into each offer.
            name = String.format("%s %s", object.getString("firstName"), object.getString("lastName"));
            image = object.getString("photo");

            minimum = object.getString("minimum_order_price");
            // A minimum_order_price that is not a number throws here and stops the rest of the
            // parsing.
            minimum_double = Double.parseDouble(object.getString("minimum_order_price"));

            setSummery(object.getString("summery"));


            // Work hours and restaurant_closed are both read before updateStatus runs below,
            // because it depends on them; type is still null at that point, so it does not return
            // early.
            setWorkHoursListFromArray(object.getJSONArray("workHoursNew"));
            // Offers are optional: a missing or JSON-null "offers" skips them, but an offers
            // object without "products" throws.
            if (!object.isNull("offers")) {
                JSONObject offersObject = object.getJSONObject("offers");

                setOffersfromArray(offersObject.getJSONArray("products"), name, image);
            }
            if (object.getJSONArray("cuisines") != null) {
                JSONArray cuisinesArray = object.getJSONArray("cuisines");
                setCuisinesArrayList(cuisinesArray);
            }


            // Any string other than "true" becomes "false". If reading the value as a string
            // fails, it is read as a boolean instead.
            if (object.getString("restaurant_closed") == null) {
                restaurant_closed = "false";
            } else {
                try {
                    if (object.getString("restaurant_closed").compareTo("true") == 0)
                        restaurant_closed = "true";
                    else
                        restaurant_closed = "false";
                } catch (Exception ex) {
                    if (object.getBoolean("restaurant_closed"))
                        restaurant_closed = "true";
                    else
                        restaurant_closed = "false";
                }
            }


            //check open close days...
            updateStatus();

            //get average review for restaurant
            rate = Double.parseDouble(object.getJSONObject("review").getString("total_avarage_review"));
            // The rate and review count are read after updateStatus, so a bad review object leaves
            // the status computed but restaurantJson unset.
            resturan_order = Integer.parseInt(object.getString("resturan_order"));
            numberOfReview = object.getJSONObject("review").getString("total_reviews_count");


            versionJsonString = object.toString();


            // Wraps the raw listing so restaurantJson has the same shape as a {"success": true,
            // "restaurant": {...}} response. The status rewrite below then applies to this wrapped
            // copy.
            restaurantJson = "{\"success\": true," +
                    "\"restaurant\": " + versionJsonString + "}";

            // Only the first matching status text is rewritten to the computed status, and the
            // compact form without spaces must match the JSON text exactly.
            if (restaurantJson.indexOf("\"current_status\":\"open\"") != -1 && !"open".equals(status)) {
                restaurantJson = restaurantJson.replace("\"current_status\":\"open\"", "\"current_status\":\"" + status + "\"");
            } else if (restaurantJson.indexOf("\"current_status\":\"close\"") != -1 && !"close".equals(status)) {
                restaurantJson = restaurantJson.replace("\"current_status\":\"close\"", "\"current_status\":\"" + status + "\"");
            } else if (restaurantJson.indexOf("\"current_status\":\"open_soon\"") != -1 && !"open_soon".equals(status)) {
                restaurantJson = restaurantJson.replace("\"current_status\":\"open_soon\"", "\"current_status\":\"" + status + "\"");
            }
            // rushHour becomes true only for the exact string "true"; any other text leaves it
            // false.
            rushHourMsg = object.getString("rushHourMessage");
            if (object.getString("rushHour").equals("true"))
                rushHour = true;


            // Each flag changes only when its key is present, so a type object without
            // "bakery-and-sweets" leaves isBakery false.
            checktype = object.getJSONObject("type");
            if (checktype.has("shop"))
                isShop = checktype.getBoolean("shop");
            if (checktype.has("restaurant"))
                isRestaurant = checktype.getBoolean("restaurant");
            if (checktype.has("bakery-and-sweets"))
                isBakery = checktype.getBoolean("bakery-and-sweets");

            // dataChanged is optional, and its has check keeps a missing key from aborting the
            // parse this late.
            if (object.has("dataChanged")) {
                dataChanged = object.getBoolean("dataChanged");
            }

        } catch (Exception ex) {
            // The exception ends parsing at whichever read failed, and the object keeps every
            // field set up to that point.
            MainFunctions.logMessage(null, "ResturantModel=" + ex.getMessage());
        }

    }
}
