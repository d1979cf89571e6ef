/*
 * Holds a single integer resource id constant named a in this package.
 */
package com.neopixl.pixlui;

public final class R$id {
    public static final int a = 2131296263;
}
