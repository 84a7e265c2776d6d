/*
 * Holds an app's title, subtitle, icon and package name.
 */
package com.melrotec.common.model;

public class CrossSellApp {

    public String title;
    public String subtitle;
    public String icon;
    public String packageName;
}
