/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.config;

public class Constants {
    public static boolean DEBUG = false;
    public static boolean RELEASE = true;
}
