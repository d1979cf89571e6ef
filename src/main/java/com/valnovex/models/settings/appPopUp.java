package com.valnovex.models.settings;

/**
 * Gson model of one entry of the settings' "appPopUp" list. The app reads none of its fields.
 */
public class appPopUp {

}
