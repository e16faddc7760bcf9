/*
 * Stand-in for the SwipeRevealLayout library's ViewBinderHelper, which no registry here serves.
 * Only the members the app calls. The helper keeps the "open only one row" setting; no layout of
 * the app is bound to it (FavoritesAdapter moves its rows itself), so nothing else reads it.
 */
package com.chauthai.swipereveallayout;

public class ViewBinderHelper {
    private boolean openOnlyOne;

    public ViewBinderHelper() {
    }

    /** Whether at most one row may be open at a time. */
    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
