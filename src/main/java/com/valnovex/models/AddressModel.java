/*
 * Carries one address between the address screens and the server. Gson fills the private fields
 * from the keys named above them, and several Java names differ from their keys: placeType becomes
 * type, areaName district, areaCode districtID, detailedAddress description. id, the names, phone
 * and description have only getters, so after parsing only Gson sets them. Type, city, district
 * and the coordinates have setters for the form to change.
 */
package com.valnovex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One delivery address of the user. The serialized names are the keys the address endpoints use.
 * Serializable, so it travels as the "array" extra to AddressDetailsActivity.
 */
public class AddressModel implements Serializable {

    /**
     * With no setter, the id comes only from parsed JSON.
     */
    @SerializedName("id")
    private String id;

    /**
     * The place type: منزل, مكتب or شقة.
     */
    @SerializedName("placeType")
    private String type;

    @SerializedName("city")
    private String city;

    /**
     * The city name and its id are separate fields with separate setters, so a caller changing the
     * city sets both.
     */
    @SerializedName("cityId")
    private String cityID;

    @SerializedName("areaName")
    private String district;

    /**
     * Pairs with district the same way cityID pairs with city.
     */
    @SerializedName("areaCode")
    private String districtID;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("phone")
    private String phone;

    @SerializedName("detailedAddress")
    private String description;

    /**
     * Null when the address has no map point.
     */
    @SerializedName("latitude")
    private Double latitude;

    /**
     * Boxed like latitude, so an absent value stays null rather than 0.0.
     */
    @SerializedName("longitude")
    private Double longitude;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrictID() {
        return districtID;
    }

    public void setDistrictID(String districtID) {
        this.districtID = districtID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Null is accepted and clears the map point.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
