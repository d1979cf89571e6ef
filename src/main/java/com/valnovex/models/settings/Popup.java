package com.valnovex.models.settings;

/**
 * Gson model of the settings' "popup". The app reads none of its fields.
 */
public class Popup {

}
