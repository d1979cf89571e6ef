/*
 * Holds the integer resource id constant for the coordinator layout widget style.
 */
package androidx.coordinatorlayout;

public final class R$style {
    public static final int Widget_Support_CoordinatorLayout = 2131755532;
}
