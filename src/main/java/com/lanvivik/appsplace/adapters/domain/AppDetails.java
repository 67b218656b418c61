/*
 * Holds the fields of one app listing as protected state for subclasses to fill, and declares the
 * getters and the icon setter they must supply; only the publisher name has a getter fixed here.
 */
package com.lanvivik.appsplace.adapters.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * What AndroidApp and DealAndroidApp share: the app's fields as the server sends them, and the
 * getters the details screen reads.
 */
public abstract class AppDetails {

    protected String genre;
    protected String price;
    /**
     * Starts as an empty list rather than null.
     */
    protected List<String> screenshotUrls = new ArrayList<String>();
    protected String description;
    protected String bundleId;
    protected String iconUrl;
    protected String allRating;
    protected String downloads;
    protected String appName;
    protected String publisherName;

    public abstract String getAppName();

    public abstract String getDownloads();

    public abstract String getAllRating();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract String getPrice();

    public abstract List<String> getScreenshotUrls();

    public abstract String getBundleId();

    public abstract void setIconUrl(final String value);

    /**
     * Final, so no subclass can change it; returns null until a subclass sets the field.
     */
    public final String getPublisherName() {
        return publisherName;
    }
}
