package androidx.coordinatorlayout;

/**
 * Style resource id; the value must stay equal to the packaged resource id.
 */
public final class R$style {
    public static final int a = 2131755532;
}
