package com.teldebex.e7plife;

/**
 * The attribute sets of the app's own views under the names the views read them by: each is the
 * R.styleable array that aapt makes from the declare-styleable of that name.
 */
public final class StyleableAttrs {
    public static final int[] OrderBottomItemView = R.styleable.OrderBottomItemView;
    public static final int[] myManagerItemView = R.styleable.myManagerItemView;
    public static final int[] tagView = R.styleable.tagView;
    public static final int[] PayMethodButtonView = R.styleable.PayMethodButtonView;
    public static final int[] PayDeliveryTypeButtonView = R.styleable.PayDeliveryTypeButtonView;
    public static final int[] userIconGroupView = R.styleable.userIconGroupView;

    private StyleableAttrs() {
    }
}
