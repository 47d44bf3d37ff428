/*
 * Holds public string constants only, with no methods or state, so code that stores a value and
 * code that reads it back must both use the same constant for the keys to match.
 */
package com.dalbevio.watch.utilities;

/**
 * Every member is a static final String, so the class is only read through its constants and never
 * needs an instance.
 */
public class ExtraConst {
    public static final String EXTRA_KEY_OBJ = "object";
    public static final String EXTRA_KEY_TITLE = "title";
    public static final String EXTRA_KEY_FB_TITLE = "fb_title";
    public static final String EXTRA_KEY_FB_PAGE_ID = "fb_page_id";
    public static final String EXTRA_KEY_FB_FEED_ID = "fb_feed_id";
    public static final String EXTRA_KEY_FB_FEED_ITEM = "fb_feed_item";
    public static final String EXTRA_KEY_FB_FEED_POS = "fb_feed_pos";
    public static final String EXTRA_KEY_FB_FEED_AUTHOR = "fb_feed_author";
    public static final String EXTRA_KEY_FB_FEED_CONTENT = "fb_feed_content";
    public static final String EXTRA_KEY_GN_ID = "gn_id";
    public static final String EXTRA_KEY_TAB = "carousel_tab";
    public static final String EXTRA_TAB_SOCIAL_UPDATE = "social_update";

}
