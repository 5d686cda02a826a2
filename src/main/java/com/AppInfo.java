package com;

/** One entry of the more-apps list. */
public class AppInfo {
    public String name;
    public String path;
    public String icon;
    public String description;
}
