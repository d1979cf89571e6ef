/*
 * Holds one review as plain strings: the reviewer's username, three ratings named taste, service
 * and speed, a date, and a comment text. Each field has a plain getter and setter with no checks,
 * and neither the ratings nor the date are parsed or formatted here.
 */
package com.valnovex.models;

public class ReviewModel {

    private String username;
    private String taste;
    private String service;
    private String speed;
    private String date;
    private  String comment;

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getService() {
        return service;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTaste() {
        return taste;
    }

    public String getUsername() {
        return username;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
