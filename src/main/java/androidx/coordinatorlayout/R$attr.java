/*
 * Holds the integer resource id constant for the coordinatorLayoutStyle attribute.
 */
package androidx.coordinatorlayout;

public final class R$attr {
    public static final int coordinatorLayoutStyle = 2130968757;
}
