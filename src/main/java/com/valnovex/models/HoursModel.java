/*
 * Mutable holder for one set of hours: up to three opening and closing time strings, a type string
 * and a closed flag. The fields are public and also have getters and setters, and no method checks
 * or orders the times.
 */
package com.valnovex.models;

public class HoursModel {

    /**
     * Each closing time pairs by its suffix with the opening time of the same suffix on the next
     * line. Any time that is never set stays null.
     */
    public String closingTime, closingTime2 , closingTime3;
    public String openingTime , openingTime2, openingTime3;
    public String type;
    /**
     * Starts false, so a new instance reports isClosed() as false until setClosed(true) is called.
     */
    public boolean closed = false;

    public String getClosingTime() {
        return closingTime;
    }

    public String getClosingTime2() {
        return closingTime2;
    }

    public String getClosingTime3() {
        return closingTime3;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public String getOpeningTime2() {
        return openingTime2;
    }

    public String getOpeningTime3() {
        return openingTime3;
    }

    public String getType() {
        return type;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }

    public void setClosingTime2(String closingTime2) {
        this.closingTime2 = closingTime2;
    }

    public void setClosingTime3(String closingTime3) {
        this.closingTime3 = closingTime3;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public void setOpeningTime2(String openingTime2) {
        this.openingTime2 = openingTime2;
    }

    public void setOpeningTime3(String openingTime3) {
        this.openingTime3 = openingTime3;
    }

    public void setType(String type) {
        this.type = type;
    }
}
