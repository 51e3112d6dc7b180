package com.pelrenex.fireplayer.extras;

/**
 * A row of the navigation drawer: its title and the drawable resource of its icon.
 */
public class ItemDrawer {
    private String title;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
