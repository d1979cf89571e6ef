package androidx.coordinatorlayout;

public final class R$styleable {
    public static final int[] CoordinatorLayout;
    public static final int[] CoordinatorLayout_Layout;

    /**
     * Indices into the arrays; reordering an array without updating these reads the wrong
     * attribute.
     */
    public static final int CoordinatorLayout_keylines = 0;
    public static final int CoordinatorLayout_statusBarBackground = 1;
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;



    static {
        // Attribute ids of CoordinatorLayout; the CoordinatorLayout_* indices point into this array, so order matters.
        CoordinatorLayout = new int[]{2130968871, 2130969167};
        // Attribute ids of CoordinatorLayout_Layout; the CoordinatorLayout_Layout_* indices are positions in this array.
        CoordinatorLayout_Layout = new int[]{16842931, 2130968902, 2130968903, 2130968904, 2130968948, 2130968958, 2130968959};
    }
}
