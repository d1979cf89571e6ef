package com.valnovex.models;

/**
 * One cuisine tag of a restaurant, for example "yemeni".
 */
public class Cuisines {

    /**
     * No annotation: a serializer maps this field by its own name, "value".
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
