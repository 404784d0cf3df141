package com.telrebex.loveeze.Models;

/**
 * One row of the earnings list: heading, subheading and an icon drawable id.
 */
public class EarningListModel {
    String heading;
    String subheading;
    int icon;

    public EarningListModel(String heading, String subheading, int icon) {
        this.heading = heading;
        this.subheading = subheading;
        this.icon = icon;
    }

    public String getHeading() {
        return heading;
    }

    public String getSubheading() {
        return subheading;
    }

    public int getIcon() {
        return icon;
    }
}
