/*
 * Stand-in for com.malinskiy.superrecyclerview.OnMoreListener (superrecyclerview 1.1.4 is built
 * on the pre-AndroidX support library).
 */
package com.malinskiy.superrecyclerview;

public interface OnMoreListener {

    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
