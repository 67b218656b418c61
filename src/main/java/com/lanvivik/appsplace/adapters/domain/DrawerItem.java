package com.lanvivik.appsplace.adapters.domain;

/**
 * One navigation drawer row: a title and an optional counter, hidden unless one is set.
 */
public class DrawerItem {

    private String title;
    private String counter = "0";
    private boolean counterVisible = false;

    public DrawerItem(final String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final String getCounter() {
        return counter;
    }

    public final boolean isCounterVisible() {
        return counterVisible;
    }
}
