/*
 * Holds shared string keys and the app's storage folders, which are built from the external
 * storage root when the class loads.
 */
package com.talvivo;

import android.os.Environment;

import java.io.File;

public class Constant {
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String CUSTOM_BUSINESS = "custom_business";

    /**
     * 根目录
     */
    public static final String ROOT_DIR =Environment.getExternalStorageDirectory().getPath()+File.separator+"Juxiaohui";

    /**
     * The cache folder sits one level below ROOT_DIR, joined with the platform file separator.
     */
    public static final String CACHE_DIR = ROOT_DIR + File.separator + "cache";

}
