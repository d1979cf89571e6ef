package com.zalrazo.pixlui;

public final class R$styleable {
    /**
     * Attribute ids read as one styleable; the index constants below depend on this order.
     */
    public static final int[] a = new int[]{
        16842903,
        2130968576,
        2130968577,
        2130969268
    };

    // indices into a
    public static final int b = 0;
    public static final int c = 1;
    public static final int d = 2;
    public static final int e = 3;

}
