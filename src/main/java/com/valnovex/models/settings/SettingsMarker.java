/*
 * Declares an empty package-private class with no fields, methods or annotations.
 */
package com.valnovex.models.settings;

class SettingsMarker {

}
