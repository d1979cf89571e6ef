package androidx.coordinatorlayout;

public final class R$styleable {
    public static final int[] a;
    public static final int[] d;

    /**
     * Indices into the arrays; reordering an array without updating these reads the wrong
     * attribute.
     */
    public static final int b = 0;
    public static final int c = 1;
    public static final int e = 0;
    public static final int f = 1;
    public static final int g = 2;
    public static final int h = 3;
    public static final int i = 4;
    public static final int j = 5;
    public static final int k = 6;



    static {
        // Attribute ids for a styleable; b and c index into this array, so order matters.
        a = new int[]{2130968871, 2130969167};
        // Attribute ids for the second styleable; e through k are positions in this array.
        d = new int[]{16842931, 2130968902, 2130968903, 2130968904, 2130968948, 2130968958, 2130968959};
    }
}
