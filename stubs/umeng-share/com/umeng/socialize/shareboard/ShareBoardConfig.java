package com.umeng.socialize.shareboard;

/**
 * Stand-in for the Umeng share SDK, which no registry here serves: how the share board looks.
 * Title and cancel button are shown unless turned off.
 */
public class ShareBoardConfig {

    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;

    /** Kept with the config; the plain board draws its entries as a text list, without shapes. */
    int menuItemBackgroundShape;
    boolean titleVisible = true;
    boolean cancelButtonVisible = true;

    public void setMenuItemBackgroundShape(int shape) {
        menuItemBackgroundShape = shape;
    }

    public void setTitleVisibility(boolean visible) {
        titleVisible = visible;
    }

    public void setCancelButtonVisibility(boolean visible) {
        cancelButtonVisible = visible;
    }
}
